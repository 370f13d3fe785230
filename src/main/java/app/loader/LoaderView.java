/*
 * Paints a four-colour double-ring spinner and turns it on the UI thread. The view owns a
 * SpinnerDrawable registered with the view as its callback. The drawable draws arcs sized to the
 * view and, while running, reschedules a frame runnable every frameDelay ms that advances the
 * angle and invalidates. The public static fields act as global defaults: most are copied once
 * when a LoaderView is constructed, but rotationStep is read again on every frame.
 */
package app.loader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.View;
import android.graphics.PixelFormat;

import java.lang.ref.WeakReference;

/**
 * Draws its spinner drawable and forwards the Animatable calls to it. All of them do nothing while
 * drawable is null.
 */
public final class LoaderView extends View implements Animatable {
    /**
     * Static and mutable: new values reach only views constructed afterwards, since the
     * constructor copies them into the drawable.
     */
    public static int strokeWidth = 5;
    public static int padding = 10;
    public static int size = 1;
    public static int startAngle = 5;
    public static int sweepPadding = 10;
    /**
     * Degrees added per frame. At 10° every 16 ms, one turn is 36 frames,
     * about 576 ms.
     */
    public static int rotationStep = 10;
    public static int defaultRotation = 0;
    /**
     * Frame interval in ms, added to uptimeMillis when each next frame is scheduled.
     */
    private static long frameDelay = 16L;
    /**
     * The array itself is handed to each drawable, so changing its elements alters existing
     * spinners too, while reassigning the field affects only later ones; only the first four
     * entries are drawn.
     */
    public static int[] colors = {Color.RED, Color.BLUE, Color.GREEN, Color.YELLOW};
    LoaderView.SpinnerDrawable drawable;

    public LoaderView(Context context) {
        super(context);
        // showCircle is false here, so no white disc is drawn behind the rings.
        this.drawable = new SpinnerDrawable(this, strokeWidth, size, colors, defaultRotation, false);
        // With this view as callback, the drawable's invalidateSelf and scheduleSelf reach this
        // view; verifyDrawable below must accept the drawable for that to work.
        this.drawable.setCallback(this);
    }

    @Override
    protected final boolean verifyDrawable(Drawable who) {
        // View honours scheduling and invalidation only from drawables it verifies; without this
        // check the spinner would never redraw or animate.
        return who == this.drawable || super.verifyDrawable(who);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draws over whatever super.onDraw painted, sizing itself from this view's current width
        // and height.
        this.drawable.draw(canvas);
    }

    @Override
    public final boolean isRunning() {
        return this.drawable != null ? this.drawable.isRunning() : false;
    }

    @Override
    public final void start() {
        if (this.drawable != null) {
            this.drawable.start();
        }

    }

    @Override
    public final void stop() {
        if (this.drawable != null) {
            this.drawable.stop();
        }

    }

    /**
     * Paints two sets of coloured arcs and advances their angle through a self-rescheduling
     * runnable; the running flag gates both the frame loop and start/stop.
     */
    static final class SpinnerDrawable extends Drawable implements Animatable {
        /**
         * Held weakly so the drawable does not keep the view alive; draw does nothing once the
         * view has been collected.
         */
        WeakReference<View> viewRef;
        Paint paint;
        int strokeWidth;
        int size;
        int[] colors;
        boolean running;
        int rotation;
        Runnable invalidator;
        boolean showCircle;

        SpinnerDrawable(View view, int strokeWidth, int size, int[] colors, int rotation, boolean showCircle) {
            this.running = false;
            this.paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            this.invalidator = new Runnable() {
                public final void run() {
                    if (SpinnerDrawable.this.isRunning()) {
                        // Wraps the angle back below 360: at 350 plus a step of 10, rotation
                        // reaches 360, turns is 1, and rotation becomes 0.
                        SpinnerDrawable.this.rotation += LoaderView.rotationStep;
                        int turns = SpinnerDrawable.this.rotation / 360;
                        if (turns != 0) {
                            SpinnerDrawable.this.rotation -= 360 * turns;
                        }

                        SpinnerDrawable.this.invalidateSelf();
                        // Each frame posts the next one frameDelay ms ahead; the chain ends when
                        // stop clears running and unschedules the runnable.
                        SpinnerDrawable.this.scheduleSelf(this, frameDelay + SystemClock.uptimeMillis());
                    }

                }
            };
            this.viewRef = new WeakReference<>(view);
            this.strokeWidth = strokeWidth;
            this.size = size;
            this.paint.setStyle(Paint.Style.STROKE);
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            this.paint.setStrokeWidth(this.strokeWidth);
            this.colors = colors;
            this.rotation = rotation;
            this.showCircle = showCircle;
        }

        @Override
        public final boolean isRunning() {
            return this.running;
        }

        @Override
        public final void start() {
            // The guard stops a second start from posting a parallel runnable that would double
            // the spin speed.
            if (!this.isRunning()) {
                this.running = true;
                this.scheduleSelf(this.invalidator, frameDelay + SystemClock.uptimeMillis());
                this.invalidateSelf();
            }
        }

        @Override
        public final void stop() {
            if (this.isRunning()) {
                this.running = false;
                // unscheduleSelf drops the pending frame, and the final invalidateSelf redraws at
                // the frozen angle.
                this.unscheduleSelf(this.invalidator);
                this.invalidateSelf();
            }
        }

        /**
         * Alpha and colour filters are ignored; the paint keeps only the colours set in draw.
         */
        @Override
        public final void setAlpha(int alpha) {
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
        }

        @Override
        public final int getOpacity() {
            return PixelFormat.UNKNOWN;
        }

        @Override
        public final void draw(Canvas canvas) {
            View view = this.viewRef.get();
            if (view != null) {
                int viewWidth = view.getWidth();
                int viewHeight = view.getHeight();
                // Inset of outerRect: twice the stroke plus size. With width 100, strokeWidth 5
                // and size 1, outerRect spans 11..89 while innerRect spans 5..95, so outerRect
                // traces the smaller ring.
                int pad = this.strokeWidth * 2 + this.size;
                int circlePadding = 0;
                // A white disc as wide as the view, plus an extra 3 px inset on both rects so the
                // arcs sit inside it; the style returns to STROKE for the arcs.
                if (this.showCircle) {
                    this.paint.setStyle(Paint.Style.FILL);
                    this.paint.setColor(Color.WHITE);
                    canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, this.paint);
                    circlePadding = 3;
                    this.paint.setStyle(Paint.Style.STROKE);
                }

                RectF outerRect = new RectF(pad + circlePadding, pad + circlePadding, viewWidth - this.strokeWidth * 2 - this.size - circlePadding, viewHeight - this.strokeWidth * 2 - this.size - circlePadding);
                RectF innerRect = new RectF(this.strokeWidth + circlePadding, this.strokeWidth + circlePadding, viewWidth - this.strokeWidth - circlePadding, viewHeight - this.strokeWidth - circlePadding);

                // At most four quarter arcs, the outer ring turning one way and the inner ring the other
                for (int arcCount = Math.min(this.colors.length, 4), index = 0; index < arcCount; ++index) {
                    // Each colour owns a quarter whose slot starts at 0, 90, 180 or 270 degrees,
                    // shifted by rotation; rotation is added on one rect and subtracted on the
                    // other, so the two rings turn in opposite directions.
                    int baseAngle = index * 90;
                    this.paint.setColor(this.colors[index]);
                    canvas.drawArc(outerRect, baseAngle + this.rotation, 90.0F, false, this.paint);
                    canvas.drawArc(innerRect, baseAngle - this.rotation, 90.0F, false, this.paint);
                }
            }

        }
    }

    /**
     * Holds integer size constants only; the static members are its whole purpose.
     */
    public static final class Style {
        public static final int SMALL = 1;
        public static final int LARGE = 2;
        private static final int[] VALUES = {SMALL, LARGE};

        protected Style() {
        }
    }

}
