/*
 * Finds contacts in MainActivity.contactList that share a name (ignoring case) and a phone number
 * with another contact, shows them grouped by name in a RecyclerView, and merges a chosen group
 * into one contact. onCreate calls init, which shows a progress dialog and launches showDuplicates
 * on the main thread. getResults does the matching on Dispatchers.Default and returns the rows for
 * DuplicateContactAdapter. When the adapter reports a merge, an interstitial ad runs first, then
 * onMergeContact's dialog collects names, numbers and emails. mergeContact runs ContactExt off the
 * main thread, removes the merged entries from the shared contactList and rebuilds the list
 * through init, and the activity's result reports whether any merge succeeded.
 */
package com.cyrevio.duplicate.contact

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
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
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DuplicateContactActivity : BaseActivity() {

    /**
     * One dialog instance is reused for every load and merge, and both showProgress and
     * hideProgress go through it.
     */
    private val progress = CustomProgressDialog()
    private lateinit var adapter: DuplicateContactAdapter

    /**
     * Set only after a successful merge; onBackPressed turns it into RESULT_OK instead of
     * RESULT_CANCELED.
     */
    var isActionPerformed = false

    companion object {
        /**
         * The context is cast to Activity so the screen can be started for a result, so passing a
         * non-Activity context throws ClassCastException.
         */
        fun start(context: Context) {
            val intent = Intent(context, DuplicateContactActivity::class.java)
            (context as Activity).startActivityForResult(intent, ContactListActivity.getCONTACT_LIST_ACTIVITY_REQUEST_CODE())
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_duplicate_contact_list)

        setSupportActionBar(findViewById(R.id.toolbar) as Toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        // The toolbar's own title is hidden, and the title text goes into tv_title instead.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_duplicate_contacts)

        (findViewById(R.id.layout_ads_content) as LinearLayout).showBannerAds(this)
        loadIntAds()

        init()
    }

    /**
     * Also called after each successful merge, so the list is rebuilt from the updated
     * contactList; the progress dialog is hidden only once showDuplicates has set the adapter.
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
     * Dismisses only when the dialog exists and is showing, so an extra call does nothing.
     */
    private fun hideProgress() {
        if (progress.dialog != null && progress.dialog.isShowing) {
            progress.dialog.dismiss()
        }
    }


    /**
     * A new adapter is built on each call, and the same list is passed to onMergeContact so that
     * rows can be found there by contact id.
     */
    suspend fun showDuplicates() {
        val list = getResults()
        Ext.llm(findViewById<RecyclerView>(R.id.recycler_view), this)
        adapter = DuplicateContactAdapter(this, list, object : OnMergeListener {
            override fun onMerge(position: Int, modal: DuplicateContactModal) {
                // The merge dialog opens only from the ad-closed callback, so the ad flow always
                // comes first.
                showIntAds(object : OnIntAdsClosedListener {
                    override fun onIntAdsClosed() {
                        onMergeContact(modal, list)
                    }
                }, false)
            }
        })
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        hideProgress()
    }


    fun onMergeContact(modal: DuplicateContactModal, result: List<DuplicateContactModal>) {
        val context = this
        val mBuilder = AlertDialog.Builder(context)
        val mView = LayoutInflater.from(context).inflate(R.layout.dialog_merge, null)
        mBuilder.setView(mView)

        // The name is split on single spaces: the first token fills the first-name field and the
        // second, if any, fills the last-name field, so 'Ann Marie Lee' prefills 'Ann' and 'Marie'
        // and drops 'Lee'.
        val name = modal.name.split(" ")
        (mView.findViewById(R.id.et_fname) as AppCompatEditText).setText(name[0])
        if (name.size >= 2) {
            (mView.findViewById(R.id.et_lname) as AppCompatEditText).setText(name[1])
        }

        // The dialog cannot be cancelled, so it closes only through btn_cancel or a valid merge
        // submission.
        mBuilder.setCancelable(false)

        val alert = mBuilder.create()
        alert.setOnShowListener(object : DialogInterface.OnShowListener {
            override fun onShow(di: DialogInterface?) {
                alert.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(
                        ContextCompat.getColor(this@DuplicateContactActivity, R.color.colorAccent))
                alert.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(
                        ContextCompat.getColor(this@DuplicateContactActivity, R.color.colorAccent))
            }
        })

        mView.findViewById<Button>(R.id.btn_cancel).setOnClickListener { alert.dismiss() }
        mView.findViewById<Button>(R.id.btn_merge).setOnClickListener {
            val firstName = "${mView.findViewById<AppCompatEditText>(R.id.et_fname).text}"
            val lastName = "${mView.findViewById<AppCompatEditText>(R.id.et_lname).text}"

            // Both names must be non-empty; each missing one shows its own toast and leaves the
            // dialog open.
            if (firstName.isEmpty()) {
                Toast.makeText(applicationContext, R.string.merge_popup_msg_efnm, Toast.LENGTH_LONG).show()
            } else if (lastName.isEmpty()) {
                Toast.makeText(applicationContext, R.string.merge_popup_msg_elnm, Toast.LENGTH_LONG).show()
            } else {
                val allContactNumber = ArrayList<String>()
                val allContactEmail = ArrayList<String>()
                val removeIndex = ArrayList<Int>()
                val removeAdapterIndex = ArrayList<Int>()
                modal.combinationId.forEach { id ->  //Here we get all Ids of selected/merged combinations
                    val indexInAllContactList = MainActivity.contactList.indexOfFirst { it.contactId == id }  //Index of Contact by ID from All Contact List
                    val indexInMergeList = result.indexOfFirst { it.id == id }  //Index of Contact by ID from Merged List

                    if (indexInMergeList != -1) {
                        removeAdapterIndex.add(indexInMergeList)
                    }
                    if (indexInAllContactList != -1) {
                        removeIndex.add(indexInAllContactList)
                        val contactObj = MainActivity.contactList[indexInAllContactList]
                        contactObj.contactNumberList.forEach {
                            // A number is kept only if PhoneNumberUtils.compare finds no equal
                            // number already kept, so the same number written in different formats
                            // across the group is added once.
                            val totalCountOnSameNumber = allContactNumber.filter { keptNumber -> PhoneNumberUtils.compare(it, keptNumber) }.size
                            AppConfig.log("TOTAL NUMBER FOUND: $totalCountOnSameNumber")
                            if (totalCountOnSameNumber == 0) {
                                allContactNumber.add(it)
                            }
                        }

                        // Blank emails are skipped, and non-blank ones are added without
                        // de-duplication.
                        if ("${contactObj.email}".isNotEmpty()) {
                            allContactEmail.add("${contactObj.email}")
                        }
                    }
                }
                val newContactModal = ContactMergeModal("", firstName, lastName, allContactNumber, "", allContactEmail)
                // The dialog is dismissed before the merge coroutine starts, which removes the
                // merge button while the merge is running.
                alert.dismiss()
                showProgress()
                CoroutineScope(Dispatchers.Main).launch {
                    mergeContact(newContactModal, modal.combinationId, removeIndex, removeAdapterIndex)
                }
            }
        }
        alert.show()
    }

    suspend fun mergeContactResults(newContactModal: ContactMergeModal, combinationId: List<String>): Boolean {
        // Runs ContactExt.mergeContact on Dispatchers.Default and hands its Boolean back to the
        // main-thread caller.
        return withContext(Dispatchers.Default) {
            val extObj = ContactExt()
            return@withContext extObj.mergeContact(this@DuplicateContactActivity, newContactModal, combinationId)
        }
    }

    suspend fun mergeContact(newContactModal: ContactMergeModal, combinationId: List<String>,
                             removeIndex: List<Int>, removeAdapterIndex: List<Int>) {
        // Suspends until the merge finishes; on false, the shared contact list is left untouched
        // and only the failure toast appears.
        val merged = mergeContactResults(newContactModal, combinationId)
        hideProgress()
        if (!merged) {
            Toast.makeText(applicationContext, R.string.merge_popup_msg_failed, Toast.LENGTH_LONG).show()
            return
        }
        // Remove from the highest index down so earlier removals don't shift later ones
        removeIndex.sortedDescending().forEach {
            MainActivity.contactList.removeAt(it)
        }
        // The flag and the reload come after the removal, so init finds duplicates in the reduced
        // MainActivity.contactList.
        isActionPerformed = true
        init()

        Toast.makeText(applicationContext, R.string.merge_popup_msg_success, Toast.LENGTH_LONG).show()
    }


    /**
     * Holds one phone number of one contact. unique and sameIndex start as the entry's position in
     * the flattened list, and later copies set them to the probing entry's position or -1.
     */
    data class ContactNo(var id: String, var name: String, var number: String, var unique: Int, var sameIndex: Int)


    suspend fun getResults(): MutableList<DuplicateContactModal> {
        return withContext(Dispatchers.Default) {
            val allContactsList = ArrayList<ContactNo>()  //One entry per contact number
            var allContactsCounter = 0  //All Contacts Counter
            MainActivity.contactList.forEach { contactMdl ->  //Store one entry per contact number in it
                contactMdl.contactNumberList.forEach { contactNo ->
                    allContactsList.add(ContactNo("${contactMdl.contactId}", "${contactMdl.contactName}", contactNo, allContactsCounter, allContactsCounter))
                    // The counter advances once per number, not once per contact, so a contact
                    // with two numbers takes two consecutive positions.
                    allContactsCounter++
                }
            }

            val duplicateContactNoList = ArrayList<ContactNo>()  //Duplicate Contact Numbers

            val duplicateContactCombos = ArrayList<ContactNo>()  //Duplicate Contact Combinations

            // Every entry is compared with every other entry, so this pass grows with the square
            // of the total count of phone numbers.
            allContactsList.forEach { contactObj ->
                val combos = ArrayList<ContactNo>()  //Duplicate Contact Combinations
                allContactsList
                        .filter { it.id != contactObj.id }
                        .filter {
                            // A match must have another contact id, the same name ignoring case,
                            // and a number PhoneNumberUtils.compare treats as equal, and its name
                            // must not contain the probing number.
                            !it.name.contains(contactObj.number) && it.name.equals(contactObj.name, true)
                                    && PhoneNumberUtils.compare(it.number, contactObj.number)
                        }
                        .forEach {
                            // The matched entry is recorded, not the probing one, once for each
                            // probing entry it matches, so one number can appear several times in
                            // a contact's group.
                            duplicateContactNoList.add(ContactNo(it.id, it.name, it.number, contactObj.unique, -1))

                            combos.add(it)  //Combos Added
                        }

                if (combos.size > 1) {  //For Duplicate Combos Add in List
                    duplicateContactCombos.add(contactObj)

                }
            }



            // Sorting by lowercase name before groupBy keeps the groups in name order, because
            // groupBy keeps keys in the order they first appear; each group holds every recorded
            // entry of one contact id.
            val allDuplicateContact = duplicateContactNoList
                    .toList()
                    .sortedBy { it.name.lowercase() }
                    .groupBy { it.id }
            val duplicateContactArr = ArrayList<ContactNo>()
            allDuplicateContact.forEach {
                var duplicateName = ""
                var duplicateNumber = ""
                // Each number is followed by a comma, and dropLast(1) removes the last one, so
                // '111' and '222' become '111,222'; the name kept is that of the last entry.
                it.value.forEach { contactNo ->
                    duplicateName = contactNo.name
                    duplicateNumber = duplicateNumber + "${contactNo.number}" + ","
                }

                duplicateContactArr.add(ContactNo(it.key, duplicateName, duplicateNumber.dropLast(1), -1, -1))
            }

            // finalResult holds one group row per distinct name, followed by one row per contact.
            // combinationHeader always equals finalResult.size, and subHeader indexes the current
            // group row that receives the ids gathered in combinationId.
            val finalResult = ArrayList<DuplicateContactModal>()
            var nameTemp = ""
            val combinationId = ArrayList<String>()
            var subHeader = 0
            var combinationHeader = 0

            duplicateContactArr.forEach {
                // A change of name (ignoring case) closes the previous group. For example, A(id
                // 1), A(id 2), B(id 3) gives rows [A group, 1, 2, B group, 3]: row 0 gets ids [1,
                // 2] when B arrives, and row 3 gets [3] after the loop.
                if (!nameTemp.equals(it.name, true)) {
                    nameTemp = it.name
                    // This is zero only before the first group row exists, when there is no group
                    // to close.
                    if (combinationHeader != 0) {
                        finalResult[subHeader].combinationId.addAll(combinationId)
                        combinationId.clear()
                    }
                    finalResult.add(DuplicateContactModal(true, "", it.name, ""))
                    finalResult.add(DuplicateContactModal(false, it.id, it.name, it.number))

                    subHeader = combinationHeader
                    combinationHeader += 2
                } else {
                    finalResult.add(DuplicateContactModal(false, it.id, it.name, it.number))
                    combinationHeader++
                }

                combinationId.add(it.id)
            }
            // The last group is never closed inside the loop, so its ids are attached here. The
            // size check skips this when no duplicates were found, because row 0 would not exist.
            if (finalResult.size > 0) {
                finalResult[subHeader].combinationId.addAll(combinationId)
                combinationId.clear()
            }
            AppConfig.log("Final Result: $finalResult")
            return@withContext finalResult
        }
    }

    /**
     * Finishes with RESULT_OK if any merge succeeded, so the caller can tell that the contact list
     * changed; otherwise it returns RESULT_CANCELED.
     */
    override fun onBackPressed() {
        val resultIntent = Intent()
        if (isActionPerformed) {
            setResult(Activity.RESULT_OK, resultIntent)
        } else {
            setResult(Activity.RESULT_CANCELED, resultIntent)
        }
        finish()
    }

    /**
     * Up navigation goes through onBackPressed, so the same result is set before the activity
     * finishes.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
