/*
 * Shows four menu entries for duplicate contacts, phones, names and e-mails, and puts a count
 * badge on each one, using the contact list held in MainActivity. When the view is created, and
 * again after any activity result, a main-thread coroutine checks MainActivity.isContactLoaded and
 * copies MainActivity.contactList. It then runs getResultCL on Dispatchers.Default, which builds
 * one ContactNo per phone number and passes that list to getTotalDuplicateContacts and
 * getTotalDuplicatePhones. Back on the main thread it hides the GIFs and shows a badge only when
 * its count is above zero. A menu tap needs loaded contacts, then opens its activity after an
 * interstitial closes or right away.
 */
package com.cyrevio.merge

import android.content.Intent
import android.os.Bundle
import android.telephony.PhoneNumberUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.lansato.ContactModal
import com.cyrevio.MainActivity
import com.cyrevio.OnIntAdsClosedListener
import com.cyrevio.R
import com.cyrevio.duplicate.contact.DuplicateContactActivity
import com.cyrevio.duplicate.contact.DuplicateContactActivity.ContactNo
import com.cyrevio.duplicate.emails.DuplicateEmailActivity
import com.cyrevio.duplicate.name.DuplicateNameActivity
import com.cyrevio.duplicate.phone.DuplicatePhoneActivity
import com.cyrevio.home.FragmentHomeV2.ContactLoadModal
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import pl.droidsonroids.gif.GifImageView

class FragmentMerge : Fragment() {

    private lateinit var rootView : View
    /**
     * Replaced with MainActivity.contactList each time updateUIContactLoaded gets past its load
     * check; until then it is empty, so counts over it are zero.
     */
    private var contactList: List<ContactModal> = ArrayList()

    companion object {
        fun newInstance(): FragmentMerge {
            return FragmentMerge()
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as MainActivity).setTitles(R.string.menu_merge_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(R.layout.fragment_merge, container, false)

        // If contacts are not loaded yet, this returns early and leaves the GIFs and badges as the
        // layout defines them.
        updateUIContactLoadedBackground()

        // Taps do nothing while MainActivity.isContactLoaded is false.
        rootView.findViewById<RelativeLayout>(R.id.rl_menu_duplicate_contact).setOnClickListener {
            if (MainActivity.isContactLoaded) {
                // `it` is the host activity, so a detached fragment, whose activity is null,
                // ignores the tap.
                activity?.let {
                    val activityMain = activity as MainActivity
                    // The activity is started either when the ad closes or right away if no ad was shown
                    val isShown=activityMain.showIntAds(object : OnIntAdsClosedListener {
                        override fun onIntAdsClosed() {
                            DuplicateContactActivity.start(it)
                        }
                    })
                    if (!isShown) {
                        DuplicateContactActivity.start(it)
                    }
                }
            }
        }

        // Same ad-then-start pattern as the duplicate contact entry, opening
        // DuplicatePhoneActivity.
        rootView.findViewById<RelativeLayout>(R.id.rl_menu_duplicate_phone).setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    val activityMain = activity as MainActivity
                    val isShown=activityMain.showIntAds(object : OnIntAdsClosedListener {
                        override fun onIntAdsClosed() {
                            DuplicatePhoneActivity.start(it)
                        }
                    })
                    if (!isShown) {
                        DuplicatePhoneActivity.start(it)
                    }
                }
            }
        }

        // Same pattern, opening DuplicateNameActivity.
        rootView.findViewById<RelativeLayout>(R.id.rl_menu_duplicate_name).setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    val activityMain = activity as MainActivity
                    val isShown=activityMain.showIntAds(object : OnIntAdsClosedListener {
                        override fun onIntAdsClosed() {
                            DuplicateNameActivity.start(it)
                        }
                    })
                    if (!isShown) {
                        DuplicateNameActivity.start(it)
                    }
                }
            }
        }

        // Same pattern, opening DuplicateEmailActivity.
        rootView.findViewById<RelativeLayout>(R.id.rl_menu_duplicate_email).setOnClickListener {
            if (MainActivity.isContactLoaded) {
                activity?.let {
                    val activityMain = activity as MainActivity
                    val isShown=activityMain.showIntAds(object : OnIntAdsClosedListener {
                        override fun onIntAdsClosed() {
                            DuplicateEmailActivity.start(it)
                        }
                    })
                    if (!isShown) {
                        DuplicateEmailActivity.start(it)
                    }
                }
            }
        }

        return rootView
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Badges are recomputed for every result, whatever requestCode or resultCode is.
        updateUIContactLoadedBackground()
    }

    fun updateUIContactLoadedBackground() {
        // A new scope is made on each call and is not tied to the fragment's lifecycle;
        // getResultCL switches to Default for the counting.
        CoroutineScope(Dispatchers.Main).launch {
            updateUIContactLoaded()
        }
    }

    suspend fun updateUIContactLoaded() {
        // Returning here keeps whatever badges were shown before.
        if (!MainActivity.isContactLoaded) return

        contactList = MainActivity.contactList

        // Suspends while counting runs off the main thread; the view lookups below run back on
        // Main.
        val resultCL = getResultCL()

        rootView.findViewById<GifImageView>(R.id.gif_dc).visibility=View.GONE
        rootView.findViewById<GifImageView>(R.id.gif_dp).visibility=View.GONE
        rootView.findViewById<GifImageView>(R.id.gif_dn).visibility=View.GONE
        rootView.findViewById<GifImageView>(R.id.gif_de).visibility=View.GONE

        // A zero count hides the badge; any other count is shown as its text.
        if (resultCL.totalDuplicateContacts==0) rootView.findViewById<TextView>(R.id.tv_badge_duplicate_contact).visibility=View.GONE else {
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_contact).visibility=View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_contact).text=resultCL.totalDuplicateContacts.toString()
        }

        if (resultCL.totalDuplicatePhones==0) rootView.findViewById<TextView>(R.id.tv_badge_duplicate_phone).visibility=View.GONE else {
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_phone).visibility=View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_phone).text=resultCL.totalDuplicatePhones.toString()
        }

        if (resultCL.totalDuplicateNames==0) rootView.findViewById<TextView>(R.id.tv_badge_duplicate_names).visibility=View.GONE else {
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_names).visibility=View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_names).text=resultCL.totalDuplicateNames.toString()
        }

        // Number of non-empty e-mail addresses shared by more than one contact
        val totalEmailAddress = contactList.groupingBy {
            it.email
        }.eachCount().filter {
            // For e-mails a, a, b, "", "" the counts are a=2, b=1, ""=2; the empty key is dropped,
            // so the badge shows 1.
            it.key.toString().isNotEmpty() && it.value > 1
        }.count()
        if (totalEmailAddress==0) rootView.findViewById<TextView>(R.id.tv_badge_duplicate_email).visibility=View.GONE else {
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_email).visibility=View.VISIBLE
            rootView.findViewById<TextView>(R.id.tv_badge_duplicate_email).text=totalEmailAddress.toString()
        }
    }

    /**
     * Computes the five totals that make up ContactLoadModal, in constructor order: missing
     * phones, duplicate contacts, duplicate phones, duplicate names and names containing numbers.
     */
    suspend fun getResultCL(): ContactLoadModal = withContext(Dispatchers.Default) {
        val missingPhoneRecords = contactList.filter {
            // Every contact must have a non-null contactNumber, or the !! throws a
            // NullPointerException.
            it.contactNumber!!.isEmpty()
        }.count()

        // One entry per phone number, with its running index as unique and same index
        val contactNoList = ArrayList<ContactNo>()
        var index = 0
        // Built from MainActivity.contactList directly rather than the contactList field.
        MainActivity.contactList.forEach { contactModal ->
            contactModal.contactNumberList.forEach {
                // unique and sameIndex both start as the running index; getTotalDuplicatePhones
                // later overwrites sameIndex on these same objects.
                contactNoList.add(ContactNo(contactModal.contactId.toString(), contactModal.contactName.toString(), it, index, index))
                index++
            }
        }
        val totalDuplicateContacts = getTotalDuplicateContacts(contactNoList)
        val totalDuplicatePhones = getTotalDuplicatePhones(contactNoList)

        val totalDuplicateNames = contactList.groupingBy {
            it.contactName
        }.eachCount().filter {
            // Names Ann, Ann, Bob give one duplicated name, so the total is 1.
            it.key.toString().isNotEmpty() && it.value > 1
        }.count()

        // Contacts whose name contains their own phone number
        val totalRecordSwitchedName = contactList.filter {
            // Name "Call 555" with number "555" counts; the isNotEmpty check is needed because
            // every string contains "".
            it.contactName.toString().contains(it.contactNumber.toString()) && it.contactNumber.toString().isNotEmpty()
        }.count()

        ContactLoadModal(missingPhoneRecords, totalDuplicateContacts, totalDuplicatePhones, totalDuplicateNames, totalRecordSwitchedName)
    }

    /**
     * Compares every entry against every entry, so cost grows with the square of the number count.
     */
    fun getTotalDuplicateContacts(list: List<ContactNo>): Int {
        val matchedEntries = ArrayList<ContactNo>()
        val newList = ArrayList<ContactNo>()
        list.forEach { oth ->
            val sameList = ArrayList<ContactNo>()
            list.forEach {
                var isFound = false
                // A match needs a different contact id, the same name ignoring case, and numbers
                // that PhoneNumberUtils.compare treats as equal. The other name must also not
                // contain this entry's number.
                if (it.id != oth.id && !it.name.contains(oth.number) && it.name.equals(oth.name, true) && PhoneNumberUtils.compare(it.number, oth.number)) {
                    isFound = true
                    // A copy of oth is added once per matching entry, so the same id can appear
                    // several times here.
                    matchedEntries.add(ContactNo(oth.id, oth.name, oth.number, -1, -1))
                }
                if (isFound) sameList.add(it)
            }
            if (sameList.size > 1) {
                newList.add(oth)
            }
        }
        // Merge the matches per contact id, then count the distinct names
        // Entries are merged per id and then grouped by name, so ids 1 and 2 both named "Ann" with
        // matching numbers give two ids but a count of 1.
        return matchedEntries.groupBy { it.id }.toList().map { map ->
            var name = ""
            var number = ""
            map.second.forEach {
                name = it.name
                number += it.number + ","
            }
            // Numbers are joined with commas and the trailing comma is dropped, but only the name
            // affects the returned count.
            ContactNo(map.first, name, number.dropLast(1), -1, -1)
        }.groupBy { newContacts ->
            newContacts.name
        }.size
    }

    /**
     * Counts groups of phone entries that share a number across different contact ids. Entries
     * 0(A,555), 1(B,555), 2(C,777) and 3(D,777) work like this: entry 0 adds 0 and 1 with
     * sameIndex 0, and entry 1 is skipped. Entry 2 adds 2 and 3 with sameIndex 2, and entry 3 is
     * skipped, giving 2.
     */
    fun getTotalDuplicatePhones(list: List<ContactNo>): Int {
        val matchedList = ArrayList<ContactNo>()
        list.forEach { current ->
            val findMatchedContact = list.filter {
                // compare is called in both argument orders, so a match in either direction
                // counts.
                current.id != it.id && (PhoneNumberUtils.compare(current.number, it.number) || PhoneNumberUtils.compare(it.number, current.number))
            }.toMutableList()
            if (findMatchedContact.isNotEmpty()) {
                val groupedAlready = matchedList.filter {
                    // An entry already added as some earlier entry's match is found here by its
                    // unique index and is not grouped again.
                    it.unique == current.unique
                }
                if (groupedAlready.isEmpty()) {
                    // Tag every matching number with the index of the first one of its group
                    matchedList.add(current)
                    findMatchedContact.forEach {
                        it.sameIndex = current.unique
                        matchedList.add(it)
                    }
                }
            }
        }
        // Each distinct sameIndex is one group, so the result is the number of groups and not the
        // number of entries.
        return matchedList.groupBy { contactNo ->
            contactNo.sameIndex.toString()
        }.size
    }
}
