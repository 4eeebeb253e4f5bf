/*
 * Base activity that creates Prefs, applies the saved language and initializes the Mobile Ads SDK
 * in onCreate, so subclasses must call super.onCreate before using prefs. It holds the rewarded
 * and interstitial ads created by the ad helper functions; because intAds is lateinit, calling
 * showIntAds before loadIntAds throws UninitializedPropertyAccessException.
 */
package com.cyrevio

import android.os.Bundle
import com.akexorcist.localizationactivity.ui.LocalizationActivity
import com.lansato.Prefs
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd

open class BaseActivity : LocalizationActivity() {
    protected lateinit var prefs: Prefs
    lateinit var rewardAds: RewardedAd
    private lateinit var intAds: InterstitialAd
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = Prefs(this)


        setLanguage(prefs.getAppLanguage())
        MobileAds.initialize(applicationContext, AppConfig.ADMOB_APP_ID)
    }

    fun loadRewardAds() {
        rewardAds = rewardedAd(this)
    }

    fun loadIntAds() {
        intAds = loadInterstitialAds(this)
    }

    fun showIntAds(onIntAdsClosedListener: OnIntAdsClosedListener, count: Boolean = true): Boolean {
        return intAds.showInterstitialAds(this, onIntAdsClosedListener, count)
    }
}
