/*
 * Tests the photo path from picking to card: CropActivity cuts a square, EditImageActivity shapes,
 * frames, borders and fades it, and MakeCardActivity shows the result. Bitmaps pass between these
 * activities through static fields, CropActivity.croppedBitmap into the editor and
 * EditImageActivity.editedBitmap back to the card. For that reason editor() seeds croppedBitmap
 * with a solid green 100x100 photo before setup. preview() reads the bitmap the editor's imageview
 * shows through CardMakerTest.shown, so every check looks at what the user would see.
 */
package pelleza.invitationcardmaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.SeekBar;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import pelleza.invitationcardmaker.Activity.CropActivity;
import pelleza.invitationcardmaker.Activity.EditImageActivity;
import pelleza.invitationcardmaker.Activity.MakeCardActivity;
import pelleza.invitationcardmaker.ColorSeekBar.ColorSeekBar;

public class PhotoEditTest extends AppTestBase {
    static EditImageActivity editor() {
        Bitmap photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GREEN);
        // Set before setup so the editor starts from this photo.
        CropActivity.croppedBitmap = photo;
        return Robolectric.setupActivity(EditImageActivity.class);
    }

    static Bitmap preview(EditImageActivity activity) {
        return CardMakerTest.shown(activity, R.id.imageview);
    }

    @Test
    public void cropCutsTheCentredSquareAndOpensTheEditorForTheCardMaker() throws Exception {
        // Builds a 300x200 photo that is red in the centred 200x200 square (x 50 to 249) and blue
        // in the two 50 px side bands.
        Bitmap photo = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        Canvas canvas = new Canvas(photo);
        canvas.clipRect(50, 0, 250, 200);
        canvas.drawColor(Color.RED);
        File file = File.createTempFile("photo", ".png");
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        CropActivity crop = Robolectric.buildActivity(CropActivity.class, new Intent().setData(Uri.fromFile(file))).setup().get();
        crop.findViewById(R.id.btncrop).performClick();
        // The cut must be a centred square of the shorter side: 200x200 and red at opposite
        // corners; a blue corner would mean it was off centre.
        assertEquals(200, CropActivity.croppedBitmap.getWidth());
        assertEquals(200, CropActivity.croppedBitmap.getHeight());
        assertEquals(Color.RED, CropActivity.croppedBitmap.getPixel(0, 0));
        assertEquals(Color.RED, CropActivity.croppedBitmap.getPixel(199, 199));
        Intent editor = shadowOf(crop).getNextStartedActivity();
        assertEquals(EditImageActivity.class.getName(), editor.getComponent().getClassName());
        // FLAG_ACTIVITY_FORWARD_RESULT sends the editor's result to whoever started the crop, so
        // the card maker gets it directly once the crop has finished.
        assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void aShapeKeepsOnlyTheMasksPixels() {
        EditImageActivity activity = editor();
        // Shape 0 masks with drawable shape1: the result takes the mask's width, keeps the green
        // centre, and is fully transparent in the corner, where the mask has no pixels.
        activity.onSelect(0);
        Bitmap shaped = preview(activity);
        Bitmap mask = BitmapFactory.decodeResource(activity.getResources(), R.drawable.shape1);
        assertEquals(mask.getWidth(), shaped.getWidth());
        assertEquals(Color.GREEN, shaped.getPixel(shaped.getWidth() / 2, shaped.getHeight() / 2));
        assertEquals(0, Color.alpha(shaped.getPixel(0, 0)));
    }

    @Test
    public void aFrameIsDrawnOverTheMaskedPhoto() {
        EditImageActivity activity = editor();
        Bitmap frame = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame2);
        // Frame 2 uses drawable frame2; at (middle, 5), near the top edge, the frame's own pixel
        // must show instead of the photo, while the centre stays green and the corner stays clear.
        activity.onMove(2);
        Bitmap framed = preview(activity);
        int middle = framed.getWidth() / 2;
        assertEquals(Color.GREEN, framed.getPixel(middle, middle));
        assertEquals(frame.getPixel(middle, 5), framed.getPixel(middle, 5));
        assertNotEquals(Color.GREEN, framed.getPixel(middle, 5));
        assertEquals(0, Color.alpha(framed.getPixel(0, 0)));

        // Frame 0 means no frame: the preview must go back to the very croppedBitmap object, not a
        // copy of it.
        activity.onMove(0);
        assertSame(CropActivity.croppedBitmap, preview(activity));
    }

    @Test
    public void theBorderTakesTheColourPickedOnTheBar() {
        EditImageActivity activity = editor();
        ((CheckBox) activity.findViewById(R.id.chkborder)).setChecked(true);
        // With the border box checked, shape 1 gets a border in the default colour, red, checked 3
        // px below the top centre.
        activity.onSelect(1);
        assertEquals(Color.RED, preview(activity).getPixel(preview(activity).getWidth() / 2, 3));

        ColorSeekBar bar = activity.findViewById(R.id.seekbordercolor);
        // The bar is laid out 300 px wide by hand so the touch at x 150, its middle, lands at a
        // known spot.
        bar.layout(0, 0, 300, 40);
        long now = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 150, 20, 0));
        int colour = preview(activity).getPixel(preview(activity).getWidth() / 2, 3);
        assertNotEquals(Color.RED, colour);
        // The border must take bar.getColor(50), the colour the touch at the bar's middle is
        // expected to pick, while the centre stays green, so only the border is recoloured.
        assertEquals(bar.getColor(50), colour);
        assertEquals(Color.GREEN, preview(activity).getPixel(preview(activity).getWidth() / 2, preview(activity).getHeight() / 2));
    }

    @Test
    public void doneBakesTheTransparencyIntoTheResult() {
        EditImageActivity activity = editor();
        ((SeekBar) activity.findViewById(R.id.seektransparency)).setProgress(128);
        // Progress 128 on the transparency bar must leave the saved bitmap with an alpha within 2
        // of 128 at its centre; the slack allows for rounding.
        activity.findViewById(R.id.ivdone).performClick();
        // Runs main-looper work posted with delays of up to one second, which the result and the
        // finish may need after Done.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        int alpha = Color.alpha(EditImageActivity.editedBitmap.getPixel(50, 50));
        assertTrue("alpha " + alpha, Math.abs(alpha - 128) <= 2);
    }

    @Test
    public void theEditedPhotoShowsOnTheCard() {
        MakeCardActivity card = CardMakerTest.card();
        // The photo button must open a picker with ACTION_PICK; the picked URI must then reach
        // CropActivity unchanged as its data.
        card.findViewById(R.id.btnphoto).performClick();
        Intent pick = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri photo = Uri.parse("file:///photo.png");
        shadowOf(card).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        Intent crop = shadowOf(card).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getData());

        // Set directly to the bitmap the editor would leave, because only the result is delivered
        // here; it arrives on the crop request because the editor's result is forwarded through
        // the crop, and the card must show this very object.
        EditImageActivity.editedBitmap = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        shadowOf(card).receiveResult(crop, Activity.RESULT_OK, null);
        assertSame(EditImageActivity.editedBitmap, CardMakerTest.shown(card, R.id.cardphoto));
    }
}
