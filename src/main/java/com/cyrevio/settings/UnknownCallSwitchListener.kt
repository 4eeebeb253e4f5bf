/*
 * Requests a rewarded ad for each user toggle of the unknown call switch, passing the new state to
 * an UnknownCallRewardCallback.
 */
package com.cyrevio.settings

import android.widget.CompoundButton
import com.cyrevio.MainActivity
import com.cyrevio.showAd

internal class UnknownCallSwitchListener internal constructor(
    internal val fragment: SettingsFragmentV2
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Shows a rewarded video ad before changing the unknown number save setting
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (!fragment.isFirstTime) {
            // With isFromPopup set, the toggle clears the flag instead of showing an ad, so just
            // that one change is skipped.
            if (!fragment.isFromPopup) {
                (fragment.activity as MainActivity).rewardAds.showAd(
                        fragment.activity!!,
                        UnknownCallRewardCallback(this, isChecked)
                )
            } else
                fragment.isFromPopup = false
        }
    }
}
