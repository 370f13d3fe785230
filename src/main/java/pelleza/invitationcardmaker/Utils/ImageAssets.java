/*
 * Static tables read by index; frameImages and frameMasks line up, so one index picks a frame and
 * its matching mask.
 */
package pelleza.invitationcardmaker.Utils;

import pelleza.invitationcardmaker.R;

/**
 * Drawables of the photo editor, and the flag the sticker screen sets when a sticker is picked.
 */
public class ImageAssets {
    /**
     * Masks: one opaque shape on transparency each.
     */
    public static int[] shapeImages = {R.drawable.shape1, R.drawable.shape2, R.drawable.shape3};
    /**
     * Entry 0 is "no frame"; each other frame is as large as its mask.
     */
    public static int[] frameImages = {R.drawable.frame_none, R.drawable.frame1, R.drawable.frame2};
    public static int[] frameMasks = {R.drawable.frame_none, R.drawable.frame_mask1, R.drawable.frame_mask2};
    /**
     * Static and never reset in this class, so it stays true until some caller sets it back to
     * false.
     */
    public static boolean stickerSelected = false;
}
