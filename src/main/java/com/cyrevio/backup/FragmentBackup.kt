/*
 * Shows a backup screen where the user starts a local or Google Drive backup, opens the lists of
 * saved backups, and signs in to or out of a Google account. A start button hands the work to
 * ManualBackup or GDriveBackup, calls setBackupProgressFinished and records the backup type in
 * Prefs. backupRunning then reads Prefs on a timer thread and updates the matching progress bar on
 * the UI thread. Prefs is the state the backup job and this screen share: the running flag,
 * progress count, total records, backup type and Drive folder id. initGDrive needs rootView to be
 * inflated first, because it switches the sign-in views and, when an account exists, builds the
 * Drive helper and creates the folder.
 */
package com.cyrevio.backup

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.ammarptn.gdriverest.DriveServiceHelper
import com.ammarptn.gdriverest.GoogleDriveFileHolder
import com.lansato.Ext
import com.lansato.Prefs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.cyrevio.AppConfig
import com.cyrevio.AppController
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.autobackup.GDriveBackup
import com.cyrevio.autobackup.ManualBackup

import java.util.Timer

import kotlin.concurrent.fixedRateTimer

class FragmentBackup : Fragment() {
    private lateinit var googleClient: GoogleSignInClient
    private lateinit var googleDriveServiceHelper: DriveServiceHelper
    private lateinit var rootView: View
    private lateinit var pref: Prefs
    /**
     * Stays uninitialized until a backup is started or found running, so each cancel first checks
     * isInitialized.
     */
    private lateinit var progressTimer: Timer

    companion object {
        fun newInstance(): FragmentBackup {
            return FragmentBackup()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitles(R.string.menu_backups_title)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        rootView = inflater.inflate(R.layout.fragment_backup, container, false)
        // Needs an attached activity; the `!!` throws if the view is created while the fragment is
        // detached.
        pref = Prefs(activity!!)

        rootView.findViewById<Button>(R.id.btn_take_local_backup).setOnClickListener {
            // Both start buttons check the same flag, so a local backup and a Drive backup cannot
            // be started over each other.
            if (pref.isBackupRunning()) {
                Toast.makeText(activity, R.string.msg_bkp_running, Toast.LENGTH_LONG).show()
            } else {
                ManualBackup.runAt(activity!!)
                pref.setBackupProgressFinished()
                // The type must be stored before backupRunning, because the first poll runs at
                // once and picks the progress bar by this type.
                pref.setBackupType(Prefs.BACKUP_TYPE_LOCAL)
                backupRunning()
                Toast.makeText(activity, R.string.msg_bkp_started, Toast.LENGTH_LONG).show()
            }
        }

        // When showIntAds returns true, the list opens from onIntAdsClosed after the ad closes;
        // when it returns false, the list opens directly.
        rootView.findViewById<Button>(R.id.btn_view_local_backup).setOnClickListener {
            (activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                override fun onIntAdsClosed() {
                    ActivityBackupList.start(activity!!)
                }
            }).let { if (!it) ActivityBackupList.start(activity!!) }
        }

        rootView.findViewById<Button>(R.id.btn_take_gbackup).setOnClickListener {
            if (pref.isBackupRunning()) {
                Toast.makeText(activity, R.string.msg_bkp_running, Toast.LENGTH_LONG).show()
            } else if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
                signIn()
            } else {
                GDriveBackup.runAt(activity!!)
                pref.setBackupProgressFinished()
                pref.setBackupType(Prefs.BACKUP_TYPE_GDRIVE)
                backupRunning()
                Toast.makeText(activity, R.string.msg_bkp_started_gd, Toast.LENGTH_LONG).show()
            }
        }

        rootView.findViewById<Button>(R.id.btn_view_gbackup).setOnClickListener {
            (activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                override fun onIntAdsClosed() {
                    ActivityGDriveBackupList.start(activity!!)
                }
            }).let { if (!it) ActivityGDriveBackupList.start(activity!!) }
        }

        initGDrive()

        // When a backup is still running as the view is recreated, polling restarts so its
        // progress bar shows again.
        if (pref.isBackupRunning()) backupRunning()

        rootView.findViewById<TextView>(R.id.tv_logout_gd).setOnClickListener {
            // Signs out with a new client built from the same options, then refreshes the sign-in
            // views.
            buildGoogleSignInClient().signOut()
            initGDrive()
        }

        rootView.findViewById<TextView>(R.id.tv_login_gd).setOnClickListener {
            signIn()
        }

        return rootView
    }

    // Polls the backup progress every 3 seconds and updates the matching progress bar
    private fun backupRunning() {
        // The first poll runs at once, then every 3000 ms. As a daemon thread, the timer never
        // keeps the process alive. A timer still polling for an earlier call is cancelled first.
        if (::progressTimer.isInitialized) progressTimer.cancel()
        progressTimer = fixedRateTimer(name = "timer", daemon = true, initialDelay = 0, period = 3000) {
            // Multiplying before dividing keeps integer precision. For example, 45 of 120 records
            // gives 4500 / 120 = 37.
            val perc = (100 * pref.getBackupProgress()) / pref.getBackupTotalRecords()
            AppConfig.log("Percent: $perc")
            if (perc >= 100) {
                // When the fragment is detached, activity is null and the tick does nothing. The
                // timer keeps running until onDestroyView cancels it.
                activity?.runOnUiThread {
                    if (pref.getBackupType() == Prefs.BACKUP_TYPE_GDRIVE) {
                        rootView.findViewById<ProgressBar>(R.id.progress_gdrive_backup).visibility =
                            View.GONE
                        Toast.makeText(activity, R.string.msg_bkp_done_gd, Toast.LENGTH_LONG)
                            .show()
                        // Cancelling inside the UI block stops later ticks. The view for a
                        // finished backup stays hidden only because polling ends here.
                        progressTimer.cancel()
                    } else if (pref.getBackupType() == Prefs.BACKUP_TYPE_LOCAL) {
                        // Any exception thrown in the local branch is caught and ignored.
                        try {
                            rootView.findViewById<ProgressBar>(R.id.progress_local_backup).visibility =
                                View.GONE
                            Toast.makeText(activity, R.string.msg_bkp_done_local, Toast.LENGTH_LONG)
                                .show()
                            progressTimer.cancel()
                        } catch (e: Exception) {
                        }
                    }
                }
            } else {
                // Below 100 the bar is shown and set to the percentage, for example 37.
                activity?.runOnUiThread {
                    if (pref.getBackupType() == Prefs.BACKUP_TYPE_GDRIVE) {
                        rootView.findViewById<ProgressBar>(R.id.progress_gdrive_backup).visibility =
                            View.VISIBLE
                        rootView.findViewById<ProgressBar>(R.id.progress_gdrive_backup).progress = perc
                    } else if (pref.getBackupType() == Prefs.BACKUP_TYPE_LOCAL) {
                        rootView.findViewById<ProgressBar>(R.id.progress_local_backup).visibility =
                            View.VISIBLE
                        rootView.findViewById<ProgressBar>(R.id.progress_local_backup).progress = perc
                    }
                }
            }
        }
    }

    /**
     * Shows either the login link or the account name, email and logout link. With an account, it
     * also builds a Drive helper, named after the app, and makes sure the backup folder exists.
     */
    private fun initGDrive() {
        val account = GoogleSignIn.getLastSignedInAccount(activity)

        if (account == null) {
            rootView.findViewById<TextView>(R.id.tv_logout_gd).visibility = View.GONE
            rootView.findViewById<LinearLayout>(R.id.ll_signin_content).visibility = View.GONE
            rootView.findViewById<TextView>(R.id.tv_login_gd).visibility = View.VISIBLE
        } else {
            Ext.html(
                rootView.findViewById<TextView>(R.id.tv_login_dname),
                String.format(getString(R.string.logged_in_as), account.displayName)
            )
            rootView.findViewById<TextView>(R.id.tv_login_name).text = account.email
            rootView.findViewById<TextView>(R.id.tv_logout_gd).visibility = View.VISIBLE
            rootView.findViewById<LinearLayout>(R.id.ll_signin_content).visibility = View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_login_gd).visibility = View.GONE
            googleDriveServiceHelper = DriveServiceHelper(
                DriveServiceHelper.getGoogleDriveService(
                    activity,
                    account, getString(R.string.app_name)
                )
            )
            createFolderIfNotExist()
        }
    }

    private fun createFolderIfNotExist() {
        // A folder is created only when no id is saved. On success the id is stored, so later
        // calls skip creation. On failure the error is only logged, the id stays empty, and the
        // next initGDrive tries again.
        if (pref.getFolderId().isEmpty()) {
            googleDriveServiceHelper.createFolder(AppController.folderName, null)
                .addOnSuccessListener(object: OnSuccessListener<GoogleDriveFileHolder> {
                    override fun onSuccess(googleDriveFileHolder: GoogleDriveFileHolder) {
                        // Throws if the returned holder has no id.
                        pref.setFolderId(googleDriveFileHolder.getId()!!)
                    }
                })
                .addOnFailureListener(object: OnFailureListener {
                    override fun onFailure(p0: Exception) {
                        AppConfig.log(p0.localizedMessage + "")
                    }
                })
        }
    }

    /**
     * Only calls super.
     */
    override fun onStart() {
        super.onStart()
    }

    // onCreateView starts polling again for a new view while the backup still runs.
    override fun onDestroyView() {
        super.onDestroyView()
        // Stops polling for the view being destroyed.
        if (::progressTimer.isInitialized) progressTimer.cancel()
    }

    private fun signIn() {
        googleClient = buildGoogleSignInClient()
        // The request code 100 is not checked in onActivityResult, so every activity result there
        // is treated as a sign-in result.
        startActivityForResult(googleClient.signInIntent, 100)
    }

    private fun buildGoogleSignInClient(): GoogleSignInClient {
        // The drive.file scope limits Drive access to files that this app creates or opens.
        val signInOptions =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope("https://www.googleapis.com/auth/drive.file"))
                .build()
        return GoogleSignIn.getClient(activity!!, signInOptions)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // On success initGDrive runs again to show the account and create the folder. On failure,
        // such as a cancelled sign-in, the error is only logged.
        GoogleSignIn.getSignedInAccountFromIntent(data)
            .addOnSuccessListener { googleAccount ->
                initGDrive()
            }
            .addOnFailureListener {
                AppConfig.log("Unable to sign in! $it")
            }
    }
}
