/*
 * Lists the contacts from the shared MainActivity.contactList whose number is empty and lets the
 * user select and delete them. Selection state lives in NPAdapter; both the toolbar's select-all
 * checkbox and single row taps decide whether the delete menu item is visible. Deleting first
 * shows an interstitial ad, then a confirmation dialog; on success the contacts are removed
 * through ContactExt, from the shared list and from the adapter. The result code sent back on exit
 * tells the caller whether any deletion took place.
 */
package com.cyrevio.unnecessary.nophone

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.lansato.ContactExt
import com.lansato.ContactModal
import com.lansato.Ext.Companion.llm
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.contactlist.ContactListAdapter
import com.cyrevio.showBannerAds
import com.cyrevio.unnecessary.noname.NNContact

class NoPhoneActivity : BaseActivity(),
    ContactListAdapter.OnContactSelectListener {

    /**
     * Mirrors the select-all checkbox and is only updated by that checkbox's listener.
     */
    var isAllSelected: Boolean = false

    /**
     * Set only after a successful delete; onBackPressed turns it into RESULT_OK, otherwise
     * RESULT_CANCELED.
     */
    var isActionPerformed = false
    /**
     * Assigned in onCreateOptionsMenu; reading it before the menu exists throws
     * UninitializedPropertyAccessException.
     */
    lateinit var chk_select_all: AppCompatCheckBox

    private lateinit var adapter: NPAdapter
    /**
     * Also set in onCreateOptionsMenu, and deleteShow depends on it.
     */
    lateinit var menu: Menu

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_no_name)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = getString(R.string.title_no_phone)


        //Show banner Ads
        val layout_ads = findViewById<LinearLayout>(R.id.layout_ads_content)
        layout_ads.showBannerAds(this)
        loadIntAds()


        // The loop works on a local copy rather than on the shared list itself.
        val listContact = arrayListOf<ContactModal>()
        listContact.addAll(MainActivity.contactList)

        val noNumberContacts = mutableListOf<ContactModal>()

        for (contact in listContact) {
            // The !! throws if a number is null; only contacts with an empty number string are
            // kept.
            if (contact.contactNumber!!.isEmpty())
                noNumberContacts.add(contact)
        }

        val listContactName = mutableListOf<NNContact>()
        for (contact in noNumberContacts) {
            // Ids are stored as strings because they are later passed to deleteContacts and
            // matched against contactList ids converted the same way.
            listContactName.add(NNContact(contact.contactId.toString(), contact.contactName.toString()))
        }

        findViewById<RecyclerView>(R.id.recycler_view).llm(this)
        // Passing the activity as the listener makes onContactSelected run on every row tap.
        adapter = NPAdapter(this, listContactName, this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
    }

    override fun onBackPressed() {
        val intent = Intent()
        if (isActionPerformed) {
            setResult(RESULT_OK, intent)
        } else {
            setResult(RESULT_CANCELED, intent)
        }
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        // onBackPressed has already set the result and finished the activity before super runs.
        return super.onSupportNavigateUp()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.contact_selection, menu)
        this.menu = menu!!

        // The delete item starts hidden until something is selected.
        deleteShow(false)

        val mi_select = this.menu.findItem(R.id.nav_select)

        chk_select_all = mi_select.actionView as AppCompatCheckBox
        // Fires on user taps and also when code changes isChecked, so deletePopup's reset clears
        // every row flag through here.
        chk_select_all.setOnCheckedChangeListener { _, isChecked ->
            this.isAllSelected = isChecked
            adapter.setSelectionAll(isAllSelected)

            deleteShow(isAllSelected)
        }

        return true
    }

    fun deleteShow(isShow: Boolean) {
        val mi_delete = this.menu.findItem(R.id.nav_delete)
        mi_delete.isVisible = isShow
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            // The dialog appears only once the ad's close callback runs; false is passed to
            // showIntAds unchanged.
            R.id.nav_delete -> showIntAds(object : OnIntAdsClosedListener {
                override fun onIntAdsClosed() {
                    deletePopup()
                }
            }, false)
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun deletePopup() {


        val builder = AlertDialog.Builder(this)
        builder.setMessage(R.string.msg_delete_contact)
            .setCancelable(false)
            .setPositiveButton(R.string.dialog_yes, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, id: Int) {
                    // Ids and indices are both read before anything is removed, since
                    // removeFromList changes the positions.
                    val listID = adapter.getSelectedContactId()
                    val listIDIndex = adapter.getSelectedContactIdIndex()

                    // Lists are only updated on a true return; on false the selection stays and an
                    // error toast is shown.
                    if (ContactExt().deleteContacts(this@NoPhoneActivity, listID)) {

                        // Indices refer to the filtered list, so match the shared list by contact id
                        MainActivity.contactList.removeAll { listID.contains(it.contactId.toString()) }
                        adapter.removeFromList(listIDIndex)
                        // The listener only fires on a change, so if select-all was already
                        // unchecked nothing resets through it, which is why deleteShow(false)
                        // follows explicitly.
                        chk_select_all.isChecked = false
                        deleteShow(false)
                        this@NoPhoneActivity.isActionPerformed = true

                        Toast.makeText(
                            this@NoPhoneActivity.applicationContext, R.string.msg_delete_contact_deleted,
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Toast.makeText(
                            this@NoPhoneActivity.applicationContext, R.string.msg_delete_contact_error_delete,
                            Toast.LENGTH_LONG
                        ).show()
                    }
                }
            })
            .setNegativeButton(R.string.dialog_cancel, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, id: Int) {
                    dialog?.cancel()
                }
            })

        val alert = builder.create()
        // The colours are set in onShow because the dialog's buttons exist only once it is shown.
        alert.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(dialog: DialogInterface?) {
                val button = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                button.setTextColor(ContextCompat.getColor(this@NoPhoneActivity, R.color.colorAccent))

                val button1 = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                button1.setTextColor(ContextCompat.getColor(this@NoPhoneActivity, R.color.colorAccent))
            }
        })
        alert.show()
    }

    override fun onContactSelected(position: Int, isChecked: Boolean) {
        // The whole list is checked rather than the passed flag, so unchecking one row keeps
        // delete visible while others stay checked.
        if(adapter.isAnySelected()){
            deleteShow(true)
        }else{
            deleteShow(false)
        }
    }

    companion object {

        /**
         * The context is cast to Activity, so a non-Activity context throws ClassCastException;
         * the result returns under ContactListActivity's request code.
         */
        @JvmStatic
        fun start(context: Context) {
            (context as android.app.Activity).startActivityForResult(Intent(context, NoPhoneActivity::class.java), com.cyrevio.contactlist.ContactListActivity.getCONTACT_LIST_ACTIVITY_REQUEST_CODE())
        }
    }
}
