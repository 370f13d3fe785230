/*
 * Drives the card maker under Robolectric. It must show the seven text extras, take a design
 * picked on the design screen as its background, and save the card view as a PNG in the app folder
 * on external storage. card() builds the activity with each extra set to "my " plus its key, and
 * shown() reads the bitmap behind an ImageView.
 */
package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import helpers.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import pelleza.invitationcardmaker.Activity.MakeCardActivity;
import pelleza.invitationcardmaker.Activity.SelectCardActivity;

public class CardMakerTest extends AppTestBase {
    static final String[] EXTRAS = {"title", "msg", "from", "to", "date", "time", "vanue"};
    /**
     * Parallel to EXTRAS: TEXTS[i] must show the value passed under EXTRAS[i].
     */
    static final int[] TEXTS = {R.id.txttitle, R.id.txtmsg, R.id.txtfrom, R.id.txtto, R.id.txtdate, R.id.txttime, R.id.txtvanue};

    static MakeCardActivity card() {
        Intent intent = new Intent();
        for (String extra : EXTRAS) {
            intent.putExtra(extra, "my " + extra);
        }
        return Robolectric.buildActivity(MakeCardActivity.class, intent).setup().get();
    }

    static Bitmap shown(Activity activity, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable type throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void theCardShowsTheDetailsTexts() {
        MakeCardActivity activity = card();
        for (int i = 0; i < EXTRAS.length; i++) {
            assertEquals("my " + EXTRAS[i], ((TextView) activity.findViewById(TEXTS[i])).getText().toString());
        }
    }

    @Test
    public void aChosenDesignBecomesTheCardBackground() throws Exception {
        MakeCardActivity activity = card();
        activity.findViewById(R.id.btndesign).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectCardActivity.class.getName(), request.getComponent().getClassName());

        SelectCardActivity designs = Robolectric.buildActivity(SelectCardActivity.class, request).setup().get();
        RecyclerView list = designs.findViewById(R.id.recycler_view);
        // Idling lets the list adapter bind and lay out its rows before the count is read and a
        // child is clicked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, list.getAdapter().getItemCount());
        // Clicking the second cell must finish the design screen with RESULT_OK and put that
        // design's asset path under "frame".
        list.getChildAt(1).performClick();
        assertTrue(designs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(designs).getResultCode());
        Intent chosen = shadowOf(designs).getResultIntent();
        assertEquals("frame/anniversary/card2.png", chosen.getStringExtra("frame"));

        // Hands the result to the card maker as if the design screen had returned it. The
        // background must then equal the decoded asset pixel for pixel.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, chosen);
        Bitmap design = BitmapFactory.decodeStream(activity.getAssets().open("frame/anniversary/card2.png"));
        assertTrue(design.sameAs(shown(activity, R.id.cardbg)));
    }

    @Test
    public void saveWritesTheCardAsAPng() {
        MakeCardActivity activity = card();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        activity.findViewById(R.id.btnsave).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The folder must hold exactly this one file, named Card_ followed by digits and .png, so
        // any file already there fails the count.
        File[] saved = new File(Environment.getExternalStorageDirectory(), AppConfig.appFolderName).listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("Card_\\d+\\.png"));
        View cardView = activity.findViewById(R.id.card);
        // The card view is redrawn into a same-sized ARGB_8888 bitmap and compared with sameAs, so
        // the saved PNG is checked pixel for pixel. PNG is lossless, so any difference means other
        // content was written.
        Bitmap expected = Bitmap.createBitmap(cardView.getWidth(), cardView.getHeight(), Bitmap.Config.ARGB_8888);
        cardView.draw(new Canvas(expected));
        assertTrue(expected.sameAs(BitmapFactory.decodeFile(saved[0].getPath())));
        assertEquals("Card saved to " + AppConfig.appFolderName, ShadowToast.getTextOfLatestToast());
    }
}
