// Stand-in for the Facebook Audience Network SDK, an ad service not rebuilt here: loadAd() reports an
// empty ad as loaded, on the main thread; show() displays nothing.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private InterstitialAdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                loaded = true;
                if (listener != null) {
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Clears the flag and reports success, but never calls onInterstitialDisplayed or
     * onInterstitialDismissed, which the SDK's ad does.
     */
    public boolean show() {
        loaded = false;
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
