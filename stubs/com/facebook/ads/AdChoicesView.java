// Stand-in for the Facebook Audience Network SDK, an ad service not rebuilt here: an empty view that
// takes no room.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdChoicesView extends View {
    /**
     * The ad and the flag are ignored; the SDK's view uses the ad to build its choices icon.
     */
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
