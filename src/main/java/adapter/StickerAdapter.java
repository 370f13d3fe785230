/*
 * Decodes each path as a file inside the app's assets on every bind and shows it in an item_thumb
 * cell. The list passed to the constructor is kept as given and indexed by position. The context
 * and the holder are open to subclasses, and CardFrameAdapter uses them to change the layout and
 * add taps.
 */
package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import pelleza.invitationcardmaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Sticker cells from asset paths; taps reach the grid's RecyclerItemClickListener.
 */
public class StickerAdapter extends RecyclerView.Adapter<StickerAdapter.ViewHolder> {
    protected final Context context;
    private final ArrayList<String> paths;

    public StickerAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_thumb, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        try {
            // Paths are relative to the assets folder. A missing file throws IOException, which is
            // only logged.
            InputStream in = context.getAssets().open(paths.get(position));
            // Decoding runs on the main thread each time the cell is bound, and nothing is cached.
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.image);
        }
    }
}
