/*
 * Finds contacts in the shared MainActivity.contactList that share an email address, ignoring
 * case, and shows them as groups, each a header row followed by one row per contact, so the user
 * can merge a group into a single contact. The flow is: onCreate sets up the toolbar and ads, then
 * init builds the rows. Tapping merge shows an interstitial ad, then a name dialog. The chosen
 * group's numbers and emails are merged off the main thread, its entries are removed from the
 * shared list, and init rebuilds the rows. isActionPerformed becomes the result code returned by
 * onBackPressed.
 */
package com.cyrevio.duplicate.emails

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
import androidx.core.content.ContextCompat
import com.lansato.ContactExt
import com.lansato.ContactMergeModal
import com.lansato.ContactModal
import com.lansato.CustomProgressDialog
import com.lansato.Ext.Companion.llm
import com.cyrevio.AppConfig
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.duplicate.name.DuplicateNameActivity
import com.cyrevio.showBannerAds
import kotlinx.android.synthetic.main.activity_duplicate_contact_list.*
import kotlinx.android.synthetic.main.dialog_merge.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DuplicateEmailActivity : BaseActivity() {

    private val progress = CustomProgressDialog()
    lateinit var adapter: DEAdapter
    /**
     * Set to true only after a merge succeeds, and never reset.
     */
    var isActionPerformed = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_duplicate_contact_list)

        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        tv_title.text = getString(R.string.home_duplicate_emails)

        layout_ads_content.showBannerAds(this)

        loadIntAds()

        init()
    }

    private fun init() {

        // This is a quadratic scan. A contact is kept when at least two entries with a non-empty
        // email match its email, ignoring case, and the contact itself counts as one of them. So a
        // contact whose email is empty never qualifies.
        val duplicateEmailList = ArrayList<ContactModal>()

        for (i in MainActivity.contactList) {
            var filterList = ArrayList<ContactModal>()
            for (j in MainActivity.contactList) {
                if (j.email.toString().isNotEmpty()) {
                    if (j.email.equals(i.email, true)) {
                        filterList.add(j)
                    }
                }
            }
            if (filterList.size > 1) {
                duplicateEmailList.add(i)
            }
        }

        // Sorting by lowercased email makes each group contiguous, so the loop below finds group
        // boundaries by comparing each email with the previous one.
        val sortedList = duplicateEmailList.sortedBy { it.email.toString().lowercase() }

        var groupEmail = ""
        // Position of the current group's header row, which collects the group's contact ids
        var headerIndex = 0
        // Counts the rows appended so far, so it always equals mainList.size; the header of a new
        // group lands at this index.
        var j = 0
        val mainList = ArrayList<DuplicateNameActivity.DNModal>()
        val combinationId = ArrayList<String>()
        // Example with sorted emails a@x (A), A@x (B), b@y (C): A starts a group with its header
        // at 0 and row A at 1. B matches ignoring case and becomes row 2. C flushes [A,B] into
        // header 0, then gets a header at 3 and a row at 4. The final flush gives header 3 the
        // list [C].
        for (i in sortedList) {

            if (!groupEmail.equals(i.email.toString(), true)) {

                // Skips the flush before the first group, when nothing has been collected yet.
                if (j != 0) {
                    mainList[headerIndex].combinationId.addAll(combinationId)
                    combinationId.clear()
                }

                groupEmail = i.email.toString()

                // The header row carries the email and the first contact's name.
                // onEmailMergeContacts later splits modal.phoneNo to prefill the dialog's name
                // fields.
                headerIndex = j
                j++
                mainList.add(DuplicateNameActivity.DNModal(i.email.toString(), true, i.contactName.toString(), ""))
                j++
                mainList.add(DuplicateNameActivity.DNModal(i.contactName.toString(), false, i.contactNumberList.toString(), i.contactId.toString()))
            } else {
                j++
                mainList.add(DuplicateNameActivity.DNModal(i.contactName.toString(), false, i.contactNumberList.toString(), i.contactId.toString()))
            }
            combinationId.add(i.contactId.toString())
        }
        // Flushes the last group's ids. With no duplicates, mainList is empty and 0 > 0 is false,
        // so nothing runs.
        if (mainList.size > headerIndex) {
            mainList[headerIndex].combinationId.addAll(combinationId)
            combinationId.clear()
        }

        AppConfig.log("mainList: $mainList")

        recycler_view.llm(this)
        // The merge dialog opens only once the interstitial is closed.
        adapter = DEAdapter(this, mainList, object : DEAdapter.OnEmailMergeListener {
            override fun onEmailMerge(position: Int, modal: DuplicateNameActivity.DNModal) {
                showIntAds(object : OnIntAdsClosedListener {
                    override fun onIntAdsClosed() {
                        onEmailMergeContacts(modal)
                    }
                }, false)
            }
        })
        recycler_view.adapter = adapter
    }

    fun onEmailMergeContacts(modal: DuplicateNameActivity.DNModal) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_merge, null)
        builder.setView(view)

        // Splits on single spaces, so "Ann Lee Smith" prefills "Ann" and "Lee", and "Smith" is
        // dropped. A single word leaves the last name blank.
        val name = modal.phoneNo.split(" ")
        view.et_fname.setText(name[0])
        if (name.size >= 2) {
            view.et_lname.setText(name[1])
        }

        builder.setCancelable(false)

        val alert = builder.create()

        alert.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface) {
                val negative = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                negative.setTextColor(ContextCompat.getColor(this@DuplicateEmailActivity, R.color.colorAccent))
                val positive = alert.getButton(AlertDialog.BUTTON_POSITIVE)
                positive.setTextColor(ContextCompat.getColor(this@DuplicateEmailActivity, R.color.colorAccent))
            }
        })

        var btnCancel = view.findViewById<Button>(R.id.btn_cancel)
        btnCancel.setOnClickListener {
            alert.dismiss()
        }

        var btnMerge = view.findViewById<Button>(R.id.btn_merge)
        btnMerge.setOnClickListener {

            var firstName = view.et_fname.text.toString()
            var lastName = view.et_lname.text.toString()

            // Both names are required, and the dialog stays open until both are given.
            if (firstName.isEmpty()) {
                Toast.makeText(applicationContext, R.string.merge_popup_msg_efnm, Toast.LENGTH_LONG).show()
            } else if (lastName.isEmpty()) {
                Toast.makeText(applicationContext, R.string.merge_popup_msg_elnm, Toast.LENGTH_LONG).show()
            } else {

                val contactNoList = ArrayList<String>()
                val emailList = ArrayList<String>()
                val removeIndex = ArrayList<Int>()
                // Each id is looked up by its first match in the shared list, and ids no longer
                // present are skipped. Numbers are deduplicated with PhoneNumberUtils.compare and
                // emails case-insensitively, keeping the first occurrence in order. removeIndex
                // records the positions to drop after a successful merge.
                modal.combinationId.forEach { contactId ->
                    val index = MainActivity.contactList.indexOfFirst { it.contactId == contactId }
                    if (index != -1) {
                        removeIndex.add(index)
                        val contactModal = MainActivity.contactList[index]

                        contactModal.contactNumberList.forEach { contactNo ->
                            if (contactNoList.none { PhoneNumberUtils.compare(contactNo, it) }) {
                                contactNoList.add(contactNo)
                            }
                        }
                        contactModal.email.toString().let { email ->
                            if (email.isNotEmpty() && emailList.none { email.equals(it, true) }) {
                                emailList.add(email)
                            }
                        }
                    }
                }
                val newContactModal = ContactMergeModal("", firstName, lastName, contactNoList, "", emailList)
                AppConfig.log("newContactModal: $newContactModal")
                alert.dismiss()
                showProgress()

                // Launched on Main so the toast and list rebuild that follow run on the UI thread;
                // mergeContactResults moves the merge itself to Dispatchers.Default.
                CoroutineScope(Dispatchers.Main).launch {
                    mergeContact(newContactModal, modal.combinationId, removeIndex)
                }
            }
        }

        alert.show()
    }

    /**
     * Runs ContactExt().mergeContact on the Default dispatcher and hands its Boolean back to the
     * calling coroutine.
     */
    suspend fun mergeContactResults(newContactModal: ContactMergeModal, combinationId: List<String>): Boolean {
        return withContext(Dispatchers.Default) {
            ContactExt().mergeContact(this@DuplicateEmailActivity, newContactModal, combinationId)
        }
    }

    suspend fun mergeContact(newContactModal: ContactMergeModal, combinationId: List<String>, removeIndex: List<Int>) {
        val merged = mergeContactResults(newContactModal, combinationId)
        // Progress is hidden on both outcomes. On failure the shared list and the current rows are
        // left as they were.
        hideProgress()
        if (!merged) {
            Toast.makeText(applicationContext, R.string.merge_popup_msg_failed, Toast.LENGTH_LONG).show()
            return
        }

        // Highest index first so earlier removals don't shift the remaining positions
        for (i in removeIndex.sortedDescending()) {
            if (MainActivity.contactList.size > i) {
                MainActivity.contactList.removeAt(i)
            }
        }
        isActionPerformed = true
        // Rebuilds the groups from the trimmed shared list and installs a new adapter, so the
        // merged group disappears.
        init()
        Toast.makeText(applicationContext, R.string.merge_popup_msg_success, Toast.LENGTH_LONG).show()
    }

    internal fun showProgress() {
        progress.show(this, getString(R.string.please_wait), "")
    }

    private fun hideProgress() {
        progress.dialog.dismiss()
    }

    /**
     * Returns RESULT_OK if any merge succeeded in this session, otherwise RESULT_CANCELED, with an
     * empty intent either way.
     */
    override fun onBackPressed() {
        val returnIntent = Intent()
        if (isActionPerformed) {
            setResult(Activity.RESULT_OK, returnIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, returnIntent)
        }
        finish()
    }

    /**
     * Up navigation goes through onBackPressed, so it sets the same result and finishes.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        /**
         * The context must be an Activity, because the cast throws otherwise. The request code
         * comes from ContactListActivity, so that screen receives the result.
         */
        fun start(context: Context) {
            val intent = Intent(context, DuplicateEmailActivity::class.java)
            (context as Activity).startActivityForResult(intent, com.cyrevio.contactlist.ContactListActivity.getCONTACT_LIST_ACTIVITY_REQUEST_CODE())
        }
    }


}
