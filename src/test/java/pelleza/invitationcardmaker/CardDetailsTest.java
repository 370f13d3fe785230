/*
 * Drives the card details flow under Robolectric: the home buttons, the category list, and the
 * details form with its prev/next text pickers, date and time pickers and field validation. It
 * ends with the values handed to the card maker after a wait dialog. The helpers build the details
 * screen with a "pos" extra that picks the category, read a text view as a string, and advance the
 * main looper clock so delayed work runs.
 */
package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import app.loader.LoaderDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import pelleza.invitationcardmaker.Activity.CardCategoryActivity;
import pelleza.invitationcardmaker.Activity.MainActivity;
import pelleza.invitationcardmaker.Activity.MakeCardActivity;
import pelleza.invitationcardmaker.Activity.MyAlbumActivity;
import pelleza.invitationcardmaker.Activity.SetUserDataActivity;

public class CardDetailsTest extends AppTestBase {
    /**
     * The seven form fields in the order the screen validates them, with title and message first;
     * the validation and fill tests index into it.
     */
    static final int[] FIELDS = {R.id.edttitle, R.id.edtmessage, R.id.edtfrom, R.id.edtto, R.id.edtdate, R.id.edttime, R.id.edtvanue};

    /**
     * Advances the main looper clock and runs the delayed posts due within that span; idle(0) runs
     * only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * pos picks the category whose title and message arrays fill the form; 0 is the first entry of
     * the category list.
     */
    static SetUserDataActivity details(int pos) {
        return Robolectric.buildActivity(SetUserDataActivity.class, new Intent().putExtra("pos", pos)).setup().get();
    }

    static String text(SetUserDataActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeButtonsShowTheWaitDialogThenTheCategoriesOrMyCreations() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Both storage permissions are granted up front, so the clicks below follow the path where
        // permission is already held.
        shadowOf(home.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        home.findViewById(R.id.ivStart).performClick();
        LoaderDialog wait = (LoaderDialog) ShadowDialog.getLatestDialog();
        assertEquals("Please wait...", ((TextView) wait.findViewById(R.id.loadertext)).getText().toString());
        // Five seconds of looper time let the delayed start run after the wait dialog; the next
        // started activity is then the category screen.
        idle(5000);
        assertEquals(CardCategoryActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        home.findViewById(R.id.ivCreation).performClick();
        idle(5000);
        assertEquals(MyAlbumActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // Checked once after both launches, so it does not tell which of the two clicks finished
        // the home screen.
        assertTrue(home.isFinishing());
    }

    @Test
    public void eachCategoryOpensDetailsWithItsFirstTitleAndMessage() {
        CardCategoryActivity categories = Robolectric.setupActivity(CardCategoryActivity.class);
        // The list is found as the first child of the content frame, so the category screen must
        // use a bare ListView as its content view.
        ListView list = (ListView) ((ViewGroup) categories.findViewById(android.R.id.content)).getChildAt(0);
        // Suffixes of the Title and Content array resource names in list order; position 3, for
        // example, must resolve to the arrays ending in engage.
        String[] arrays = {"General", "Birthday", "Anniversary", "engage", "Marriage", "party", "babyshower", "reunion", "house"};
        for (int pos = 0; pos < arrays.length; pos++) {
            // The view argument is null and the id equals the position, so the click handler may
            // use only the position.
            list.performItemClick(null, pos, pos);
            Intent next = shadowOf(categories).getNextStartedActivity();
            assertEquals(pos, next.getIntExtra("pos", -1));
            SetUserDataActivity activity = Robolectric.buildActivity(SetUserDataActivity.class, next).setup().get();
            Resources res = activity.getResources();
            // Resolving the arrays by name checks both that the right category opened and that the
            // form starts at entry 0.
            assertEquals(res.getStringArray(res.getIdentifier("Title" + arrays[pos], "array", activity.getPackageName()))[0], text(activity, R.id.edttitle));
            assertEquals(res.getStringArray(res.getIdentifier("Content" + arrays[pos], "array", activity.getPackageName()))[0], text(activity, R.id.edtmessage));
        }
    }

    @Test
    public void prevAndNextStepThroughTheTextsAndStopAtTheEnds() {
        // Category 1 is the one backed by the Birthday arrays.
        SetUserDataActivity activity = details(1);
        String[] titles = activity.getResources().getStringArray(R.array.TitleBirthday);
        String[] messages = activity.getResources().getStringArray(R.array.ContentBirthday);
        // Prev on the first title stays at entry 0 rather than wrapping to the last.
        activity.findViewById(R.id.ivprev1).performClick();
        assertEquals(titles[0], text(activity, R.id.edttitle));
        // With 5 titles, for example, four clicks reach index 4 and the remaining two must leave
        // it there instead of wrapping.
        for (int i = 0; i < titles.length + 1; i++) {
            activity.findViewById(R.id.ivnext1).performClick();
        }
        assertEquals(titles[titles.length - 1], text(activity, R.id.edttitle));
        // The message arrows keep their own index, untouched by the title clicks, so one next on
        // the message gives entry 1.
        activity.findViewById(R.id.ivnext2).performClick();
        assertEquals(messages[1], text(activity, R.id.edtmessage));
        // Two prevs from entry 1: the first reaches 0, and the second must stay there.
        activity.findViewById(R.id.ivprev2).performClick();
        activity.findViewById(R.id.ivprev2).performClick();
        assertEquals(messages[0], text(activity, R.id.edtmessage));
    }

    @Test
    public void pickersFillTheDateAndATwelveHourTime() {
        SetUserDataActivity activity = details(0);
        activity.findViewById(R.id.edtdate).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based in updateDate, so 2 is March; the field shows day-month-year with
        // two-digit padding, giving 05-03-2031.
        date.updateDate(2031, 2, 5);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click queued before the field is read.
        idle(0);
        assertEquals("05-03-2031", text(activity, R.id.edtdate));

        // The cases cover an afternoon hour (13 becomes 01 PM), midnight (0 becomes 12 AM) and
        // noon (12 stays 12 PM), the three points of a 24-hour to 12-hour conversion that need
        // care.
        int[][] times = {{13, 5}, {0, 7}, {12, 30}};
        String[] shown = {"01:05 PM", "12:07 AM", "12:30 PM"};
        for (int i = 0; i < times.length; i++) {
            activity.findViewById(R.id.edttime).performClick();
            TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
            time.updateTime(times[i][0], times[i][1]);
            time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle(0);
            assertEquals(shown[i], text(activity, R.id.edttime));
        }
    }

    @Test
    public void continueFlagsTheFirstEmptyFieldInOrder() {
        SetUserDataActivity activity = details(0);
        // Title and message start filled from the category arrays, so the first error belongs to
        // From, which is FIELDS index 2.
        String[] errors = {"From is required", "To is required", "Date is required", "Time is required", "Address is required"};
        // Each round clicks continue and expects the error on the first empty field and no
        // navigation. It then fills that field, so the next round moves one field along until
        // Address has been checked.
        for (int i = 2; i < FIELDS.length; i++) {
            activity.findViewById(R.id.btncontinue).performClick();
            idle(1000);
            EditText field = activity.findViewById(FIELDS[i]);
            assertEquals(errors[i - 2], String.valueOf(field.getError()));
            assertNull(shadowOf(activity).getNextStartedActivity());
            field.setText("value " + i);
        }
        ((EditText) activity.findViewById(R.id.edttitle)).setText("  ");
        // The title was just set to only spaces; it must still count as missing, and it is
        // reported ahead of the now-filled fields.
        activity.findViewById(R.id.btncontinue).performClick();
        idle(1000);
        assertEquals("Title is required", String.valueOf(((EditText) activity.findViewById(R.id.edttitle)).getError()));
    }

    @Test
    public void aFilledFormOpensTheCardMakerWithItsValuesAfterTheWaitDialog() {
        SetUserDataActivity activity = details(0);
        String[] values = {"Party", "Come along", "Ann", "Bob", "05-03-2031", "01:05 PM", "Town Hall"};
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(values[i]);
        }
        activity.findViewById(R.id.btncontinue).performClick();
        // One second in, the wait dialog is up and the card maker has not started yet; five more
        // seconds let the delayed start fire.
        idle(1000);
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoaderDialog);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(5000);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(MakeCardActivity.class.getName(), card.getComponent().getClassName());
        // Extra keys in FIELDS order, so values[i] must arrive under extras[i].
        String[] extras = {"title", "msg", "from", "to", "date", "time", "vanue"};
        for (int i = 0; i < extras.length; i++) {
            assertEquals(values[i], card.getStringExtra(extras[i]));
        }

        // A second details screen is destroyed while its wait is pending. The delayed start must
        // then launch nothing, and the wait dialog must already be dismissed.
        ActivityController<SetUserDataActivity> closed = Robolectric.buildActivity(SetUserDataActivity.class, new Intent().putExtra("pos", 0)).setup();
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) closed.get().findViewById(FIELDS[i])).setText(values[i]);
        }
        closed.get().findViewById(R.id.btncontinue).performClick();
        idle(1000);
        LoaderDialog wait = (LoaderDialog) ShadowDialog.getLatestDialog();
        closed.pause().stop().destroy();
        idle(5000);
        assertNull(shadowOf(closed.get()).getNextStartedActivity());
        assertFalse(wait.isShowing());
    }
}
