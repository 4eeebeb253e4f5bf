// Stand-in for Google Mobile Ads' AdListener: the events an interstitial reports; the stand-in InterstitialAd calls onAdClosed.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdClosed() {
    }
}
