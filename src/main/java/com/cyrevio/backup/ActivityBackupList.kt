/*
 * Shows the .vcf backups found in the app directory, newest first, and lets the user upload, share
 * or delete each one. An upload runs as a chain. onUploadToGDriveClicked stores the chosen name.
 * initGDrive either starts Google sign-in or builds the Drive helper. createFolderIfNotExist makes
 * the Drive folder once and saves its id. uploadFileToGoogleDrive then sends the file's text.
 * currentBackupFilePath carries the selection across the sign-in round trip. Deleting a file and
 * showing the empty-state label both depend on the adapter built in onCreate.
 */
package com.cyrevio.backup

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.ammarptn.gdriverest.DriveServiceHelper
import com.ammarptn.gdriverest.GoogleDriveFileHolder
import com.lansato.CustomProgressDialog
import com.lansato.Ext
import com.lansato.Prefs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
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

class ActivityBackupList : BaseActivity(), BackupListAdapter.OnBLButtonsClickListener {

    private lateinit var adapter: BackupListAdapter
    /**
     * Entries gathered in onCreate and passed to the adapter when it is built.
     */
    private val list = mutableListOf<BackupList>()

    private lateinit var googleClient: GoogleSignInClient
    private lateinit var googleDriveServiceHelper: DriveServiceHelper
    private val progress = CustomProgressDialog()

    private lateinit var pref: Prefs
    /**
     * Name of the backup waiting to be uploaded, relative to the app directory; an empty value
     * means nothing is pending, and uploadFileToGoogleDrive then does nothing.
     */
    private var currentBackupFilePath: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_backup_list)

        pref = Prefs(this)
        val llAds: LinearLayout = findViewById(R.id.layout_ads_content)
        llAds.showBannerAds(this)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tv_title.text = getString(R.string.title_ldrive_list)

        Ext.llm(recycler_view, this)

        // Any exception here, such as one from reading the directory, is only printed; the adapter
        // is assigned only inside this block.
        try {
            val f = AppController.getAppDir(this)
            val files = f.listFiles()
            for (i in files.indices) {
                val fileName = files[i].name
                // This matches ".vcf" anywhere in the name, so a file named "a.vcf.bak" is listed
                // as well as "a.vcf".
                if (fileName.contains(".vcf")) {
                    list.add(
                        BackupList(
                            files[i].name,
                            Ext.timestampFormat(files[i].lastModified().toString())
                        )
                    )
                }
            }

            if (list.size > 1) {
                // The sort compares the formatted date strings from Ext.timestampFormat, so the
                // order follows text comparison of that format rather than the raw lastModified
                // value.
                list.sortByDescending { it.date }
            }

            adapter = BackupListAdapter(this, list).apply {
                setOnBLButtonsClickListener(this@ActivityBackupList)
            }
            recycler_view.adapter = adapter
            // Shows or hides the empty-state label according to the adapter's item count.
            notFound()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * With no previously signed-in account, sign-in asks for email and the DRIVE_FILE scope under
     * request code 100, and the chain continues in onActivityResult; otherwise the Drive helper is
     * built straight away.
     */
    private fun initGDrive() {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account == null) {
            //sign in
            val signInOption = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestScopes(Scope(DriveScopes.DRIVE_FILE))
                .build()
            val client = GoogleSignIn.getClient(this, signInOption)
            googleClient = client
            startActivityForResult(client.signInIntent, 100)

        } else {
            googleDriveServiceHelper = DriveServiceHelper(
                DriveServiceHelper.getGoogleDriveService(this, account, getString(R.string.app_name))
            )
            createFolderIfNotExist()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Neither requestCode nor resultCode is checked, so every result goes to the sign-in
        // parser; on cancel or failure the error is only logged, and the pending path stays set.
        val task = GoogleSignIn.getSignedInAccountFromIntent(data)
        task.addOnSuccessListener { googleSignInAccount: GoogleSignInAccount ->
                googleDriveServiceHelper = DriveServiceHelper(
                    DriveServiceHelper.getGoogleDriveService(
                        this,
                        googleSignInAccount,
                        getString(R.string.app_name)
                    )
                )
                createFolderIfNotExist()
            }
            .addOnFailureListener { e: Exception? ->
                AppConfig.log("Unable to sign in!$e")
            }
    }

    private fun showProgress() {
        progress.show(this,
            getString(R.string.please_wait),
            getString(R.string.uploading_gdrive_msg))
    }

    private fun hideProgress() {
        progress.dialog.dismiss()
    }

    private fun createFolderIfNotExist() {
        // An empty stored id means no folder has been made yet. On success the new id is saved so
        // later uploads skip creation. On failure the error is only logged and no upload is tried.
        if (pref.getFolderId().isEmpty()) {
            googleDriveServiceHelper.createFolder(AppController.getFolderName(), null)
                .addOnSuccessListener { googleDriveFileHolder: GoogleDriveFileHolder ->
                    pref.setFolderId(googleDriveFileHolder.id)
                    uploadFileToGoogleDrive()
                }
                .addOnFailureListener { e -> AppConfig.log("" + e.localizedMessage) }
        } else {
            uploadFileToGoogleDrive()
        }
    }

    private fun uploadFileToGoogleDrive() {
        // Guards against entry through sign-in or folder creation when no file was chosen.
        if (currentBackupFilePath.isNotEmpty()) {
            showProgress()

            val f = File(AppController.getAppDir(applicationContext), currentBackupFilePath)
            // Reads the whole backup into memory as one UTF-8 string before the upload call.
            val filesString = f.readText()

            // Uploads under the same file name into the folder whose id was saved by
            // createFolderIfNotExist.
            googleDriveServiceHelper.createTextFileIfNotExist(
                    currentBackupFilePath,
                    filesString,
                    prefs.getFolderId())
                .addOnSuccessListener { googleDriveFileHolder: GoogleDriveFileHolder? ->
                    currentBackupFilePath = ""
                    Toast.makeText(applicationContext, R.string.msg_file_uploaded_to_gd, Toast.LENGTH_LONG).show()
                    hideProgress()
                }
                .addOnFailureListener { e ->
                    AppConfig.log("Error: " + e.localizedMessage)
                    Toast.makeText(applicationContext, "Error: " + e.localizedMessage, Toast.LENGTH_LONG).show()
                    hideProgress()
                }
        }
    }

    override fun onUploadToGDriveClicked(path: String) {
        currentBackupFilePath = path
        initGDrive()
    }

    override fun onShareClicked(path: String) {
        // Builds the absolute path from the app directory and the listed name, the same way
        // onDeleteClicked does.
        val filePath = "${AppController.getAppDir(this)}/$path"
        AppController.shareBackup(this, filePath)
    }

    /**
     * position indexes the adapter row to remove once the file is deleted.
     */
    override fun onDeleteClicked(path: String, position: Int) {
        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.msg_delete_local_bkp)
            .setCancelable(false)
            .setPositiveButton(
                R.string.dialog_yes
            ) { dialog: DialogInterface?, id: Int ->
                val filePath = "${AppController.getAppDir(this)}/$path"
                val file = File(filePath)
                if (file.exists()) {
                    // The boolean result of delete() is not checked, so the row is removed and the
                    // success toast shown whatever it returns.
                    file.delete()
                    adapter.deleteFile(position)
                    notFound()
                    Toast.makeText(this, R.string.msg_bkp_deleted, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(this, R.string.msg_file_not_found, Toast.LENGTH_LONG).show()
                }
            }
            .setNegativeButton(
                R.string.dialog_cancel
            ) { dialog: DialogInterface, id: Int -> dialog.cancel() }
        val alert = builder.create()
        alert.setTitle(R.string.title_delete_file)
        // The dialog buttons can only be fetched once the dialog is showing, so they are
        // recoloured in the show listener.
        alert.setOnShowListener { dialog: DialogInterface? ->
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
        }
        alert.show()
    }

    /**
     * Uses the adapter's count rather than list, so it reflects rows removed through
     * adapter.deleteFile.
     */
    private fun notFound() {
        tv_not_found.visibility =
            if (adapter.itemCount > 0) {
                View.GONE
            } else {
                View.VISIBLE
            }
    }

    companion object {
        /**
         * Convenience launcher that opens this screen from any Context.
         */
        fun start(context: Context) {
            val intent = Intent(context, ActivityBackupList::class.java)
            context.startActivity(intent)
        }
    }
}
