/*
 * Routes each auto backup switch toggle to rewardAds.showAd with an AutoBackupRewardCallback
 * holding the new state.
 */
package com.cyrevio.settings

import android.widget.CompoundButton
import com.cyrevio.MainActivity
import com.cyrevio.showAd

internal class AutoBackupSwitchListener internal constructor(
    internal val fragment: SettingsFragmentV2
) : CompoundButton.OnCheckedChangeListener {
    /**
     * Shows a rewarded video ad before changing the auto backup setting
     */
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // While isFirstTime is set, toggles made in code pass through without an ad.
        if (!fragment.isFirstTime)
            (fragment.activity as MainActivity).rewardAds.showAd(fragment.activity!!,
                    AutoBackupRewardCallback(this, isChecked))
    }
}
