package adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.listeners.OnMoveListener;
import pelleza.invitationcardmaker.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Card design thumbnails from asset paths; a tap calls onMove with the position.
 */
public class CardFrameAdapter extends RecyclerView.Adapter<CardFrameAdapter.ViewHolder> {
    private final Context context;
    private final ArrayList<String> paths;
    private final OnMoveListener listener;

    public CardFrameAdapter(Context context, ArrayList<String> paths, OnMoveListener listener) {
        this.context = context;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        try {
            InputStream in = context.getAssets().open(paths.get(position));
            holder.image.setImageBitmap(BitmapFactory.decodeStream(in));
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                listener.onMove(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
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
