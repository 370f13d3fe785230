// Stand-in for Google Play services ads, which are not served here: a request makes an empty ad
// ready at once (a.a()); showing it (a.c()) displays nothing and closes it.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    public final Ad a = new Ad();
    private AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd(AdRequest request) {
        a.loaded = true;
    }

    public void a(AdRequest request) {
        loadAd(request);
    }

    public final class Ad {
        boolean loaded;

        public boolean a() {
            return loaded;
        }

        public void c() {
            loaded = false;
            if (listener != null) {
                listener.a();
            }
        }
    }
}
