/*
 * Finds contacts in the shared MainActivity.contactList whose non-empty names match ignoring case,
 * and shows them as groups, each under a heading row. init turns the list into flat DNModal rows
 * for DNAdapter. When a group's merge is requested, an interstitial ad is shown first, and the
 * merge dialog opens only after it closes. The dialog collects a first and last name and gathers
 * the group's distinct numbers and emails. mergeContact runs the merge off the main thread,
 * removes the merged entries from the shared list and rebuilds the rows, and isActionPerformed
 * decides the result code returned on back.
 */
package com.cyrevio.duplicate.name

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import com.lansato.ContactExt
import com.lansato.ContactMergeModal
import com.lansato.CustomProgressDialog
import com.lansato.Ext.Companion.llm
import com.cyrevio.AppConfig
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.showBannerAds
import kotlinx.android.synthetic.main.activity_duplicate_contact_list.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DuplicateNameActivity : BaseActivity() {

    /**
     * Becomes true after a successful merge; onBackPressed turns it into RESULT_OK so the caller
     * can tell the contact list changed.
     */
    var isActionPerformed: Boolean = false
    private val progress = CustomProgressDialog()
    lateinit var adapter: DNAdapter

    companion object {

        /**
         * The context is cast to Activity to call startActivityForResult, so passing any other
         * Context throws ClassCastException.
         */
        fun start(context: Context) {
            val intent = Intent(context, DuplicateNameActivity::class.java)
            (context as Activity).startActivityForResult(intent, com.cyrevio.contactlist.ContactListActivity.getCONTACT_LIST_ACTIVITY_REQUEST_CODE())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duplicate_contact_list)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tv_title.text = getString(R.string.home_similar_names)

        layout_ads_content.showBannerAds(this)
        loadIntAds()

        init()
    }


    private fun init() {
        // Scans the whole list once per contact, so the cost grows with the square of the list
        // size. A contact is kept only when at least two contacts, itself included, share its
        // non-empty name ignoring case; sorting by the lowercased name puts each group next to
        // each other.
        val sameList =
            MainActivity.contactList.filter { cntModal ->
                val namesakes =
                    MainActivity.contactList.filter { cntModal1 ->
                        cntModal1.contactName.toString().isNotEmpty() && cntModal1.contactName.equals(cntModal.contactName, true)
                    }
                return@filter namesakes.size > 1
            }.sortedBy { it.contactName.toString().lowercase() }

        val list = arrayListOf<DNModal>()
        // mainPos is the index of the current group's heading row, and tempItemPos tracks
        // list.size as rows are added.
        var mainPos = 0
        var tempItemPos = 0

        var strName = ""
        val combinationListId = arrayListOf<String>()

        // Each name gets a heading row followed by its contacts; the heading collects the ids of those contacts
        sameList.forEach { contact ->
            if (!strName.equals(contact.contactName.toString(), true)) {
                // A non-zero tempItemPos means an earlier group exists, so its collected ids go to
                // its heading before the new group starts. Example: Ann, ann, Bob, Bob gives a
                // heading at 0, rows 1 and 2, a heading at 3 and rows 4 and 5; heading 0 gets the
                // ids of Ann and ann.
                if (tempItemPos != 0) {
                    list[mainPos].combinationId.addAll(combinationListId)
                    combinationListId.clear()
                }

                strName = contact.contactName.toString()
                mainPos = tempItemPos
                list.add(DNModal(contact.contactName.toString(), true, "", ""))
                list.add(DNModal(contact.contactName.toString(), false, contact.contactNumberList.toString(), contact.contactId.toString()))
                tempItemPos += 2
            } else {
                list.add(DNModal(contact.contactName.toString(), false, contact.contactNumberList.toString(), contact.contactId.toString()))
                tempItemPos += 1
            }
            combinationListId.add(contact.contactId.toString())
        }

        // Flushes the last group's ids into its heading; when no names repeat, both list.size and
        // mainPos are 0, so nothing is written.
        if (list.size > mainPos) {
            list[mainPos].combinationId.addAll(combinationListId)
        }
        combinationListId.clear()

        recycler_view.llm(this)
        // The adapter's merge request first shows an interstitial ad; the merge dialog opens only
        // from the ad-closed callback.
        adapter = DNAdapter(this, list, object : DNAdapter.OnNameMergeListener {
            override fun onNameMerge(position: Int, modal: DNModal) {
                showIntAds(object : OnIntAdsClosedListener {
                    override fun onIntAdsClosed() {
                        onNameMergeContact(modal)
                    }
                }, false)
            }
        })
        recycler_view.adapter = adapter

    }

    fun onNameMergeContact(modal: DNModal) {
        val mContext = this@DuplicateNameActivity
        val builder = AlertDialog.Builder(mContext)
        val view = LayoutInflater.from(mContext).inflate(R.layout.dialog_merge, null)
        builder.setView(view)

        // Prefills the names by splitting the heading title on spaces, so "Mary Ann Lee" gives
        // first name "Mary" and last name "Ann", and "Lee" is not used.
        val strArr = modal.title.split(" ")
        view.findViewById<AppCompatEditText>(R.id.et_fname).setText(strArr[0])
        if (strArr.size >= 2) {
            view.findViewById<AppCompatEditText>(R.id.et_lname).setText(strArr[1])
        }

        builder.setCancelable(false)
        val alert = builder.create()
        alert.setOnShowListener(DialogInterface.OnShowListener {
            val negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
            negative.setTextColor(ContextCompat.getColor(this@DuplicateNameActivity,R.color.colorAccent))
            val positive = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            positive.setTextColor(ContextCompat.getColor(this@DuplicateNameActivity,R.color.colorAccent))
        })

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            alert.dismiss()
        }
        view.findViewById<Button>(R.id.btn_merge).setOnClickListener {

            val fName = view.findViewById<AppCompatEditText>(R.id.et_fname).text.toString()
            val lName = view.findViewById<AppCompatEditText>(R.id.et_lname).text.toString()
            // Both names must be non-empty before anything is merged; otherwise a toast explains
            // which one is missing and the dialog stays open.
            if (fName.isEmpty()) {
                Toast.makeText(applicationContext, R.string.merge_popup_msg_efnm, Toast.LENGTH_LONG).show()
            } else if (lName.isEmpty()) {
                Toast.makeText(applicationContext, R.string.merge_popup_msg_elnm, Toast.LENGTH_LONG).show()
            } else {

                val mergeNumberList = arrayListOf<String>()
                val mergeEmailList = arrayListOf<String>()
                val tempRemoveIndex = arrayListOf<Int>()
                // Each id of the group is looked up in the shared list; ids that are not found are
                // skipped. The indexes that are found are kept so the entries can be removed only
                // after the merge succeeds.
                modal.combinationId.forEach { tmpId ->
                    val removeIndex = MainActivity.contactList.indexOfFirst { cntModal -> cntModal.contactId == tmpId }
                    if (removeIndex != -1) {
                        tempRemoveIndex.add(removeIndex)
                        val tmpModal = MainActivity.contactList[removeIndex]
                        // A number is added only when PhoneNumberUtils.compare matches none of the
                        // numbers already collected, so the same number written in different
                        // formats is kept once.
                        tmpModal.contactNumberList.forEach { tmpNumber ->
                            mergeNumberList.filter {
                                PhoneNumberUtils.compare(tmpNumber, it)
                            }.apply {
                                AppConfig.log("TOTAL NUMBER FOUND: $size")
                                if (isEmpty()) {
                                    mergeNumberList.add(tmpNumber)
                                }
                            }
                        }

                        // Emails are added without checking for duplicates.
                        if (tmpModal.email.toString().isNotEmpty()) {
                            mergeEmailList.add(tmpModal.email.toString())
                        }
                    }
                }

                val contactModal = ContactMergeModal("", fName, lName, mergeNumberList, "", mergeEmailList)
                alert.dismiss()
                showProgress()
                CoroutineScope(Dispatchers.Main).launch {
                    mergeContact(contactModal, modal.combinationId, tempRemoveIndex)
                }
            }
        }
        alert.show()
    }

    /**
     * Runs ContactExt.mergeContact on the Default dispatcher and returns its Boolean as the
     * success flag.
     */
    suspend fun mergeContactResults(newContactModal: ContactMergeModal, combinationId: List<String>): Boolean {
        return withContext(Dispatchers.Default) {
            ContactExt().mergeContact(this@DuplicateNameActivity, newContactModal, combinationId)
        }
    }

    /**
     * The removeIndex values were taken from the shared list when Merge was tapped. If the merge
     * fails, the list is left untouched.
     */
    suspend fun mergeContact(newContactModal: ContactMergeModal, combinationId: List<String>, removeIndex: List<Int>) {
        val merged = mergeContactResults(newContactModal, combinationId)

        hideProgress()
        if (!merged) {
            Toast.makeText(applicationContext, R.string.merge_popup_msg_failed, Toast.LENGTH_LONG).show()
            return
        }
        // Remove from the highest index down so earlier removals don't shift the later indices
        removeIndex.sortedDescending().forEach { index ->
            if (MainActivity.contactList.size > index) MainActivity.contactList.removeAt(index)
        }

        isActionPerformed = true

        // Rebuilds the groups from the shortened shared list and sets a new adapter, so the merged
        // group disappears from the screen.
        init()
        Toast.makeText(applicationContext, R.string.merge_popup_msg_success, Toast.LENGTH_LONG).show()
    }

    fun showProgress() {
        progress.show(this, getString(R.string.please_wait), "")
    }

    private fun hideProgress() {
        progress.dialog.dismiss()
    }

    override
    /**
     * Sets the result on an empty Intent before finishing, for the startActivityForResult call in
     * start.
     */
    fun onBackPressed() {
        val intent = Intent()
        if (isActionPerformed) {
            setResult(Activity.RESULT_OK, intent)
        } else {
            setResult(Activity.RESULT_CANCELED, intent)
        }
        finish()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    /**
     * Heading rows have isHeading true, an empty phoneNo and id, and the group's contact ids in
     * combinationId. Contact rows keep combinationId empty, and their phoneNo holds the toString
     * of the contact's number list.
     */
    data class DNModal @JvmOverloads constructor(
        var title: String,
        var isHeading: Boolean,
        var phoneNo: String,
        var id: String,
        var combinationId: MutableList<String> = arrayListOf()
    )
}
