package com.cyrevio.settings

import com.google.android.material.switchmaterial.SwitchMaterial
import com.cyrevio.MainActivity
import com.cyrevio.R
import com.cyrevio.VideoAdsCallBack
import com.cyrevio.autobackup.AutoBackup
import com.cyrevio.rewardedAd

class AutoBackupRewardCallback internal constructor(
    private val listener: AutoBackupSwitchListener,
    private val enabled: Boolean
) : VideoAdsCallBack {
    /**
     * Enable or disable the auto backup
     */
    override fun onRewarded() {
        listener.fragment.prefs.setAutoBackupEnableDisable(enabled)
        // Cancel always, so disabling leaves nothing scheduled and enabling does not add to an
        // existing schedule.
        AutoBackup.cancel(listener.fragment.activity!!)
        if (enabled) {
            AutoBackup.runAt(listener.fragment.activity!!)
        }
    }

    /**
     * Loads a fresh rewarded ad for the next attempt.
     */
    override fun onCancel() {
        (listener.fragment.activity as MainActivity).rewardAds =
                rewardedAd(listener.fragment.activity!!)
        // The preference was never changed, so the switch goes back to the stored value.
        // isFirstTime keeps the listener from playing another ad for that reset.
        listener.fragment.isFirstTime = true
        listener.fragment.rootView.findViewById<SwitchMaterial>(R.id.switch_auto_backup)
            .isChecked = listener.fragment.prefs.getAutoBackupEnableDisable()
        listener.fragment.isFirstTime = false
    }
}
