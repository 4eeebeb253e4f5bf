// Stand-in for Google Mobile Ads' InterstitialAd: no network; it counts as loaded once loadAd is called, and when
// shown it closes at once: onAdClosed is posted to the main looper, so it reaches the AdListener set after show().
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Loads even with no ad unit id set, unlike Google Mobile Ads, which throws
     * IllegalStateException when loadAd precedes setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shown once: it stays loaded until it closes, then must be loaded again before the next show. */
    public void show() {
        if (!loaded) return;
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = false;
            if (adListener != null) adListener.onAdClosed();
        });
    }
}
