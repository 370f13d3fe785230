/*
 * Fills a grid from a list of saved image file paths, decoding each file in full when its cell is
 * bound. A tap starts FullScreenViewActivity and passes the tapped cell's index as the "position"
 * extra.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pelleza.invitationcardmaker.Activity.FullScreenViewActivity;
import pelleza.invitationcardmaker.R;

import java.util.ArrayList;

/**
 * Saved cards, one cell each; a tap opens the full-screen viewer at that card.
 */
public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> paths;

    public AlbumAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // decodeFile reads the whole file at full size on the main thread. It gives null for a
        // missing or unreadable file, which leaves the cell empty.
        holder.image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(context, FullScreenViewActivity.class);
                // getAdapterPosition is read at tap time, not captured at bind time, so the index
                // stays right after items above this one are added or removed.
                intent.putExtra("position", holder.getAdapterPosition());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list given to the constructor, which is kept as passed, not
        // copied, so changes to it show after a notify call.
        return paths.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
