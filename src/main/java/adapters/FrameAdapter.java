/*
 * Shows drawable resources in item_thumb cells, one per entry of the id array, and reports taps
 * through OnMoveListener with the cell's current index. ShapeAdapter reuses it by wrapping its own
 * listener.
 */
package adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.listeners.OnMoveListener;
import pelleza.invitationcardmaker.R;

/**
 * Frame thumbnails from drawable ids; a tap calls onMove with the position.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.ViewHolder> {
    private final Context context;
    private final int[] images;
    private final OnMoveListener listener;

    public FrameAdapter(Context context, int[] images, OnMoveListener listener) {
        this.context = context;
        this.images = images;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The array holds drawable resource ids, which setImageResource loads directly.
        holder.image.setImageResource(images[position]);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The index comes from getAdapterPosition at tap time, so it still matches the
                // array after the cell is rebound.
                listener.onMove(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is fixed by the length of the array, which is kept as given.
        return images.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
