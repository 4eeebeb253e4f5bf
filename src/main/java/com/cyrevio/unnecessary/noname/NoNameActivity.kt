/*
 * Lists contacts whose name contains their own number and lets the user check some or all of them.
 * After a confirm dialog it deletes the checked ones. The rows are filtered from
 * MainActivity.contactList in onCreate and become NNContact items that NNAdapter shares. Row
 * clicks come back through onContactSelected, which toggles the delete menu item. A successful
 * delete sets isActionPerformed, and that flag chooses the result code returned on back.
 */
package com.cyrevio.unnecessary.noname

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.core.content.ContextCompat

import com.lansato.ContactExt
import com.lansato.ContactModal
import com.lansato.Ext.Companion.llm
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.showBannerAds
import com.cyrevio.contactlist.ContactListActivity
import com.cyrevio.contactlist.ContactListAdapter

import kotlinx.android.synthetic.main.activity_no_name.*

class NoNameActivity : BaseActivity(), ContactListAdapter.OnContactSelectListener {

	companion object {
		@JvmStatic
		fun start(context: Context) {
			// The context must be an Activity, or the cast throws. The result comes back under
			// ContactListActivity's request code.
			val intent = Intent(context, NoNameActivity::class.java)
			(context as Activity).startActivityForResult(intent, ContactListActivity.getCONTACT_LIST_ACTIVITY_REQUEST_CODE())
		}
	}

	lateinit var adapter: NNAdapter
	lateinit var menu: Menu
	lateinit var chk_select_all: AppCompatCheckBox
	private var isAllSelected = false
	// This is set after any successful delete, and onBackPressed turns it into RESULT_OK.
	private var isActionPerformed = false

	fun isAllSelected(): Boolean {
		return isAllSelected
	}

	fun setAllSelected(allSelected: Boolean) {
		isAllSelected = allSelected
	}

	fun isActionPerformed(): Boolean {
		return isActionPerformed
	}

	fun setActionPerformed(actionPerformed: Boolean) {
		isActionPerformed = actionPerformed
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R.layout.activity_no_name)
		setSupportActionBar(toolbar)
		supportActionBar!!.setDisplayHomeAsUpEnabled(true)
		supportActionBar!!.setDisplayShowHomeEnabled(true)
		supportActionBar!!.setDisplayShowTitleEnabled(false)
		tv_title.text = getString(R.string.title_no_name)

		//Ad
		layout_ads_content.showBannerAds(this)
		loadIntAds()

		val allContacts: MutableList<ContactModal> = ArrayList()
		allContacts.addAll(
				MainActivity.contactList
		)

		// Keep contacts whose name contains their own number
		var namedByNumber: MutableList<ContactModal> = ArrayList()
		for (modal in allContacts) {
			// A name of Call 5551234 with number 5551234 is kept. The emptiness check stops
			// contacts with no number from matching every name.
			if (
					(modal.contactName.toString()
							.contains(modal.contactNumber.toString()))
					&&
					(
							modal.contactNumber.toString().isNotEmpty()
							)
			) {
				namedByNumber.add(modal)
			}
		}

		val list: MutableList<NNContact> = ArrayList()
		for (modal in namedByNumber) {
			val id = modal.contactId.toString()
			// Removes every square bracket, so text like [111, 222] becomes 111, 222.
			val phone = modal.contactNumberList.toString().replace("[", "").replace("]", "")
			list.add(NNContact(id, phone))
		}

		recycler_view.llm(this)
		// The adapter keeps this same list and removes rows from it in place.
		adapter = NNAdapter(this, list, this)
		recycler_view.adapter = adapter
	}

	override fun onCreateOptionsMenu(menu: Menu?): Boolean {
		// Inflate the menu; this adds items to the action bar if it is present.
		menuInflater.inflate(R.menu.contact_selection, menu)
		this.menu = menu!!
		// deleteShow needs menu to be set, so it can only run after the assignment above. The
		// delete item starts out hidden.
		deleteShow(false)

		val chk_select = this.menu.findItem(R.id.nav_select)
		chk_select_all = chk_select.actionView as AppCompatCheckBox
		// Toggling this box marks or clears every row, and it shows delete only while all rows are
		// checked.
		chk_select_all.setOnCheckedChangeListener { buttonView, isChecked ->
			setAllSelected(isChecked)
			adapter.setSelectionAll(isAllSelected())
			deleteShow(isAllSelected())
		}

		return true
	}

	fun deleteShow(show: Boolean) {
		val deleteNav = menu.findItem(R.id.nav_delete)
		deleteNav.isVisible = show
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		return when (item.itemId) {
			R.id.nav_delete -> {
				// The confirm dialog opens only from the callback passed to showIntAds.
				showIntAds(object : OnIntAdsClosedListener {
					override fun onIntAdsClosed() {
						deletePopup()
					}
				}, false)
				true
			}
			else -> super.onOptionsItemSelected(item)
		}
	}

	private fun deletePopup() {
		val dialogBuilder = AlertDialog.Builder(this)
		dialogBuilder.setMessage(R.string.msg_delete_contact)
				.setCancelable(false)
				.setPositiveButton(R.string.dialog_yes, object : DialogInterface.OnClickListener {
					override fun onClick(p0: DialogInterface?, p1: Int) {
						// Both lists are read before anything is removed, so the indices still
						// match the adapter's list.
						val selectedList = adapter.selectedContactId
						val selectedIndexList = adapter.selectedContactIdIndex

						val contactExt = ContactExt()
						val deleteContact = contactExt.deleteContacts(this@NoNameActivity, selectedList)
						if (deleteContact) {
							// The deleted ids are also dropped from the shared list, so it no
							// longer holds them.
							MainActivity.contactList.removeAll { modal -> selectedList.contains(modal.contactId.toString()) }
							adapter.removeFromList(selectedIndexList)
							// If the box was checked, this fires its listener, which clears the
							// remaining rows and hides delete.
							chk_select_all.isChecked = false
							deleteShow(false)
							setActionPerformed(true)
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
				})
				.setNegativeButton(R.string.dialog_cancel) { dialog, id ->
					dialog.cancel()
				}

		// create an alert dialog
		val alert = dialogBuilder.create()
		alert.setOnShowListener { dialog: DialogInterface? ->
			alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
			alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))
		}
		alert.show()
	}

	override fun onBackPressed() {
		val intent = Intent()
		// RESULT_OK tells the starting activity that at least one delete succeeded.
		if (isActionPerformed()) {
			setResult(Activity.RESULT_OK, intent)
		} else {
			setResult(Activity.RESULT_CANCELED, intent)
		}
		finish()
	}

	override fun onSupportNavigateUp(): Boolean {
		// onBackPressed sets the result and finishes before the default up handling runs.
		onBackPressed()
		return super.onSupportNavigateUp()
	}

	override fun onContactSelected(position: Int, isChecked: Boolean) {
		// The position is ignored and the whole list is rescanned, so delete stays visible while
		// any row is checked.
		if (adapter.isAnySelected) {
			deleteShow(true)
		} else {
			deleteShow(false)
		}
	}

}
