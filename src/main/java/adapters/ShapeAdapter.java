/*
 * Reuses FrameAdapter unchanged and adapts an OnSelectListener into the OnMoveListener it expects,
 * so a tap reaches onSelect with the tapped index.
 */
package adapters;

import android.content.Context;

import app.listeners.OnMoveListener;
import app.listeners.OnSelectListener;

/**
 * Shape thumbnails from drawable ids; a tap calls onSelect with the position.
 */
public class ShapeAdapter extends FrameAdapter {
    public ShapeAdapter(Context context, int[] images, final OnSelectListener listener) {
        super(context, images, new OnMoveListener() {
            public void onMove(int position) {
                listener.onSelect(position);
            }
        });
    }
}
