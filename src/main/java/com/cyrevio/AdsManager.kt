/*
 * Wraps the Google Mobile Ads SDK for banner, interstitial and rewarded ads, taking every unit ID
 * from AppConfig. Interstitial and rewarded ads are created and start loading in one call and are
 * shown later by separate extension functions, so the caller must keep the loaded object between
 * the two calls, as BaseActivity does. Showing an interstitial attaches a listener that requests a
 * fresh ad on close, which lets one InterstitialAd object be reused. In counted mode, showing
 * first passes through the Prefs show-count gate.
 */
package com.cyrevio

import android.app.Activity
import android.content.Context
import android.widget.LinearLayout
import com.lansato.Prefs
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdCallback
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Adds a standard-size banner to this layout and starts loading it; the view is added before
 * loadAd, so the layout already holds it when the request begins.
 */
fun LinearLayout.showBannerAds(ctx: Context) {
    val view = AdView(ctx)
    view.adSize = AdSize.BANNER
    view.adUnitId = AppConfig.ADMOB_BANNER_UNIT_ID
    val adRequest = AdRequest.Builder().build()
    this.addView(view)
    view.loadAd(adRequest)
}

/**
 * Returns at once while the ad is still loading, so isLoaded may be false; callers keep the object
 * and show it later.
 */
fun loadInterstitialAds(ctx: Context): InterstitialAd {
    val interstitialAd = InterstitialAd(ctx)
    interstitialAd.adUnitId = AppConfig.ADMOB_INTERSTITIAL_UNIT_ID
    val adRequest = AdRequest.Builder().build()
    interstitialAd.loadAd(adRequest)
    return interstitialAd
}

/**
 * With count true, setAdsShowCount runs on every call before canShowIntAds decides, and a refusal
 * returns false without showing; with count false the gate is skipped. Otherwise the result is
 * isLoaded read after the show attempt, and on close the listener reloads this same ad and then
 * notifies onIntAdsClosedListener.
 */
fun InterstitialAd.showInterstitialAds(ctx: Context, onIntAdsClosedListener: OnIntAdsClosedListener, count: Boolean = true): Boolean {
    return if (count) {
        val prefs = Prefs(ctx)
        prefs.setAdsShowCount()
        if (prefs.canShowIntAds()) {
            if (this.isLoaded) {
                this.show()
                this.adListener = object : AdListener() {
                    override fun onAdLoaded() {
                        super.onAdLoaded()
                    }

                    override fun onAdFailedToLoad(errorCode: Int) {
                        super.onAdFailedToLoad(errorCode)
                    }

                    override fun onAdClosed() {
                        super.onAdClosed()
                        this@showInterstitialAds.loadAd(AdRequest.Builder().build())
                        onIntAdsClosedListener.onIntAdsClosed()
                    }
                }
            }
            this.isLoaded
        } else false
    } else {
        if (this.isLoaded) {
            this.show()
            this.adListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    this@showInterstitialAds.loadAd(AdRequest.Builder().build())
                    onIntAdsClosedListener.onIntAdsClosed()
                }
            }
        }
        this.isLoaded
    }
}

/**
 * Loading is asynchronous, so the returned ad may not be loaded yet, and a failed load leaves it
 * unloaded.
 */
fun rewardedAd(ctx: Context): RewardedAd {
    val rewardedAd = RewardedAd(ctx, AppConfig.ADMOB_VIDEO_UNIT_ID)

    val adLoadCallback = object : RewardedAdLoadCallback() {
        override fun onRewardedAdLoaded() {
            // Ad successfully loaded.
            super.onRewardedAdLoaded()
        }

        override fun onRewardedAdFailedToLoad(loadAdError: LoadAdError) {
            // Ad failed to load.
            super.onRewardedAdFailedToLoad(loadAdError)
            AppConfig.log("RewardedAd load fail")
        }
    }
    rewardedAd.loadAd(AdRequest.Builder().build(), adLoadCallback)

    return rewardedAd
}

/**
 * ctx is cast to Activity, so any other kind of Context throws ClassCastException.
 */
fun RewardedAd.showAd(ctx: Context, callback: VideoAdsCallBack) {
        this.show(ctx as Activity, object : RewardedAdCallback() {
            override fun onRewardedAdOpened() {}

            override fun onRewardedAdClosed() {
                callback.onCancel()
                AppConfig.log("Raward cancelled")
            }
            override fun onUserEarnedReward(rewardItem: RewardItem) {
                AppConfig.log("Raward earned")
                callback.onRewarded()
            }
            override fun onRewardedAdFailedToShow(errorCode: AdError) {
              callback.onRewarded()
            }
        })
}
