/*
 * Gives a ViewPager one ImageView per saved file path. Each image is decoded when its page is
 * created and removed when the pager drops it.
 */
package adapters;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * One page per saved image.
 */
public class FullScreenImageAdapter extends PagerAdapter {
    private final Activity activity;
    private final ArrayList<String> paths;

    public FullScreenImageAdapter(Activity activity, ArrayList<String> paths) {
        this.activity = activity;
        this.paths = paths;
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the ImageView itself as the page key, so an identity check is
        // the match test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView image = new ImageView(activity);
        // A file that can't be decoded gives a null bitmap and a blank page.
        image.setImageBitmap(BitmapFactory.decodeFile(paths.get(position)));
        container.addView(image);
        return image;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view that instantiateItem returned, so it can be removed directly.
        container.removeView((View) object);
    }
}
