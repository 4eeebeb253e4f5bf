/*
 * Wraps a private SharedPreferences file named contact_backup with typed getters and setters. It
 * covers intro state, feature toggles, app language, backup folder, type and progress, and an
 * interstitial ad counter. Only the Context constructor opens the file, and every accessor
 * dereferences pref, so instances must be built with a Context. Each setter writes one key with
 * apply, so the disk write is asynchronous while later reads see the new value at once.
 */
package com.lansato

import android.content.Context
import android.content.SharedPreferences
import com.cyrevio.R

class Prefs() {
    private var pref: SharedPreferences? = null
    private var edit: SharedPreferences.Editor? = null

    /**
     * Only read by getAppLanguage, to resolve its default value.
     */
    private lateinit var context: Context

    constructor(ctx: Context) : this() {
        pref = ctx.getSharedPreferences("contact_backup", Context.MODE_PRIVATE)
        context = ctx
    }

    companion object {
        /**
         * Codes stored by setBackupType and returned by getBackupType.
         */
        val BACKUP_TYPE_GDRIVE = "G"
        val BACKUP_TYPE_LOCAL = "L"
    }

    fun setIntroDone() {
        edit = pref!!.edit().also {
            it.putBoolean("__intro_done", true).apply()
        }
    }

    fun isIntroDone(): Boolean {
        return pref!!.getBoolean("__intro_done", false)
    }

    fun setNotificationEnableDisable(has: Boolean) {
        edit = pref!!.edit().also {
            it.putBoolean("notification_enabled", has).apply()
        }
    }

    fun getNotificationEnableDisable(): Boolean {
        // Defaults to enabled when the key was never written. The auto-backup and unknown-call
        // toggles below use the same true default.
        return pref?.getBoolean("notification_enabled", true)!!
    }

    fun setAutoBackupEnableDisable(has: Boolean) {
        edit = pref!!.edit().also {
            it.putBoolean("auto_backup_enabled", has).apply()
        }
    }

    fun getAutoBackupEnableDisable(): Boolean {
        return pref?.getBoolean("auto_backup_enabled", true)!!
    }

    fun setUnknownCall(has: Boolean) {
        edit = pref!!.edit().also {
            it.putBoolean("unknown_call_save_enabled", has).apply()
        }
    }

    fun getUnknownCall(): Boolean {
        return pref?.getBoolean("unknown_call_save_enabled", true)!!
    }

    fun setAppLanguage(lang: String) {
        edit = pref!!.edit().also {
            it.putString("app_lang", lang).apply()
        }
    }

    fun getAppLanguage(): String {
        return pref!!.getString(
            "app_lang", context.getString(R.string.pref_lang_val_6)
        ).toString()
    }

    fun setFolderId(folderId: String) {
        edit = pref!!.edit().also {
            it.putString("folder_id", folderId).apply()
        }
    }

    fun getFolderId(): String {
        return pref!!.getString("folder_id", "").toString()
    }

    fun setBackupStarted(has: Boolean) {
        edit = pref!!.edit().also {
            it.putBoolean("is_backup_started", has).apply()
        }
    }

    /**
     * Resets backup_progress to 0. It does not touch is_backup_started, which isBackupRunning
     * reads separately.
     */
    fun setBackupProgressFinished() {
        edit = pref!!.edit().also {
            it.putInt("backup_progress", 0).apply()
        }
    }

    fun setBackupType(type: String) {
        edit = pref!!.edit().also {
            it.putString("backup_type", type).apply()
        }
    }

    fun getBackupType(): String {
        return pref!!.getString(
            "backup_type", ""
        ).toString()
    }

    fun isBackupRunning() : Boolean {
        return pref?.getBoolean("is_backup_started", false)!!
    }

    fun setBackupTotalRecords(records: Int) {
        edit = pref!!.edit().also {
            it.putInt("backup_total_records", records).apply()
        }
    }

    /**
     * Read, add one, write: for example, a stored 3 becomes 4. Because reads see applied values
     * immediately, back-to-back calls count correctly.
     */
    fun setBackupProgress() {
        edit = pref!!.edit().also {
            it.putInt("backup_progress", (getBackupProgress() + 1)).apply()
        }
    }

    fun getBackupProgress() : Int {
        return  pref?.getInt("backup_progress", 0)!!
    }

    fun getBackupTotalRecords() : Int {
        // A value of -1 means no total has been recorded yet.
        return  pref?.getInt("backup_total_records", -1)!!
    }

    /**
     * Advances the counter through a cycle. From the unset default -1, the first call stores 0,
     * then 1, 2, 3 and 4, and the call after 4 wraps back to 0.
     */
    fun setAdsShowCount() {
        var adsCount = getAdsShowCount()

        if (adsCount >= 4) {
            adsCount = 0
        } else {
            adsCount = adsCount + 1
        }

        edit = pref!!.edit().also {
            it.putInt("int_ads_show_count", adsCount).apply()
        }
    }

    fun getAdsShowCount() : Int {
        return  pref?.getInt("int_ads_show_count", -1)!!
    }

    /**
     * True only while the counter is 0, which is after the first setAdsShowCount call and then
     * after every fifth call. It is false before any call, because the stored value is -1 until
     * then.
     */
    fun canShowIntAds() : Boolean {
        if (getAdsShowCount() == 0) {
            return true
        }else {
            return false
        }
    }

}
