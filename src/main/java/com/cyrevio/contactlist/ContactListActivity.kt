/*
 * Lets the user pick contacts from MainActivity.contactList, either one by one or with a
 * select-all checkbox in the toolbar, and delete them from the device after an interstitial ad and
 * a confirmation dialog. Selection changes from the adapter arrive in onContactSelected, which
 * shows or hides the delete menu item. A confirmed delete removes the contacts through ContactExt,
 * then trims both MainActivity.contactList and the adapter's copy. The screen is launched for a
 * result by start, and on leaving it returns RESULT_OK only if a delete succeeded.
 */
package com.cyrevio.contactlist

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.lansato.ContactExt
import com.lansato.Ext
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.showBannerAds
import kotlinx.android.synthetic.main.activity_contact_list.*

class ContactListActivity : BaseActivity(), ContactListAdapter.OnContactSelectListener {
    companion object {

        /**
         * Read through getCONTACT_LIST_ACTIVITY_REQUEST_CODE so a caller can match the result to
         * this launch.
         */
        private var CONTACT_LIST_ACTIVITY_REQUEST_CODE = 500

        fun getCONTACT_LIST_ACTIVITY_REQUEST_CODE(): Int {
            return CONTACT_LIST_ACTIVITY_REQUEST_CODE
        }

        /**
         * context must be an Activity, or the cast throws ClassCastException.
         */
        fun start(context: Context) {
            (context as Activity).startActivityForResult(
                Intent(
                    context,
                    ContactListActivity::class.java
                ), getCONTACT_LIST_ACTIVITY_REQUEST_CODE()
            )
        }
    }

    // menu and chk_select_all are set in onCreateOptionsMenu, so deleteShow and deleteContact can
    // only run after the menu exists.
    lateinit var menu: Menu
    lateinit var chk_select_all: AppCompatCheckBox
    lateinit var adapter: ContactListAdapter
    var isAllSelected = false
    // Becomes true only after a successful delete and picks the result code in onBackPressed.
    var isActionPerformed = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contact_list)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // The title goes in tv_title because the action bar's own title is switched off above.
        tv_title.text = getString(R.string.title_contact_list)

        layout_ads_content.showBannerAds(this)
        loadIntAds()
        Ext.llm(recycler_view, this)

        // The adapter gets a copy of MainActivity.contactList; deleteContact removes from both.
        adapter = ContactListAdapter(applicationContext, MainActivity.contactList.toMutableList(), this)
        recycler_view.adapter = adapter


    }

    override fun onBackPressed() {

        // The intent carries no extras, so only the result code tells the caller anything.
        val resultIntent = Intent()
        if (isActionPerformed) {
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent)
        }
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation goes through onBackPressed so it sets the same result before finishing.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.contact_selection, menu)
        // Kept for deleteShow to toggle later; the delete item starts hidden until something is
        // selected.
        this.menu = menu!!
        deleteShow(false)
        val item = this.menu.findItem(R.id.nav_select)
        // The select-all checkbox is the nav_select item's action view from the menu resource.
        chk_select_all = item.actionView as AppCompatCheckBox

        // Checking marks every row in the adapter and shows the delete item; unchecking clears
        // them all and hides it.
        chk_select_all.setOnCheckedChangeListener { _, isSelected ->
            isAllSelected = isSelected
            adapter.setSelectionAll(isAllSelected)
            deleteShow(isAllSelected)
        }

        return true
    }

    // Needs menu to be set, so it must not run before onCreateOptionsMenu.
    fun deleteShow(isShow: Boolean) {
        val item = menu.findItem(R.id.nav_delete)
        item.isVisible = isShow

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.nav_delete -> {
                // The confirmation dialog is built from the ad-closed callback, so it appears only
                // after the interstitial is dismissed.
                showIntAds(object : OnIntAdsClosedListener {
                    override fun onIntAdsClosed() {
                        deleteContact()
                    }

                }, false)

                true
            }

            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun deleteContact() {

        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.msg_delete_contact)
            .setCancelable(false)
            .setPositiveButton(
                R.string.dialog_yes
            ) { _, _ ->
                val selectedContactIds = adapter.getSelectedContactId()
                // Ids and indices are both taken from the adapter's current selection before
                // anything is deleted.
                val selectedContactIndices = adapter.getSelectedContactIdIndex()
                // When deleteContacts returns false, neither list is changed and only an error
                // toast is shown.
                if (ContactExt().deleteContacts(this@ContactListActivity, selectedContactIds)) {


                    // For adapter indices 1 and 3, removal runs 3 then 1; in ascending order,
                    // removing 1 first would make the second removal hit what was at 4.
                    for (index in selectedContactIndices.sortedDescending()) {

                        // From the highest index down, so earlier removals don't shift later ones;
                        // indices that no longer fit the list are skipped rather than throwing.
                        if (MainActivity.contactList.size > index) {
                            MainActivity.contactList.removeAt(index)
                        }
                    }

                    // The same indices are applied to both lists, so MainActivity.contactList must
                    // still be in the adapter's order.
                    adapter.removeFromList(selectedContactIndices)
                    // Unchecking fires the select-all listener, which also clears every selection
                    // left in the adapter.
                    chk_select_all.isChecked = false
                    deleteShow(false)
                    isActionPerformed = true

                    Toast.makeText(
                        applicationContext,
                        R.string.msg_delete_contact_deleted,
                        Toast.LENGTH_LONG
                    ).show()
                } else {
                    Toast.makeText(
                        applicationContext,
                        R.string.msg_delete_contact_error_delete,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
            .setNegativeButton(
                R.string.dialog_cancel
            ) { dialog, _ -> dialog.cancel() }

        val alert = builder.create()
        // getButton only returns the buttons once the dialog is shown, so the colors are set in
        // the show listener.
        alert.setOnShowListener {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                .setTextColor(
                    ContextCompat.getColor(
                        this@ContactListActivity,
                        R.color.colorAccent
                    )
                )
            alert.getButton(AlertDialog.BUTTON_POSITIVE)
                .setTextColor(
                    ContextCompat.getColor(
                        this@ContactListActivity,
                        R.color.colorAccent
                    )
                )

        }
        alert.show()

    }

    // The delete item follows the adapter's whole selection, not only the row that just changed.
    override fun onContactSelected(position: Int, isChecked: Boolean) {
        if (adapter.isAnySelected()) {
            deleteShow(true)
        } else {
            deleteShow(false)
        }
    }
}
