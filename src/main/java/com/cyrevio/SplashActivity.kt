package com.cyrevio

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.view.LayoutInflater
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.lansato.Ext
import com.lansato.Ext.Companion.html
import com.lansato.Ext.Companion.link
import com.cyrevio.intro.ActivityIntro
import kotlinx.android.synthetic.main.activity_splash.*
import java.util.Calendar

class SplashActivity : BaseActivity() {

    companion object {
        /**
         * One request code serves all six permission requests, so a single branch in
         * onRequestPermissionsResult handles each step of the chain.
         */
        const val RQ_PRMS_READ_CONTACT = 100
        /**
         * This flag lives in the companion, so it outlasts this activity instance: once set, the
         * contacts popup is skipped for any later splash in the same process.
         */
        var IS_FROM_PERMISSION_RESULTS = false
    }

    /**
     * Created by the field initializer on the main thread, so nextScreen's delayed navigation runs
     * there; onDestroy clears it.
     */
    private val handler = Handler()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        // The current year from Calendar is the format argument of all_rights_reserved.
        tv_rights.html(
            String.format(
                getString(R.string.all_rights_reserved),
                Calendar.getInstance().get(Calendar.YEAR).toString()
            )
        )

        tv_rights.link("abc", 0, 10, object : Ext.Companion.LinkClickListener {
            override fun onLinkClicked() {
                TODO("Not yet implemented")
            }
        })

        // Both backup calls run on every splash creation, before any permission step, so they
        // happen even if the user never gets past the permissions.
        prefs.setBackupStarted(false)
        prefs.setBackupProgressFinished()

        checkPermissions()
    }

    /**
     * On M and above, where runtime permissions apply, all six permissions are checked before the
     * overlay step. Below M, the app goes straight to the next screen. The overlay popup appears
     * only before the intro is done.
     */
    private fun checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The explanation popup leads into requestContactPermission, which asks for just one
            // missing permission per round.
            if (!allPermissionsGranted()) {
                showPermissionPopupOne()
            } else {
                if (!Settings.canDrawOverlays(this)) {
                    if (!prefs.isIntroDone())
                        showDrawPermissionPopup()
                    else {
                        nextScreen()
                    }
                } else {
                    nextScreen()
                }
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(this)) {
                if (!prefs.isIntroDone())
                    showDrawPermissionPopup()
                else {
                    nextScreen()
                }
            } else {
                nextScreen()
            }
        } else {
            nextScreen()
        }

    }

    /**
     * Returns false at the first of the six permissions that is not granted; the order changes
     * only how many checks run, not the result.
     */
    private fun allPermissionsGranted(): Boolean {
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_CONTACTS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_CALL_LOG
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
        return if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_PHONE_STATE
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            false
        } else true
    }

    private fun showDrawPermissionPopup() {
        // requestContactPermission calls this without looking at the intro flag, so this guard
        // sends a user whose intro is done back through checkPermissions, which then goes to
        // nextScreen.
        if (prefs.isIntroDone()) {
            checkPermissions()
            return
        }

        val view = LayoutInflater.from(this).inflate(R.layout.dialog_drawover_apps, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val alertDialog = builder.create()
        // Cancel calls prefs.setUnknownCall(false) and moves on without the overlay permission.
        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            alertDialog.dismiss()
            prefs.setUnknownCall(false)
            nextScreen()
        }
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            // Opens the overlay settings page for this package; the result comes back to
            // onActivityResult under request code 1500.
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:$packageName")
            )
            startActivityForResult(intent, 1500)
            alertDialog.dismiss()
        }
        alertDialog.show()
    }

    private fun showPermissionPopupOne() {
        // The flag is set after the first permission result, so the popup is shown once and later
        // rounds go straight to the request.
        if (IS_FROM_PERMISSION_RESULTS) {
            requestContactPermission()
            return
        }
        val view = LayoutInflater.from(this).inflate(R.layout.popup_contacts, null)
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        val alertDialog = builder.create()
        view.findViewById<Button>(R.id.btn_okay).setOnClickListener {
            alertDialog.dismiss()
            requestContactPermission()
        }
        alertDialog.show()
    }

    /**
     * Asks for the first missing permission in this order: READ_CONTACTS, WRITE_CONTACTS,
     * READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, READ_CALL_LOG, READ_PHONE_STATE. For example,
     * with both contact permissions granted and storage read missing, only READ_EXTERNAL_STORAGE
     * is requested; its grant re-enters checkPermissions, and the next round asks for
     * WRITE_EXTERNAL_STORAGE.
     */
    private fun requestContactPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)
            != PackageManager.PERMISSION_GRANTED
        ) {
            ActivityCompat.requestPermissions(
                this, arrayOf(Manifest.permission.READ_CONTACTS),
                RQ_PRMS_READ_CONTACT
            )
        } else {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CONTACTS)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    this, arrayOf(Manifest.permission.WRITE_CONTACTS),
                    RQ_PRMS_READ_CONTACT
                )
            } else {
                if (ContextCompat.checkSelfPermission(
                        this,
                        Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                    != PackageManager.PERMISSION_GRANTED
                ) {
                    ActivityCompat.requestPermissions(
                        this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                        RQ_PRMS_READ_CONTACT
                    )
                } else {
                    if (ContextCompat.checkSelfPermission(
                            this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                        != PackageManager.PERMISSION_GRANTED
                    ) {
                        ActivityCompat.requestPermissions(
                            this, arrayOf(
                                Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE
                            ),
                            RQ_PRMS_READ_CONTACT
                        )
                    } else {
                        if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_CALL_LOG
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this, arrayOf(Manifest.permission.READ_CALL_LOG),
                                RQ_PRMS_READ_CONTACT
                            )
                        } else if (ContextCompat.checkSelfPermission(
                                this,
                                Manifest.permission.READ_PHONE_STATE
                            )
                            != PackageManager.PERMISSION_GRANTED
                        ) {
                            ActivityCompat.requestPermissions(
                                this, arrayOf(Manifest.permission.READ_PHONE_STATE),
                                RQ_PRMS_READ_CONTACT
                            )
                        } else {
                            // This branch is reached only when all six permissions are granted;
                            // the overlay step follows, and showDrawPermissionPopup makes the
                            // intro check itself.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!Settings.canDrawOverlays(this)) {
                                    showDrawPermissionPopup()
                                } else {
                                    nextScreen()
                                }
                            } else {
                                nextScreen()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Waits 3000 ms on the splash and then opens Main or Intro depending on isIntroDone. finish()
     * takes the splash off the back stack. A splash destroyed before then opens nothing.
     */
    fun nextScreen() {
        // The runnable reads prefs when it runs, so the intro flag is checked 3000 ms after the
        // call, not when the call is made.
        handler.postDelayed({
            if (prefs.isIntroDone()) {
                MainActivity.start(this)
            } else {
                ActivityIntro.start(this)
            }
            finish()
        }, 3000)
    }

    override fun onDestroy() {
        // A null token removes every pending callback and message on this handler, including a
        // posted nextScreen runnable.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // An empty grantResults, which Android delivers when the request is interrupted,
            // passes the any check below and simply re-runs checkPermissions.
            RQ_PRMS_READ_CONTACT -> {
                // A refused permission ends the chain and closes the splash; asking it again would
                // loop without end.
                if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) {
                    finish()
                    return
                }
                // Set before re-checking, so the next missing permission is requested without the
                // popup.
                IS_FROM_PERMISSION_RESULTS = true
                checkPermissions()
            }

        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // 1500 is the overlay settings request; resultCode is ignored because checkPermissions
            // reads canDrawOverlays itself. If the overlay is still missing and the intro is not
            // done, the dialog is shown again.
            1500 -> {
                IS_FROM_PERMISSION_RESULTS = true
                checkPermissions()
            }
        }
    }
}
