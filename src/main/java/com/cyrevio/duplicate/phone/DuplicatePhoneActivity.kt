/*
 * Finds contacts that share a phone number and lets the user merge each group into one contact.
 * onCreate sets up the toolbar and ads, then calls init, which shows a progress dialog and runs
 * showDuplicates. getResults builds a flat list of header and row items on a background dispatcher
 * from the shared MainActivity.contactList, and the adapter shows that list. A merge tap shows an
 * interstitial, then a name dialog; confirming merges through ContactExt, removes the merged
 * entries from the shared list and calls init again to rebuild the list. Back navigation reports
 * RESULT_OK to the caller only after a successful merge.
 */
package com.cyrevio.duplicate.phone

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils.compare
import android.view.LayoutInflater
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.lansato.ContactExt
import com.lansato.ContactMergeModal
import com.lansato.CustomProgressDialog
import com.lansato.Ext
import com.cyrevio.AppConfig
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.showBannerAds
import com.cyrevio.contactlist.ContactListActivity
import com.cyrevio.duplicate.contact.DuplicateContactActivity
import com.cyrevio.duplicate.contact.DuplicateContactModal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DuplicatePhoneActivity : BaseActivity() {

    /**
     * One dialog instance is reused for every show and hide cycle, including the one started after
     * each merge.
     */
    private val progress = CustomProgressDialog()
    /**
     * Set only after a successful merge; onBackPressed turns it into the result code.
     */
    var isActionPerformed = false

    companion object {

        /**
         * The context is cast to Activity, so a non-Activity context throws ClassCastException.
         * The request code ties the returned result to ContactListActivity's handling.
         */
        fun start(context: Context) {
            (context as Activity).startActivityForResult(
                Intent(
                    context,
                    DuplicatePhoneActivity::class.java
                ), ContactListActivity.getCONTACT_LIST_ACTIVITY_REQUEST_CODE()
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duplicate_contact_list)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val title = findViewById<TextView>(R.id.tv_title)
        title.text = getString(R.string.home_duplicate_phones)

        findViewById<android.widget.LinearLayout>(R.id.layout_ads_content).showBannerAds(this)
        loadIntAds()

        // Runs after the content view is set, because showDuplicates looks up the RecyclerView.
        init()
    }

    /**
     * Called from onCreate and again after every successful merge. showDuplicates dismisses the
     * progress dialog once the adapter is attached.
     */
    private fun init() {
        showProgress()
        CoroutineScope(Dispatchers.Main).launch {
            showDuplicates()
        }
    }

    fun showProgress() {
        progress.show(this, getString(R.string.please_wait), "")
    }

    /**
     * Assumes showProgress ran first, so that the dialog exists.
     */
    private fun hideProgress() {
        progress.dialog.dismiss()
    }

    /**
     * Flattens contacts into one entry per number, pairs entries whose numbers match across
     * different contact ids, then emits one header followed by its rows for each group.
     */
    suspend fun getResults(): MutableList<DuplicateContactModal> = withContext(Dispatchers.Default) {

        val contactInfoArray = ArrayList<DuplicateContactActivity.ContactNo>()
        var count = 0
        for (contact in MainActivity.contactList) {
            for (no in contact.contactNumberList) {
                // The unique field and sameIndex both start as the running count, so every entry
                // begins in a group of its own.
                contactInfoArray.add(
                    DuplicateContactActivity.ContactNo(
                        "${contact.contactId}",
                        "${contact.contactName}",
                        no,
                        count,
                        count
                    )
                )
                count++
            }
        }

        val result = ArrayList<DuplicateContactActivity.ContactNo>()
        // All pairs are compared, so the cost grows with the square of the number of entries. The
        // id check keeps a contact's own numbers from matching each other. compare runs in both
        // directions so a match in either order counts.
        for (first in contactInfoArray) {
            val dupArray = ArrayList<DuplicateContactActivity.ContactNo>()
            for (second in contactInfoArray) {
                if (first.id != second.id && (compare(first.number, second.number) || compare(
                        second.number,
                        first.number
                    ))
                ) {
                    dupArray.add(second)
                }
            }
            if (dupArray.isEmpty())
                continue

            // Skips a first entry that is already in result, typically because an earlier entry
            // added it as a duplicate. Example: A-X has unique 0 and B-X has unique 1. A-X adds
            // itself and B-X, which gets sameIndex 0. B-X is then skipped, because unique 1 is
            // already in result.
            val similarArray = result.filter { it.unique == first.unique }
            if (similarArray.isEmpty()) {
                result.add(first)
                dupArray.forEach {
                    it.sameIndex = first.unique
                    result.add(it)
                }
            }
        }

        val output = result.toList()
        AppConfig.log(output.toString())
        AppConfig.log("FINAL COUNT: " + output.size)

        // groupBy keeps keys in order of first appearance, so groups stay in discovery order and
        // each group's items stay together.
        val grouped = output.groupBy { it.sameIndex }
        val tempOutput = ArrayList<DuplicateContactActivity.ContactNo>()
        for ((key, sameItems) in grouped) {
            sameItems.forEach {
                tempOutput.add(
                    DuplicateContactActivity.ContactNo(
                        it.id,
                        it.name,
                        it.number,
                        it.unique,
                        it.sameIndex
                    )
                )
            }
        }

        // Each group starts with a header item that collects the ids of all contacts in the group
        var lastIndex = -1
        var firstIndex = 0
        var rowCount = 0
        val tempOutputData = ArrayList<DuplicateContactModal>()
        val tempCombinationId = ArrayList<String>()
        tempOutput.forEach {
            // On a new sameIndex, the ids collected so far belong to the previous header. They are
            // flushed into it before the new header is appended. The rowCount != 0 check skips the
            // flush for the first group, which has no earlier header.
            if (lastIndex != it.sameIndex) {
                lastIndex = it.sameIndex
                if (rowCount != 0) {
                    tempOutputData[firstIndex].combinationId.addAll(tempCombinationId)
                    tempCombinationId.clear()
                }

                // rowCount tracks tempOutputData.size, so firstIndex is the position of the header
                // just added.
                firstIndex = rowCount
                rowCount++
                tempOutputData.add(DuplicateContactModal(true, it.id, it.number, it.name))

            }
            // Every entry is also added as a row after its group's header. Its id is collected for
            // the header's combinationId.
            tempOutputData.add(DuplicateContactModal(false, it.id, it.name, it.number))
            tempCombinationId.add(it.id)
            rowCount++
        }
        // Flushes the ids of the last group, which the loop never flushes. When there is no input,
        // size and firstIndex are both 0, so nothing is added. For the A/B example the output is a
        // header and then rows A and B, and the header's combinationId is "1","2".
        if (tempOutputData.size > firstIndex) {
            tempOutputData[firstIndex].combinationId.addAll(tempCombinationId)
        }
        tempCombinationId.clear()

        AppConfig.log("Final Result: $tempOutputData")

        return@withContext tempOutputData
    }

    /**
     * getResults does its work on Dispatchers.Default. The adapter and RecyclerView updates that
     * follow it run on the Main dispatcher of the launching coroutine.
     */
    suspend fun showDuplicates() {

        val result = getResults()

        val context = this
        Ext.llm(findViewById(R.id.recycler_view), context)

        val adapter = DuplicatePhoneAdapter(context, result, object : DuplicatePhoneAdapter.OnPhoneMergeListener{
            override fun onMerge(position: Int, modal: DuplicateContactModal) {
                // The merge dialog opens only after the interstitial closes. It receives the same
                // result list that backs the adapter.
                showIntAds(object :OnIntAdsClosedListener{
                    override fun onIntAdsClosed() {
                        onMergeContactsDialog(modal, result)
                    }
                }, false)
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        hideProgress()
    }

    /**
     * modal is the header item. Its combinationId lists the contact ids to merge.
     */
    fun onMergeContactsDialog(modal: DuplicateContactModal, result: List<DuplicateContactModal>) {
        val alertDialog = AlertDialog.Builder(this@DuplicatePhoneActivity)
        val view = LayoutInflater.from(this@DuplicatePhoneActivity).inflate(R.layout.dialog_merge, null)
        alertDialog.setView(view)

        // Only the first two space-separated words are used. A single word fills only the
        // first-name field.
        val name = modal.phone.split(" ")
        view.findViewById<AppCompatEditText>(R.id.et_fname).setText(name[0])
        if (name.size >= 2) {
            view.findViewById<AppCompatEditText>(R.id.et_lname).setText(name[1])
        }

        alertDialog.setCancelable(false)
        val alert = alertDialog.create()
        alert.setOnShowListener {
            alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                ContextCompat.getColor(
                    this@DuplicatePhoneActivity,
                    R.color.colorAccent
                )
            )
            alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                ContextCompat.getColor(
                    this@DuplicatePhoneActivity,
                    R.color.colorAccent
                )
            )
        }

        view.findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            alert.dismiss()
        }

        // Both name fields must be non-empty before a merge starts. Each empty field shows its own
        // toast and keeps the dialog open.
        view.findViewById<Button>(R.id.btn_merge).setOnClickListener {
            val fname = "${view.findViewById<AppCompatEditText>(R.id.et_fname).text}"
            val lname = "${view.findViewById<AppCompatEditText>(R.id.et_lname).text}"
            if (fname.isEmpty()) {
                Toast.makeText(
                    applicationContext,
                    R.string.merge_popup_msg_efnm,
                    Toast.LENGTH_LONG
                ).show()
            } else if (lname.isEmpty()) {
                Toast.makeText(
                    applicationContext,
                    R.string.merge_popup_msg_elnm,
                    Toast.LENGTH_LONG
                ).show()
            } else {
                val numbers = ArrayList<String>()
                val emails = ArrayList<String>()
                val indexes = ArrayList<Int>()
                val outerIndexes = ArrayList<Int>()
                // Ids that are not found in the shared list are skipped. Found positions are kept
                // so the merged contacts can be removed after success.
                modal.combinationId.forEach {
                    val index = MainActivity.contactList.indexOfFirst { i -> i.contactId == it }
                    val outerIndex = result.indexOfFirst { data -> data.id == it }
                    if (outerIndex != -1) {
                        outerIndexes.add(outerIndex)
                    }
                    if (index != -1) {
                        indexes.add(index)
                        val temp = MainActivity.contactList[index]
                        temp.contactNumberList.forEach { no ->
                            if (numbers.none { existingNo -> compare(no, existingNo) }) {
                                numbers.add(no)
                            }
                        }
                        // Wrapping in a string turns a null email into "null", which is still
                        // added.
                        if ("${temp.email}" != "") {
                            emails.add("${temp.email}")
                        }
                    }
                }

                val newContactModal = ContactMergeModal(
                    "",
                    fname,
                    lname,
                    numbers,
                    "",
                    emails
                )
                // The dialog closes before the progress dialog opens. The merge then runs in a new
                // coroutine on Main.
                alert.dismiss()
                showProgress()
                CoroutineScope(Dispatchers.Main).launch {
                    mergeContact(newContactModal, modal.combinationId, indexes, outerIndexes)
                }
            }
        }
        alert.show()
    }

    suspend fun mergeContactResults(newContactModal: ContactMergeModal, combinationId: List<String>) =
        withContext(Dispatchers.Default) {

            // Returns ContactExt's result, which mergeContact treats as a Boolean success flag.
            ContactExt().mergeContact(this@DuplicatePhoneActivity, newContactModal, combinationId)
        }

    suspend fun mergeContact(
        newContactModal: ContactMergeModal,
        combinationId: List<String>,
        removeIndex: List<Int>,
        removeAdapterIndex: List<Int>,
    ) {
        // The progress dialog is hidden whether the merge succeeds or fails. After a failure the
        // shared list stays as it was.
        val merged = mergeContactResults(newContactModal, combinationId)

        hideProgress()
        if (!merged) {
            Toast.makeText(applicationContext, R.string.merge_popup_msg_failed, Toast.LENGTH_LONG).show()
            return
        }
        // Remove from the highest index down so the remaining indexes stay valid
        removeIndex.distinct().sortedDescending().forEach {
            // Skips positions that are no longer within the list's current size.
            if (MainActivity.contactList.size > it) {
                MainActivity.contactList.removeAt(it)
            }
        }

        // init recomputes the duplicate groups from the reduced shared list and replaces the
        // adapter.
        isActionPerformed = true
        init()

        Toast.makeText(
            applicationContext,
            R.string.merge_popup_msg_success,
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * The result intent carries no extras. Only the result code tells the caller whether anything
     * was merged.
     */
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
        // onBackPressed already sets the result and finishes the activity.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
