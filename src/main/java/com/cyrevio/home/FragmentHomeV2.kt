/*
 * Drives the home screen of contact clean-up categories. It inflates a menu layout, computes
 * per-category counts off the main thread from MainActivity's shared contact list, and shows them
 * as badges while hiding each row's loading animation. There are two independent update paths:
 * contact-based counts wait for MainActivity.isContactLoaded, and email-based counts wait for
 * MainActivity.isEmailLoaded. Each path copies the shared list into contactList, counts on
 * Dispatchers.Default, then changes views back on Dispatchers.Main. Both paths run when the view
 * is created and again after any activity result, which first resets badges and loading
 * animations.
 */
package com.cyrevio.home

import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.lansato.ContactModal
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.contactlist.ContactListActivity
import com.cyrevio.duplicate.contact.DuplicateContactActivity
import com.cyrevio.duplicate.contact.DuplicateContactActivity.ContactNo
import com.cyrevio.duplicate.emails.DuplicateEmailActivity
import com.cyrevio.duplicate.name.DuplicateNameActivity
import com.cyrevio.duplicate.phone.DuplicatePhoneActivity
import com.cyrevio.filters.recent.RecentlyAddedActivity
import com.cyrevio.unnecessary.noname.NoNameActivity
import com.cyrevio.unnecessary.nophone.NoPhoneActivity
import com.cyrevio.unnecessary.nophoneemail.NoPhoneNoEmailActivity

import kotlinx.android.synthetic.main.fragment_home_v2.view.*
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Must be hosted by MainActivity, because onResume and the click handlers cast activity to it; any
 * other host throws ClassCastException there.
 */
class FragmentHomeV2 : Fragment() {

    companion object {
        fun newInstance(): FragmentHomeV2 {
            return FragmentHomeV2()
        }
    }

    private lateinit var rootView: View
    /**
     * Snapshot of MainActivity.contactList, taken by each update path just before it counts, and
     * read on a background thread by getResults and getResultCL. It starts empty, so counting
     * before any update sees no contacts.
     */
    private var contactList: List<ContactModal> = ArrayList()

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitles(R.string.app_name)
    }

    /**
     * Launches updateEmailUI on the main dispatcher and returns at once; the counting inside
     * switches to Dispatchers.Default and resumes on the main thread for the view changes.
     */
    fun updateEmailUIBackground() {
        CoroutineScope(Dispatchers.Main).launch {
            updateEmailUI()
        }
    }

    /**
     * Counts handed from getResults to updateEmailUI: contacts with neither phone nor email, and
     * email values shared by more than one contact.
     */
    data class EmailDataResult(
        val totalNoPhoneNoEmail: Int,
        val totalDuplicateEmails: Int
    )

    suspend fun getResults(): EmailDataResult {
        return withContext(Dispatchers.Default) {
            // A contact counts only if both fields stringify to empty; toString on a null yields
            // "null", so a null number or email keeps the contact out of this count.
            val emptyFilter = contactList.filter { p ->
                p.contactNumber.toString().isEmpty() && p.email.toString().isEmpty()
            }.size

            // Counts distinct email values held by two or more contacts, skipping the empty value.
            // For example, emails a, a, b, "", "" give groups a=2, b=1, ""=2, so the result is 1.
            val duplicateEmails =
                contactList.groupingBy { it.email }.eachCount().filter { m ->
                    m.key.toString().isNotEmpty() && m.value > 1
                }.size

            EmailDataResult(emptyFilter, duplicateEmails)
        }
    }

    suspend fun updateEmailUI() {
        // Until emails are loaded this returns without touching any view, so the email loading
        // animations stay visible.
        if (!MainActivity.isEmailLoaded) {
            return
        }

        // Refreshes the snapshot before getResults reads it on the background thread.
        contactList = MainActivity.contactList
        val emailResult = getResults()

        //hide loading animations
        rootView.gif_de.visibility = View.GONE
        rootView.gif_npe.visibility = View.GONE

        // A zero count hides the badge rather than showing 0; the same rule applies to every badge
        // below.
        if (emailResult.totalDuplicateEmails == 0) {
            rootView.tv_badge_duplicate_email.visibility = View.GONE
        } else {
            rootView.tv_badge_duplicate_email.visibility = View.VISIBLE
            rootView.tv_badge_duplicate_email.text = emailResult.totalDuplicateEmails.toString()
        }

        if (emailResult.totalNoPhoneNoEmail == 0) {
            rootView.tv_badge_unn_phone_email.visibility = View.GONE
        } else {
            rootView.tv_badge_unn_phone_email.visibility = View.VISIBLE
            rootView.tv_badge_unn_phone_email.text = emailResult.totalNoPhoneNoEmail.toString()
        }
    }


    /**
     * Counts handed from getResultCL to updateUIContactLoaded. The total-contacts badge is not
     * among them because it uses contactList.size directly.
     */
    data class ContactLoadModal(
        val totalNoPhone: Int,
        val totalDuplicateContacts: Int,
        val totalDuplicatePhones: Int,
        val totalDuplicateNames: Int,
        val totalNoName: Int
    )

    /**
     * Being a data class, two keys are equal only when both the name and the phone strings match.
     */
    data class DuplicateContactKey(var name: String, var phone: String)

    /**
     * Converts name and number with toString, so a null field becomes "null" instead of failing.
     */
    fun ContactModal.toDuplicateContactKey(): DuplicateContactKey {
        return DuplicateContactKey(
            this.contactName.toString(),
            this.contactNumber.toString()
        )
    }

    /**
     * Same pattern as updateEmailUIBackground: the launch returns at once and the badge updates
     * run later on the main thread.
     */
    fun updateUIContactLoadedBackground() {
        CoroutineScope(Dispatchers.Main).launch {
            updateUIContactLoaded()
        }
    }

    suspend fun getResultCL(): ContactLoadModal {
        return withContext(Dispatchers.Default) {
            // The !! throws NullPointerException if any contact's contactNumber is null, so every
            // contact reaching this list must have a non-null number.
            val noPhoneFilter = contactList.filter { p -> p.contactNumber!!.isEmpty() }.size
            // Flattens every number of every contact into its own ContactNo. The running intCnt is
            // passed for both trailing index arguments, so both start equal. Contact A with two
            // numbers and B with one get indices 0 and 1 for A and 2 for B.
            val contactNoList = ArrayList<ContactNo>()
            var intCnt = 0
            MainActivity.contactList.forEach { contact ->
                contact.contactNumberList.forEach { num ->
                    contactNoList.add(
                        ContactNo(
                            contact.contactId.toString(),
                            contact.contactName.toString(),
                            num, intCnt, intCnt
                        )
                    )
                    intCnt++
                }
            }
            // Both helpers compare each entry with every other, so the work grows with the square
            // of the number count. getTotalDuplicatePhones rewrites sameIndex on these shared
            // entries, a field getTotalDuplicateContacts never reads.
            val totalDuplicateContacts = getTotalDuplicateContacts(contactNoList)
            val totalDuplicatePhones = getTotalDuplicatePhones(contactNoList)
            // Counts names carried by two or more contacts, skipping the empty name.
            val totalDuplicateNames =
                contactList.groupingBy { it.contactName }.eachCount().filter { m ->
                    m.key.toString().isNotEmpty() && m.value > 1
                }.size

            // Counts contacts whose name contains their own non-empty number. Name "12345" with
            // number "12345" counts; an empty number never does.
            val totalNoName =
                contactList.filter { p -> p.contactName.toString().contains(p.contactNumber.toString()) }.filter { p1 -> p1.contactNumber.toString().isNotEmpty() }.size

            ContactLoadModal(
                noPhoneFilter,
                totalDuplicateContacts,
                totalDuplicatePhones,
                totalDuplicateNames,
                totalNoName
            )
        }
    }

    suspend fun updateUIContactLoaded() {
        // Until contacts are loaded this returns early, and the contact loading animations stay
        // visible.
        if (!MainActivity.isContactLoaded) {
            return
        }

        // getResultCL reads both this snapshot and MainActivity.contactList directly; they are the
        // same list only because of this assignment.
        contactList = MainActivity.contactList

        //get result
        val result = getResultCL()
        val noPhoneFilter = result.totalNoPhone
        val totalDuplicateContacts = result.totalDuplicateContacts
        val totalDuplicatePhones = result.totalDuplicatePhones
        val totalDuplicateNames = result.totalDuplicateNames
        val totalNoName = result.totalNoName

        //Set UI
        rootView.gif_all_contact.visibility = View.GONE
        rootView.gif_dc.visibility = View.GONE
        rootView.gif_dp.visibility = View.GONE
        rootView.gif_dn.visibility = View.GONE
        rootView.gif_np.visibility = View.GONE

        // The total badge shows the snapshot size itself, with no background counting.
        if (contactList.size == 0)
            rootView.tv_badge_all_contact.visibility = View.GONE
        else {
            rootView.tv_badge_all_contact.visibility = View.VISIBLE
            rootView.tv_badge_all_contact.text = contactList.size.toString()
        }

        if (totalDuplicateContacts == 0)
            rootView.tv_badge_duplicate_contact.visibility = View.GONE
        else {
            rootView.tv_badge_duplicate_contact.visibility = View.VISIBLE
            rootView.tv_badge_duplicate_contact.text = totalDuplicateContacts.toString()
        }

        if (totalDuplicatePhones == 0)
            rootView.tv_badge_duplicate_phone.visibility = View.GONE
        else {
            rootView.tv_badge_duplicate_phone.visibility = View.VISIBLE
            rootView.tv_badge_duplicate_phone.text = totalDuplicatePhones.toString()
        }

        if (totalDuplicateNames == 0)
            rootView.tv_badge_duplicate_names.visibility = View.GONE
        else {
            rootView.tv_badge_duplicate_names.visibility = View.VISIBLE
            rootView.tv_badge_duplicate_names.text = totalDuplicateNames.toString()
        }

        if (noPhoneFilter == 0)
            rootView.tv_badge_unn_phone.visibility = View.GONE
        else {
            rootView.tv_badge_unn_phone.visibility = View.VISIBLE
            rootView.tv_badge_unn_phone.text = noPhoneFilter.toString()
        }

        if (totalNoName == 0)
            rootView.tv_badge_unn_name.visibility = View.GONE
        else {
            rootView.tv_badge_unn_name.visibility = View.VISIBLE
            rootView.tv_badge_unn_name.text = totalNoName.toString()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // rootView must be assigned before the updates are launched, because they dereference it and
        // the field is lateinit.
        rootView = inflater.inflate(
            R.layout.fragment_home_v2,
            container, false
        )
        // Both launches are queued on the main dispatcher, so their view updates run only after
        // onCreateView has returned the view.
        updateUIContactLoadedBackground()
        updateEmailUIBackground()

        // Each gated row works the same way. Nothing happens until the MainActivity load flag is
        // set. showIntAds gets a listener that starts the target screen when the ad closes, and if
        // showIntAds returns false the screen starts at once instead.
        rootView.rl_menu_all_contacts.setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                ContactListActivity.start(it)
                            }
                        })) {
                        ContactListActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_duplicate_contact.setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                DuplicateContactActivity.start(it)
                            }
                        })) {
                        DuplicateContactActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_duplicate_phone.setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                DuplicatePhoneActivity.start(it)
                            }
                        })) {
                        DuplicatePhoneActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_duplicate_name.setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                DuplicateNameActivity.start(it)
                            }
                        })) {
                        DuplicateNameActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_duplicate_email.setOnClickListener {
            // Unlike the other gated rows, this one waits for MainActivity.isEmailLoaded.
            if (MainActivity.isEmailLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                DuplicateEmailActivity.start(it)
                            }
                        })) {
                        DuplicateEmailActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_no_name.setOnClickListener {
            // Opens without a load check or an ad, whenever the fragment is attached to an
            // activity.
            if (activity != null) {
                NoNameActivity.start(activity!!)
            }
        }
        rootView.rl_menu_no_phone.setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                NoPhoneActivity.start(it)
                            }
                        })) {
                        NoPhoneActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_no_phone_no_email.setOnClickListener {
            // Waits for contact loading, although this row's badge count comes from updateEmailUI.
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                NoPhoneNoEmailActivity.start(it)
                            }
                        })) {
                        NoPhoneNoEmailActivity.start(it)
                    }
                }
            }
        }
        rootView.rl_menu_recent.setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    if (!(activity as MainActivity).showIntAds(object : OnIntAdsClosedListener {
                            override fun onIntAdsClosed() {
                                RecentlyAddedActivity.start(it)
                            }
                        })) {
                        RecentlyAddedActivity.start(it)
                    }
                }
            }
        }
        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Puts the screen back into its loading state after any returned activity, whatever the
        // request or result code. The updates launched at the end hide the animations again once
        // their counts are ready.
        rootView.tv_badge_all_contact.visibility = View.GONE
        rootView.tv_badge_duplicate_contact.visibility = View.GONE
        rootView.tv_badge_duplicate_phone.visibility = View.GONE
        rootView.tv_badge_duplicate_email.visibility = View.GONE
        rootView.tv_badge_duplicate_names.visibility = View.GONE
        rootView.tv_badge_unn_phone.visibility = View.GONE
        rootView.tv_badge_unn_phone_email.visibility = View.GONE

        //animation
        rootView.gif_all_contact.visibility = View.VISIBLE
        rootView.gif_dc.visibility = View.VISIBLE
        rootView.gif_dp.visibility = View.VISIBLE
        rootView.gif_dn.visibility = View.VISIBLE
        rootView.gif_np.visibility = View.VISIBLE
        rootView.gif_de.visibility = View.VISIBLE
        rootView.gif_npe.visibility = View.VISIBLE

        // If a load flag is still false, that update returns early and its animations stay
        // visible.
        updateUIContactLoadedBackground()
        updateEmailUIBackground()
    }

    /**
     * Counts names shared by different contacts whose numbers match. An entry t1 matches t2 when
     * they come from different contacts, their names are equal ignoring case, their numbers agree
     * under PhoneNumberUtils.compare, and t2's name does not contain t1's number. Each match adds
     * a copy of t1 to matchedEntries, once per matching partner.
     */
    fun getTotalDuplicateContacts(list: List<ContactNo>): Int {
        val matchedEntries = ArrayList<ContactNo>()
        val finalList = ArrayList<ContactNo>()
        list.forEachIndexed { index, t1 ->
            val sameList = ArrayList<ContactNo>()
            run {
                list.forEach { t2 ->
                    var isSame = false
                    if (t2.id != t1.id) {
                        if (!t2.name.contains(t1.number) && (t2.name.equals(
                                t1.name,
                                true
                            ) && PhoneNumberUtils.compare(t2.number, t1.number))
                        ) {
                            isSame = true
                            matchedEntries.add(ContactNo(t1.id, t1.name, t1.number, -1, -1))
                        }
                    }
                    if (isSame) {
                        sameList.add(t2)
                    }
                }
            }
            if (sameList.size > 1)
                finalList.add(t1)
        }
        // Merges the matches of each contact id into one entry, then groups those entries by exact
        // name and returns the group count. If contacts A and B are both named Ann with number
        // 123, each adds one entry, giving two ids that share the name Ann, so the result is 1.
        return matchedEntries.groupBy { it.id }.map {
            var phone = ""
            var name = ""
            it.value.forEach { m ->
                name = m.name
                phone += "${m.number},"
            }
            // dropLast(1) strips the trailing comma the loop leaves, so numbers 123 and 456 become
            // "123,456".
            ContactNo(it.key, name, phone.dropLast(1), -1, -1)
        }.groupBy { it.name }.size
    }

    /**
     * Counts groups of entries from different contacts whose numbers agree under
     * PhoneNumberUtils.compare, checked in both argument orders.
     */
    fun getTotalDuplicatePhones(list: List<ContactNo>): Int {
        val matchedList = ArrayList<ContactNo>()
        list.forEach { t1 ->
            val sameList = ArrayList<ContactNo>()
            run {
                list.forEachIndexed { j, t2 ->
                    var isSame = false
                    if (t1.id != t2.id) {
                        if (PhoneNumberUtils.compare(t1.number, t2.number) || PhoneNumberUtils.compare(t2.number, t1.number)) {
                            isSame = true
                        }
                    }
                    if (isSame) {
                            sameList.add(t2)
                    }
                }
            }
            val countT = sameList.toMutableList()
            // An entry with matches opens a group only if no earlier group already holds it. It
            // keeps its own sameIndex, which equals its unique because both came from the same
            // counter, and each match's sameIndex is overwritten with that value. This mutates the
            // ContactNo objects in the caller's list.
            if (countT.size != 0) {
                val duplicateContactNo =
                    matchedList.filter { it1 -> it1.unique == t1.unique }
                if (duplicateContactNo.isEmpty()) {
                    matchedList.add(t1)
                    for (item in countT) {
                        item.sameIndex = t1.unique
                        matchedList.add(item)
                    }
                }
            }
        }
        // Suppose entries 0 (A, 123), 1 (B, 123) and 2 (C, 456). Entry 0 finds 1, so entries 0 and
        // 1 enter with sameIndex 0. Entry 1 is already held and is skipped, and entry 2 finds
        // nothing. That leaves one group, so the result is 1.
        return matchedList.groupBy { it.sameIndex.toString() }.size
    }
}
