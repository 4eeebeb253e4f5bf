// Stand-in for Google Mobile Ads' RewardedAd: no network; loadAd marks it loaded and posts onRewardedAdLoaded to the
// main looper; show posts opened, reward earned and closed, in that order, to the main looper. Shown once: showing
// it again without a new loadAd reports onRewardedAdFailedToShow.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
        loaded = true;
        new Handler(Looper.getMainLooper()).post(callback::onRewardedAdLoaded);
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        boolean wasLoaded = loaded;
        loaded = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!wasLoaded) {
                callback.onRewardedAdFailedToShow(new AdError(0, "Ad " + adUnitId + " is not loaded"));
                return;
            }
            callback.onRewardedAdOpened();
            // The reward is always type "reward", amount 1 here; Google Mobile Ads reports the
            // reward set for the ad unit.
            callback.onUserEarnedReward(new RewardItem("reward", 1));
            callback.onRewardedAdClosed();
        });
    }
}
