/*
 * Called by showInterstitialAds after a shown interstitial closes and reloading starts.
 */
package com.cyrevio

interface OnIntAdsClosedListener {
    fun onIntAdsClosed()
}
