/*
 * Handles the result of the unknown call ad. A reward stores the switch's new state once overlay
 * drawing is allowed, and a cancel reloads the ad and resets the switch.
 */
package com.cyrevio.settings

import android.os.Build
import android.provider.Settings
import com.google.android.material.switchmaterial.SwitchMaterial
import com.cyrevio.MainActivity
import com.cyrevio.R
import com.cyrevio.VideoAdsCallBack
import com.cyrevio.rewardedAd

class UnknownCallRewardCallback internal constructor(
    private val listener: UnknownCallSwitchListener,
    private val enabled: Boolean
) : VideoAdsCallBack {
    /**
     * Enable or disable the saving unknown number
     */
    override fun onRewarded() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and up, without overlay permission the preference stays unchanged and the
            // fragment asks for the permission instead.
            if (!Settings.canDrawOverlays(listener.fragment.activity)) {
                listener.fragment.showPermissionPopup()
                return
            }
        }
        listener.fragment.prefs.setUnknownCall(enabled)
    }

    override fun onCancel() {
        (listener.fragment.activity as MainActivity).rewardAds =
                rewardedAd(listener.fragment.activity!!)
        // isFirstTime keeps the listener from playing another ad for the reset.
        listener.fragment.isFirstTime = true
        // Restoring the stored value here undoes the user's toggle.
        listener.fragment.rootView.findViewById<SwitchMaterial>(R.id.switch_unknown_call_save)
            .isChecked = listener.fragment.prefs.getUnknownCall()
        listener.fragment.isFirstTime = false
    }
}
