/*
 * Answers the rewarded-ad outcome for one settings listener. On cancel it reaches through the
 * listener's fragment to the hosting MainActivity and stores a newly built ad there, so the
 * fragment must be attached to a MainActivity when this runs.
 */
package com.cyrevio.settings

import com.cyrevio.MainActivity
import com.cyrevio.VideoAdsCallBack
import com.cyrevio.rewardedAd

class RewardClickCallback internal constructor(
    private val listener: RewardClickListener
) : VideoAdsCallBack {
    /**
     * A plain click unlocks nothing.
     */
    override fun onRewarded() {
    }

    /**
     * Loads a fresh rewarded ad for the next attempt.
     */
    override fun onCancel() {
        (listener.fragment.activity as MainActivity).rewardAds =
                rewardedAd(listener.fragment.activity!!)
    }
}
