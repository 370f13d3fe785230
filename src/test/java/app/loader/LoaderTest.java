/*
 * Checks a loading dialog and a spinner view under Robolectric. The dialog must show its
 * configured message, and hide its text view when the message is blank. The spinner's drawable
 * rotation must change while it runs and hold still after stop. The show helper attaches the
 * builder carrying the message before calling show, so the dialog already has its config when it
 * appears.
 */
package app.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import pelleza.invitationcardmaker.R;

@RunWith(RobolectricTestRunner.class)
public class LoaderTest {
    static LoaderDialog show(Activity activity, String message) {
        LoaderDialog dialog = new LoaderDialog(activity);
        LoadingDialogBuilder config = new LoadingDialogBuilder(activity);
        config.message = message;
        dialog.config = config;
        dialog.show();
        return dialog;
    }

    @Test
    public void dialogShowsItsMessageAndHidesABlankOne() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        TextView text = show(activity, "Please wait...").findViewById(R.id.loadertext);
        assertEquals("Please wait...", text.getText().toString());
        assertEquals(View.VISIBLE, text.getVisibility());
        // A message of only spaces counts as blank, so the text view is GONE rather than showing
        // empty space.
        assertEquals(View.GONE, show(activity, "  ").findViewById(R.id.loadertext).getVisibility());
    }

    @Test
    public void spinnerTurnsAfterStartAndStopsAfterStop() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LoaderView spinner = new LoaderView(activity);
        activity.setContentView(spinner);
        spinner.start();
        // Rotation is sampled before the looper advances 100 ms. A changed value proves animation
        // frames ran, and after stop an unchanged value proves they ceased.
        int rotation = spinner.drawable.rotation;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(spinner.isRunning());
        assertNotEquals(rotation, spinner.drawable.rotation);

        spinner.stop();
        rotation = spinner.drawable.rotation;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertFalse(spinner.isRunning());
        assertEquals(rotation, spinner.drawable.rotation);
    }
}
