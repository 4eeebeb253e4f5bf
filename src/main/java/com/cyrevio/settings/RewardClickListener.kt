/*
 * Sends clicks on a view to rewardAds.showAd with a RewardClickCallback built around this
 * listener.
 */
package com.cyrevio.settings

import android.view.View
import com.cyrevio.MainActivity
import com.cyrevio.showAd

internal class RewardClickListener internal constructor(
    internal val fragment: SettingsFragmentV2
) : View.OnClickListener {
    /**
     * Shows a rewarded video ad on click
     */
    override fun onClick(view: View) {
        // No ad is requested while isFirstTime is set.
        if (!fragment.isFirstTime)
            (fragment.activity as MainActivity).rewardAds.showAd(
                    fragment.activity!!,
                    RewardClickCallback(this)
            )
    }
}
