/*
 * Receives rewarded-ad outcomes from RewardedAd.showAd: onCancel on close, onRewarded when a
 * reward is earned.
 */
package com.cyrevio

interface VideoAdsCallBack {
    fun onCancel()
    fun onRewarded()
}
