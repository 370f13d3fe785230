/*
 * Binds three parallel lists, index for index: names go to the text, icon URLs to images
 * downloaded on a new thread for each bind, and links to the tap action. Each download posts its
 * bitmap back to the icon view's thread and applies it only if the view's tag still holds the same
 * URL. A tap opens the link with ACTION_VIEW, and a toast appears when no app can handle it.
 */
package adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import pelleza.invitationcardmaker.R;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * One cell per app of the more-apps list: its icon, loaded off the main thread, and its name. A
 * tap opens the app's link.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter<MoreAppsAdapter.ViewHolder> {
    private final Context context;
    /**
     * All three lists are read at the same index. getItemCount uses names, so links and iconUrls
     * must hold at least as many entries.
     */
    private final ArrayList<String> links, iconUrls, names;

    public MoreAppsAdapter(Context context, ArrayList<String> links, ArrayList<String> iconUrls, ArrayList<String> names) {
        this.context = context;
        this.links = links;
        this.iconUrls = iconUrls;
        this.names = names;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_more_app, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.name.setText(names.get(position));
        // Clearing first keeps a recycled cell from showing the previous app's icon while the new
        // one downloads.
        holder.icon.setImageBitmap(null);
        final String iconUrl = iconUrls.get(position);
        // The tag records which URL this cell is now waiting for, and the posted runnable compares
        // against it.
        holder.icon.setTag(iconUrl);
        new Thread(new Runnable() {
            public void run() {
                try {
                    InputStream in = new URL(iconUrl).openStream();
                    // decodeStream gives null for data that isn't an image, and setting null
                    // leaves the icon blank.
                    final Bitmap icon = BitmapFactory.decodeStream(in);
                    in.close();
                    holder.icon.post(new Runnable() {
                        public void run() {
                            // The holder may have been bound to another app meanwhile.
                            if (iconUrl.equals(holder.icon.getTag())) {
                                holder.icon.setImageBitmap(icon);
                            }
                        }
                    });
                } catch (Exception e) {
                    // Any failure, such as a bad URL or no network, is only logged. The icon stays
                    // blank and no retry is made.
                    e.printStackTrace();
                }
            }
        }).start();
        // Copied into a final local so the click listener keeps the link of the app bound here.
        final String link = links.get(position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app can open this link", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
