/*
 * Builds the settings screen from the stored Prefs values and hands each switch change to a
 * listener object that holds this fragment. Two flags let a toggle made by code be told apart from
 * one made by the user: isFirstTime covers the initial load in onCreateView, and isFromPopup
 * covers the reset done by showPermissionPopup. The popup is reached when unknown-caller saving
 * needs the overlay permission.
 */
package com.cyrevio.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.google.android.material.switchmaterial.SwitchMaterial
import com.lansato.Prefs
import com.cyrevio.MainActivity
import com.cyrevio.R

/**
 * Settings screen: auto backup, daily notification and unknown-caller saving. A change is stored
 * only after the rewarded ad, through the switch listeners and their callbacks.
 */
class SettingsFragmentV2 : Fragment() {
    lateinit var rootView: View
    lateinit var prefs: Prefs

    /**
     * Set while the switches are given their stored values, so the listeners play no ad.
     */
    var isFirstTime = true

    /**
     * Set when the overlay popup puts the unknown-caller switch back; that change plays no ad.
     */
    var isFromPopup = false

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitles(R.string.title_settings)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_settings_v2, container, false)
        // activity!! throws if the fragment is detached; the Prefs instance is kept in a field so
        // that showPermissionPopup can use it later.
        prefs = Prefs(activity!!)

        val autoBackup = rootView.findViewById<SwitchMaterial>(R.id.switch_auto_backup)
        val notification = rootView.findViewById<SwitchMaterial>(R.id.switch_notification)
        val unknownCall = rootView.findViewById<SwitchMaterial>(R.id.switch_unknown_call_save)
        // The listeners are attached before the stored values are applied, so the assignments
        // below fire them whenever a value differs from the switch's default; isFirstTime brackets
        // those three assignments for that reason.
        autoBackup.setOnCheckedChangeListener(AutoBackupSwitchListener(this))
        notification.setOnCheckedChangeListener(NotificationSwitchListener(this))
        unknownCall.setOnCheckedChangeListener(UnknownCallSwitchListener(this))

        isFirstTime = true
        autoBackup.isChecked = prefs.getAutoBackupEnableDisable()
        notification.isChecked = prefs.getNotificationEnableDisable()
        unknownCall.isChecked = prefs.getUnknownCall()
        isFirstTime = false
        return rootView
    }

    /**
     * The overlay popup, shown when unknown-caller saving lacks the overlay permission. The switch
     * goes back to the stored value; Cancel stores the saving off, OK opens the overlay settings.
     */
    fun showPermissionPopup() {
        val unknownCall = rootView.findViewById<SwitchMaterial>(R.id.switch_unknown_call_save)
        // Only a switch that differs from the stored value is reset, because assigning an equal
        // value fires no listener and would leave isFromPopup set.
        if (unknownCall.isChecked != prefs.getUnknownCall()) {
            isFromPopup = true
            unknownCall.isChecked = prefs.getUnknownCall()
        }

        val view = LayoutInflater.from(activity).inflate(R.layout.dialog_drawover_apps, null)
        val builder = AlertDialog.Builder(activity!!)
        builder.setView(view)
        val alertDialog = builder.create()
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            alertDialog.dismiss()
            // Cancel stores the off value first and only then moves the switch, marking the move
            // as coming from the popup.
            prefs.setUnknownCall(false)
            if (unknownCall.isChecked) {
                isFromPopup = true
                unknownCall.isChecked = false
            }
        }
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            // The package: URI opens this app's own overlay-permission page. The dialog closes
            // after that screen is launched, and the switch keeps its stored value in the
            // meantime.
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity!!.packageName)
            )
            startActivity(intent)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }
}
