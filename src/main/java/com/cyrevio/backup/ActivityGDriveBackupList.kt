/*
 * Lists the backups stored in a Google Drive folder and lets the user delete, share or download
 * each one. onCreate sets up the toolbar and list, then initGDrive either reuses the last
 * signed-in Google account or starts sign-in with the Drive file scope, with onActivityResult
 * finishing the sign-in path. Both paths build googleDriveServiceHelper and call getFileList,
 * which queries the folder id stored in Prefs, fills the shared list, binds a new adapter and
 * toggles the empty-state text. The adapter calls back into onDelete, onShare and onImport, and
 * each of these uses googleDriveServiceHelper, so they only work once sign-in has succeeded. A
 * single progress dialog is shown around each asynchronous Drive task and dismissed on both
 * success and failure.
 */
package com.cyrevio.backup

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import com.ammarptn.gdriverest.DriveServiceHelper
import com.lansato.CustomProgressDialog
import com.lansato.Ext.Companion.llm
import com.lansato.Ext.Companion.removeZ
import com.lansato.Prefs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.services.drive.DriveScopes
import com.cyrevio.AppConfig
import com.cyrevio.AppController
import com.cyrevio.BaseActivity
import com.cyrevio.R
import com.cyrevio.showBannerAds

import kotlinx.android.synthetic.main.activity_backup_list.*

import java.io.File

class ActivityGDriveBackupList : BaseActivity() , GDriveBackupListAdapter.GDriveBackupButtonClicked {

    private lateinit var pref: Prefs
    /**
     * One dialog instance is shared by showProgress and hideProgress, so hideProgress dismisses
     * whatever dialog the latest showProgress opened.
     */
    private val progress = CustomProgressDialog()
    private var currentBackupFilePath: String = ""
    private lateinit var googleClient: GoogleSignInClient
    /**
     * Assigned only after an account is available, in initGDrive or in onActivityResult's success
     * listener; reading it before then throws UninitializedPropertyAccessException.
     */
    private lateinit var googleDriveServiceHelper: DriveServiceHelper
    /**
     * The adapter receives this same list instance, and each successful query appends its files to
     * it.
     */
    private val list = mutableListOf<GDriveBackup>()
    /**
     * Set only when a file query succeeds; notFound and the delete callback read it, so they
     * depend on that query having completed.
     */
    private lateinit var adapter: GDriveBackupListAdapter

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, ActivityGDriveBackupList::class.java)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_list)

        layout_ads_content.showBannerAds(this)
        pref = Prefs(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tv_title.text = getString(R.string.title_gdrive_list)

        recycler_view.llm(this)

        initGDrive()
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    private fun initGDrive(){
        val account = GoogleSignIn.getLastSignedInAccount(this)
        // Without a cached account the sign-in screen opens, and the list is loaded later from
        // onActivityResult.
        if (account == null) {
            val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(Scope(DriveScopes.DRIVE_FILE))
                    .build()
            googleClient = GoogleSignIn.getClient(this, signInOptions)
            // 100: sign-in request code
            startActivityForResult(googleClient.signInIntent, 100)
        } else {
            googleDriveServiceHelper = DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(this, account, getString(R.string.app_name)))
            getFileList()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is treated as a sign-in result; on success the helper is built
        // exactly as in initGDrive's signed-in branch.
        val googleSignInTask = GoogleSignIn.getSignedInAccountFromIntent(data)
        googleSignInTask.addOnSuccessListener {
            googleDriveServiceHelper = DriveServiceHelper(DriveServiceHelper.getGoogleDriveService(this, it, getString(R.string.app_name)))
            getFileList()
        }
        // On failure nothing is loaded and only a log line is written, so the list and the
        // empty-state text stay unset.
        googleSignInTask.addOnFailureListener { e -> AppConfig.log("Unable to sign in!$e") }
    }

    private fun showProgress() {
        progress.show(this, getString(R.string.please_wait), "")
    }

    private fun hideProgress() {
        progress.dialog.dismiss()
    }

    private fun getFileList(){
        showProgress()
        // Each Drive file becomes a GDriveBackup holding its id, name and created time (passed
        // through removeZ); a null entry or field turns into the text "null" because toString is
        // called on a nullable value.
        googleDriveServiceHelper.queryFiles(pref.getFolderId()).addOnSuccessListener { list ->
            for (v in list!!){
                this.list.add(GDriveBackup(v?.id.toString(), v?.name.toString(), v?.createdTime.toString().removeZ()))
            }
            // A new adapter is created on every successful query, and its click listener is set
            // before it is attached to the RecyclerView.
            adapter = GDriveBackupListAdapter(this, this.list)
            adapter.setGDriveBackupButtonClicked(this)
            recycler_view.adapter = adapter
            // Must run after adapter is assigned, because notFound reads adapter.itemCount.
            notFound()
            hideProgress()
        }
        .addOnFailureListener { hideProgress() }
    }

    private fun notFound(){
        // For example, a query returning 0 files shows the not-found text, and 3 files hide it.
        tv_not_found.visibility = if (adapter.itemCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. Yes deletes the Drive file by its id
     * and removes the row at position only once the deletion succeeds; a failed deletion leaves
     * the row in place.
     */
    override fun onDelete(modal: GDriveBackup, position: Int) {
        val alertDialogBuilder = AlertDialog.Builder(this)
        // set message of alert dialog
        alertDialogBuilder.setMessage(R.string.msg_delete_gd_bkp)
                .setCancelable(false)
                .setPositiveButton(R.string.dialog_yes) { _, _ ->
                    googleDriveServiceHelper.deleteFolderFile(modal.id)
                            .addOnSuccessListener { adapter.deleteFile(position) }
                }
                .setNegativeButton(R.string.dialog_cancel) { dialog, _ ->
                    // if cancel button is clicked, close the custom dialog
                    dialog.cancel()
                }

        // create alert dialog
        val alertDialog = alertDialogBuilder.create()
        alertDialog.setTitle(R.string.title_delete_file)
        // The buttons are recoloured in the show listener because AlertDialog creates its buttons
        // only when the dialog is shown, and getButton returns null before that.
        alertDialog.setOnShowListener {
            alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                    .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
        // show alert dialog
        alertDialog.show()
    }

    override fun onShare(modal: GDriveBackup) {
        showProgress()
        // The file is downloaded into the app's external cache under its Drive name, so two
        // backups with the same name resolve to the same path.
        val filePath = File(externalCacheDir, modal.name)
        googleDriveServiceHelper.downloadFile(filePath, modal.id)
                .addOnSuccessListener {
                    hideProgress()
                    // Sharing starts only after the download has finished, so the file at filePath
                    // is complete.
                    AppController.shareBackup(this, filePath.path)
                }.addOnFailureListener {
                    Toast.makeText(applicationContext, R.string.msg_err_fail_download, Toast.LENGTH_LONG).show()
                    hideProgress()
                }
    }
    override fun onImport(modal: GDriveBackup) {
        showProgress()
        val filePath = File(externalCacheDir, modal.name)
        // Same download as onShare, but on success the only action is dismissing the progress
        // dialog, and the file stays at filePath in the cache.
        googleDriveServiceHelper.downloadFile(filePath, modal.id)
                .addOnSuccessListener {
                    hideProgress()
                }.addOnFailureListener {
                    Toast.makeText(applicationContext, R.string.msg_err_fail_download, Toast.LENGTH_LONG).show()
                    hideProgress()
                }
    }

}
