/*
 * Reuses StickerAdapter's asset decoding for card designs, but inflates item_image instead of
 * item_thumb and adds its own tap handling that passes the tapped index to the OnMoveListener.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.listeners.OnMoveListener;
import pelleza.invitationcardmaker.R;

import java.util.ArrayList;

/**
 * Card design thumbnails from asset paths, in larger cells than stickers; a tap calls onMove with
 * the position.
 */
public class CardFrameAdapter extends StickerAdapter {
    private final OnMoveListener listener;

    public CardFrameAdapter(Context context, ArrayList<String> paths, OnMoveListener listener) {
        super(context, paths);
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Overridden only to change the layout. The holder is StickerAdapter's, so item_image must
        // also contain an ImageView with the id image.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The parent binds the picture first. The listener is then set again on every bind, so a
        // reused cell reports its current index.
        super.onBindViewHolder(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onMove(holder.getAdapterPosition());
            }
        });
    }
}
