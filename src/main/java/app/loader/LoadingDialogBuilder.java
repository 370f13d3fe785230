/*
 * Plain holder whose public fields callers set directly. Left unchanged, they give an empty
 * message in the default typeface, at 16 sp, in black.
 */
package app.loader;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

/**
 * What LoaderDialog shows: the message and its typeface, size in sp and colour.
 */
public final class LoadingDialogBuilder {
    public String message = "";
    public Typeface typeface = Typeface.DEFAULT;
    public int textSize = 16;
    public int textColor = Color.BLACK;

    public LoadingDialogBuilder(Context context) {
    }
}
