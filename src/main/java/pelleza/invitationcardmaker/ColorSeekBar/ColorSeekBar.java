/*
 * Draws a rounded bar filled with an even gradient through COLORS, plus a circular thumb filled
 * with the colour at its position. A touch turns its x coordinate into a position, redraws and
 * calls the listener. getColor computes the same blend the gradient shows, so the reported colour
 * matches the bar under the thumb. Sizes are kept in dp and multiplied by the display density when
 * drawing.
 */
package pelleza.invitationcardmaker.ColorSeekBar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A horizontal colour bar with a thumb. Dragging reports the thumb's position, 0 to MAX_POSITION,
 * and the colour under it; position 0 is the first colour, red.
 */
public class ColorSeekBar extends View {
    public static final int MAX_POSITION = 100;
    /**
     * Eight colours give seven equal segments across positions 0 to 100.
     */
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK, Color.WHITE};

    public interface OnColorChangeListener {
        void onColorChanged(int position, int color);
    }

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float barHeight = 8f;
    private float thumbHeight = 30f;
    private int position;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Heights are in dp.
     */
    public void setBarHeight(float barHeight) {
        this.barHeight = barHeight;
        invalidate();
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
        invalidate();
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * The colour at a position, blended between the two nearest colours of the bar.
     */
    public int getColor(int position) {
        // Maps the position onto the segments: position 50 gives at 3.5, index 3 (cyan) and part
        // 0.5, so the result is halfway to blue, rgb(0, 128, 255).
        float at = position * (COLORS.length - 1) / (float) MAX_POSITION;
        // Capping the index at the second-last colour keeps index + 1 in range at position 100,
        // where at is 7, part is 1 and the result is white.
        int index = Math.min((int) at, COLORS.length - 2);
        float part = at - index;
        int from = COLORS[index], to = COLORS[index + 1];
        return Color.rgb(Math.round(Color.red(from) + (Color.red(to) - Color.red(from)) * part),
                Math.round(Color.green(from) + (Color.green(to) - Color.green(from)) * part),
                Math.round(Color.blue(from) + (Color.blue(to) - Color.blue(from)) * part));
    }

    private float barLeft() {
        // The bar is inset by half the thumb's width on each side so the thumb circle fits at both
        // ends; a 30 dp thumb at density 2 insets 30 px.
        return thumbHeight * density / 2;
    }

    private float barRight() {
        return getWidth() - thumbHeight * density / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = barLeft(), right = barRight(), centre = getHeight() / 2f;
        // A null positions array spreads the colours evenly, which matches getColor's equal
        // segments.
        barPaint.setShader(new LinearGradient(left, 0, right, 0, COLORS, null, Shader.TileMode.CLAMP));
        float half = barHeight * density / 2;
        canvas.drawRoundRect(new RectF(left, centre - half, right, centre + half), half, half, barPaint);
        // The thumb's x is the position's share of the bar's length, measured from its left end.
        float x = left + (right - left) * position / MAX_POSITION;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(getColor(position));
        canvas.drawCircle(x, centre, thumbHeight * density / 2, thumbPaint);
        // A second pass draws a 2 dp dark grey outline over the same circle.
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setStrokeWidth(2 * density);
        thumbPaint.setColor(Color.DKGRAY);
        canvas.drawCircle(x, centre, thumbHeight * density / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = barRight() - barLeft();
        // On a 400 px view with 30 px insets, the bar spans 30 to 370, so a touch at x 200 gives
        // 0.5 and position 50. A view too narrow for the bar gives position 0.
        float at = width > 0 ? (event.getX() - barLeft()) / width : 0;
        // Clamping puts touches past either end at 0 or MAX_POSITION.
        position = Math.round(Math.max(0, Math.min(1, at)) * MAX_POSITION);
        invalidate();
        if (listener != null) {
            listener.onColorChanged(position, getColor(position));
        }
        // Returning true claims the gesture, so the move events of the same drag keep arriving
        // here.
        return true;
    }
}
