/*
 * Reads the Android contacts provider on Anko background threads and hands results to caller
 * callbacks from Anko's onComplete once the query loop has finished. getAllContacts groups phone
 * rows by contact id and passes them through filterContactsFromMap for sorting; loadContacts and
 * loadOtherDetails then widen or enrich such a list. Writes go through batched
 * ContentProviderOperations: mergeContact runs deleteContacts before insertContacts. The
 * companion's two backup paths write one vCard 3.0 card per phone row, pull extra fields from
 * getDetails, and record started, total and per-row progress state in Prefs.
 */
package com.lansato

import android.content.ContentProviderOperation
import android.content.ContentResolver
import android.content.Context
import android.provider.ContactsContract
import android.provider.ContactsContract.RawContacts
import com.ammarptn.gdriverest.DriveServiceHelper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.i18n.phonenumbers.PhoneNumberUtil
import com.cyrevio.AppConfig.Companion.log
import com.cyrevio.AppController
import com.cyrevio.R
import org.jetbrains.anko.doAsyncResult
import org.jetbrains.anko.onComplete
import org.threeten.bp.LocalDateTime
import org.threeten.bp.format.DateTimeFormatter
import java.io.File
import java.util.Locale

/**
 * Holds no fields, so each call builds its own projection, collections and cursor.
 */
class ContactExt {
    /**
     * Queries the phone data table, which has one row per stored number, so a contact with three
     * numbers arrives as three rows and is folded into one ContactModal keyed by contact_id. If
     * activity is null there is no resolver, the query is skipped, and onCompleted receives an
     * empty list.
     */
    fun getAllContacts(activity: Context?, onCompleted: (List<ContactModal>) -> Unit) {
        // Taken on the calling thread, so the logged time includes any wait before the background
        // block starts.
        val startTime = System.currentTimeMillis()


        val projection = arrayOf(
            "contact_id",
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP,
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        // Keyed by the contact id string; the value is the modal built from the first row seen for
        // that id.
        val map = LinkedHashMap<String, ContactModal>()


        val contentResolver = activity?.contentResolver
        // The cursor loop runs in this background block; map is only handed on from onComplete,
        // after the loop has ended.
        doAsyncResult {
            if (contentResolver != null) {
                val selectionArgs = null
                val sortOrder = null
                val cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    selectionArgs,
                    sortOrder
                )
                cursor?.use {
                    it.run {
                        val contactIdIndex = cursor.getColumnIndex("contact_id")
                        val contactNameIndex =
                            cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                        val contactLastUpdatedTimeStampIndex =
                            cursor.getColumnIndex(ContactsContract.Contacts.CONTACT_LAST_UPDATED_TIMESTAMP)
                        val contactNumberIndex =
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

                        // Each iteration builds a fresh modal, but it is stored only when its id
                        // is new.
                        while (moveToNext()) {
                            val contactModal = ContactModal()
                            // Read as a long and turned into text, so id 42 becomes "42", the same
                            // form loadContacts reads from the _ID column.
                            val contactId = it.getLong(contactIdIndex).toString()
                            val lastUpdated = it.getLong(contactLastUpdatedTimeStampIndex)
                            val contactName = getString(contactNameIndex)
                            val contactNumberOri = getString(contactNumberIndex)
                            // Only spaces are removed: "+1 555 0100" becomes "+15550100", while
                            // dashes and brackets stay.
                            val contactNumber = contactNumberOri.replace(" ", "")

                            contactModal.contactId = contactId
                            contactModal.contactName = contactName
                            contactModal.contactNumber = contactNumber
                            contactModal.lastUpdated = lastUpdated
                            var formattedNumber = ""
                            // Numbers without a leading + are read against the device locale's
                            // country; nationalNumber drops the country code, so "+15551234567"
                            // gives "5551234567". Any parse failure leaves formattedNumber as "".
                            try {
                                val phoneUtil = PhoneNumberUtil.getInstance()
                                val parsedNumber =
                                    phoneUtil.parse(contactNumber, Locale.getDefault().country)
                                formattedNumber = parsedNumber.nationalNumber.toString()
                            } catch (e: Exception) {
                            }
                            contactModal.contactNumberFormated = formattedNumber
                            // Seeds the list with this row's number; for a new id this list
                            // becomes the stored one.
                            contactModal.contactNumberList =
                                arrayListOf<String>().apply { add(contactNumber) }


                            // For a repeated id the stored modal keeps its name and timestamp and
                            // only gains numbers not yet listed: rows (42,"5550100"),
                            // (42,"5550199"), (42,"5550100") leave one entry holding two numbers.
                            if (map[contactId] != null) {
                                val oldData = map[contactId]
                                val numbersList = oldData?.contactNumberList!!
                                if (!numbersList.contains(contactNumber)) {
                                    numbersList.add(contactNumber)
                                }
                                contactModal.contactNumberList = numbersList

                            } else {
                                map[contactId] = contactModal
                            }
                        }
                        close()

                    }

                }
            }

            onComplete {
                val elapsedTime = System.currentTimeMillis() - startTime
                log("Fetching Completed in $elapsedTime ms")
                // The map is turned into a sorted list only here, after every row has been read.
                onCompleted.invoke(filterContactsFromMap(map))
            }
        }
    }

    /**
     * Copies the values in map order, then sorts by contactName. sortBy is stable, so contacts
     * with equal names keep their first-seen order; with zero or one entry the list is returned as
     * copied.
     */
    internal fun filterContactsFromMap(contactMap: MutableMap<String, ContactModal>): List<ContactModal> {
        val finalList = mutableListOf<ContactModal>()
        contactMap.forEach {
            finalList.add(it.value)
        }

        if (finalList.size > 1) {
            finalList.sortBy { it.contactName }
        }
        return finalList
    }

    /**
     * Returns each distinct number in the order the cursor first yields it, across all contacts,
     * with spaces stripped, so "555 0100" and "5550100" count once but "555-0100" is kept apart. A
     * null activity gives an empty list.
     */
    fun getAllContactsList(activity: Context?, onCompleted: (List<String>) -> Unit) {
        val startTime = System.currentTimeMillis()


        // Only the number is read, though contact_id is also requested.
        val projection = arrayOf(
            "contact_id",
            ContactsContract.CommonDataKinds.Phone.NUMBER
        )
        val numbers = arrayListOf<String>()


        val contentResolver = activity?.contentResolver
        doAsyncResult {
            if (contentResolver != null) {
                val selectionArgs = null
                val sortOrder = null
                val cursor = contentResolver.query(
                    ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection,
                    null,
                    selectionArgs,
                    sortOrder
                )
                cursor?.use {
                    it.run {
                        val contactNumberIndex =
                            cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)

                        while (moveToNext()) {
                            val contactNumberOri = getString(contactNumberIndex)
                            val contactNumber = contactNumberOri.replace(" ", "")

                            // The list holds exactly one number, so the body runs once per row;
                            // contains scans the whole list, making the work grow with the square
                            // of the row count.
                            arrayListOf(contactNumber).forEach {
                                if (!numbers.contains(it)) {
                                    numbers.add(it)
                                }
                            }
                        }
                        close()
                    }

                }
            }

            onComplete {
                val elapsedTime = System.currentTimeMillis() - startTime
                log("Fetching Completed in $elapsedTime ms")
                onCompleted.invoke(numbers)
            }
        }
    }

    /**
     * Returns a copy of contacts plus every contact not already in it, matched by contactId. Appended
     * entries carry only id and name, with no numbers.
     */
    fun loadContacts(activity: Context, contacts: List<ContactModal>, onCompleted: (List<ContactModal>) -> Unit) {

        doAsyncResult {

            // Copies the caller's list so appending does not change it, though the modal objects
            // themselves are shared.
            val list = arrayListOf<ContactModal>()
            list.addAll(contacts)
           val cr: ContentResolver? = activity.contentResolver
            val projection = arrayOf(ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME)

            val selectionArgs = null
            val selectionClause = null
            // The aggregate contacts table has one row per contact, including contacts without any
            // phone number, which the phone-table queries above never return.
            val cursor = cr?.query(
                ContactsContract.Contacts.CONTENT_URI,
                projection, selectionClause, selectionArgs, null)

            cursor?.use {
                it.run {



                    val idIndex = getColumnIndex(ContactsContract.Contacts._ID)
                    val nameIndex = getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                    while (moveToNext()) {
                        // Read as text so it compares directly with the string ids produced by
                        // getAllContacts.
                        val id = getString(idIndex)
                        val name = getString(nameIndex)
                        // A linear search for every cursor row, so the cost is contacts size times
                        // contact count.
                        var inx = list.indexOfFirst { it2 -> it2.contactId == id }
                        // Unmatched contacts go to the end, so the result is the input order
                        // followed by new contacts in cursor order.
                        if (inx == -1) {
                            val modal = ContactModal()
                            modal.contactId = id
                            modal.contactName = name
                            list.add(modal)
                        }
                    }
                    close()
                }
            }

            onComplete {
                onCompleted.invoke(list)
            }

        }



    }

    /**
     * Runs one email query per contact and sets email on the caller's own modal objects, so the
     * input modals change as well as the returned list. The result keeps the input order.
     */
    fun loadOtherDetails(activity: Context, contacts: List<ContactModal>, onCompleted: (List<ContactModal>) -> Unit) {

        doAsyncResult {
            val list = arrayListOf<ContactModal>()

            contacts.forEach { modal ->

                var email = ""

                val cr: ContentResolver? = activity.contentResolver
                // The selection text embeds the id directly, e.g. contact_id = 42; no sort order
                // is given, so which of several addresses comes first is up to the provider.
                val cursor = cr?.query(
                    ContactsContract.CommonDataKinds.Email.CONTENT_URI, null,
                    ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + modal.contactId, null, null
                )
                cursor?.use {
                    it.run {
                        // Only the first email row is used; with none, email stays "" and replaces
                        // any earlier value on the modal.
                        if (moveToNext()) {
                            email = getString(getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                        }
                        close()

                    }
                }

                modal.email = email

                list.add(modal)
            }

            onComplete {
                onCompleted.invoke(list)
            }

        }



    }

    /**
     * Pairs a contact's id, name and lookup key with its numbers; each instance gets its own new
     * empty number list by default.
     */
    data class ContactBackupList(
        var contactId: String,
        var contactName: String,
        var contactNumberList: ArrayList<String> = arrayListOf(),
        var lookupKey: String
    )


    /**
     * Builds one delete per contact id against the raw contacts table, so every raw contact joined
     * into that contact is removed, and applies them in a single batch. Any exception while
     * building or applying returns false. An empty id list gives an empty batch and returns true
     * unless applyBatch throws.
     */
    fun deleteContacts(ctx: Context, contactIds: List<String>): Boolean {
        val ops = ArrayList<ContentProviderOperation>()
        contactIds.forEach {
            try {
                ops.add(
                    ContentProviderOperation.newDelete(RawContacts.CONTENT_URI)
                        .withSelection("${RawContacts.CONTACT_ID} = ? ", arrayOf(it))
                        .build())
            }catch (e:Exception) {
                e.printStackTrace()
                return false
            }

        }
        try {
            ctx.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        }catch (e:Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }
    /**
     * Does nothing and returns false unless at least two ids are given. The old raw contacts are
     * deleted before the new one is inserted, so the delete selection cannot match the contact
     * being created. For ids "12" and "15" both are removed and one new contact holds the merged
     * data. Returns true once both calls have run, whatever they returned.
     */
    fun mergeContact(ctx: Context, newContact: ContactMergeModal, contactIds: List<String>): Boolean {
        if (contactIds.isEmpty()) return false
        if (contactIds.size > 1){
            deleteContacts(ctx, contactIds)
            insertContacts(ctx, newContact)
            return true
        }
        return false
    }

    /**
     * Returns false if applyBatch throws, otherwise true. A contact with two numbers and one email
     * yields a five-operation batch: raw contact, name, two phones, one email.
     */
    fun insertContacts(ctx: Context, contact: ContactMergeModal): Boolean {
        // Creates a new array of ContentProviderOperation objects.
        val ops = ArrayList<ContentProviderOperation>()

        // Null account type and name create a raw contact with no account. This operation must
        // stay at index 0 because every later one refers back to it.
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
            .withValue(RawContacts.ACCOUNT_TYPE, null)
            .withValue(RawContacts.ACCOUNT_NAME, null)
            .build())

        // The back reference fills RAW_CONTACT_ID with the id produced by operation 0 of this same
        // batch. The display name joins first and last name with one space, so an empty last name
        // leaves a trailing space.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
            .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
            .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, "${contact.firstName} ${contact.lastName}")
            .build())

        // Every number is stored with the mobile type, whatever kind it was before the merge.
        contact.contactNumberList.forEach {
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, it)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
                .build())
        }
        // Phone.RAW_CONTACT_ID names the same data column that links any data row to its raw
        // contact, so emails attach to the same new raw contact; each is given the work type.
        contact.emailList.forEach {
            ops.add(
                ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(
                        ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0
                    )
                    .withValue(
                        ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                    )
                    .withValue(ContactsContract.CommonDataKinds.Email.ADDRESS, it)
                    .withValue(
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.TYPE_WORK
                    )
                    .build())
        }
        try {
            ctx.contentResolver.applyBatch(ContactsContract.AUTHORITY, ops)
        }catch (e:Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    companion object{
        /**
         * CRLF ends every vCard line written by both backup methods.
         */
        const val EL = "\r\n"
        /**
         * Marks a Google Drive backup as started and resets progress before any reading begins.
         * The whole vCard text is built in memory on a background thread, then uploaded from
         * onComplete to the folder id held in Prefs. The started flag is cleared on upload success
         * or failure; success also posts a notification.
         */
        fun takeBackupGDrive(ctx: Context) {
            val prefs = Prefs(ctx)
            prefs.setBackupType(Prefs.BACKUP_TYPE_GDRIVE)
            prefs.setBackupProgressFinished()
            prefs.setBackupStarted(true)
            // MMM gives the month's short name in the default locale, and underscores stand in for
            // time separators in the file name.
            val time = LocalDateTime.now().format(
                DateTimeFormatter.ofPattern(
                    "yyyy-MMM-dd_HH_mm_ss"
                )
            )
            val fileName = "backup_$time.vcf"
            // LOOKUP_KEY is fetched only to pass to getDetails; _id is requested but not read.
            val projection = arrayOf(
                "_id",
                "contact_id",
                ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )
            val contentResolver = ctx.contentResolver
            // Appended to inside the background block and read in onComplete, which runs after the
            // loop, so the upload sees the finished text.
            var backUpString = ""
            doAsyncResult {
                val cursor =
                    contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)
                // The total is the number of phone rows, not contacts; setBackupProgress runs once
                // per row, so a contact with two numbers counts twice and yields two cards.
                prefs.setBackupTotalRecords(cursor?.count ?: 0)
                cursor?.use {
                    it.run {
                        val contactIdIndex = getColumnIndex("contact_id")
                        val filterLookupKeyIndex =
                            getColumnIndex(ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY)
                        val filterNameIndex = getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                        val filterNumberIndex =
                            getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        while (moveToNext()) {
                            val filterName = getString(filterNameIndex)
                            val number = getString(filterNumberIndex)

                            var contactId = getString(contactIdIndex)
                            // Holds a single number, so forEachIndexed only reaches index 0 and
                            // each card gets one TYPE=WORK phone line; the other branches apply
                            // only to longer lists.
                            val contactList = arrayListOf(number)

                            val lookupKey = getString(filterLookupKeyIndex)
                            // The LOOKUP_KEY column is passed as getDetails' lookupKey, and this
                            // row's contact_id as its contactId.
                            val details = getDetails(ctx, lookupKey, contactId)
                            backUpString += "BEGIN:VCARD$EL"
                            backUpString += "VERSION:3.0$EL"
                            // N puts the whole display name in the given-name component, with
                            // family name and the rest left empty.
                            backUpString += "N:;$filterName;;;$EL"
                            backUpString += "FN:$filterName$EL"
                            backUpString += "ORG:" + details.organization + EL
                            contactList.forEachIndexed { index, s ->
                                when (index) {
                                    1 -> backUpString += "TEL;TYPE=HOME,VOICE: $s$EL"
                                    2 -> backUpString += "TEL;TYPE=MAIN,VOICE: $s$EL"
                                    3 -> backUpString += "TEL;TYPE=MOBILE,VOICE: $s$EL"
                                    0 -> backUpString += "TEL;TYPE=WORK,VOICE: $s$EL"
                                    else -> backUpString += "TEL;TYPE=OTHER,VOICE: $s$EL"
                                }
                            }
                            // Written even when getDetails found nothing, leaving an empty EMAIL
                            // or BDAY value.
                            backUpString += "EMAIL;TYPE=PREF,INTERNET:" + details.emailAddress + EL
                            backUpString += "BDAY;value=date:" + details.dateOfBirth + EL
                            backUpString += "END:VCARD$EL"
                            prefs.setBackupProgress()
                        }
                        close()
                    }
                }
                onComplete {
                    // The Drive helper is built only with a signed-in account; without one the
                    // method logs and returns before any upload.
                    val account = GoogleSignIn.getLastSignedInAccount(ctx)
                    val driveServerHelper = account?.let {
                        val googleDriveService = DriveServiceHelper.getGoogleDriveService(ctx, it, ctx.getString(R.string.app_name))
                        DriveServiceHelper(googleDriveService)
                    }
                    if (account == null) {
                        log("Backup not uploaded, account=null")
                        return@onComplete
                    }


                    // The file name carries the timestamp taken when backup started, not when the
                    // upload runs.
                    driveServerHelper?.createTextFileIfNotExist(fileName, backUpString, prefs.getFolderId())
                        ?.addOnSuccessListener {
                            prefs.setBackupStarted(false)
                            NotificationExt().sendNotification(
                                ctx,
                                R.string.notification_backup_title,
                                R.string.notification_backup_message
                            )
                        }
                        ?.addOnFailureListener {
                            log("Error: ${it.localizedMessage}")
                            prefs.setBackupStarted(false)
                        }
                }
            }
        }

        /**
         * Same card layout and Prefs bookkeeping as takeBackupGDrive, but each card is streamed
         * into a file in the app directory instead of being held in a string.
         */
        fun takeBackup(ctx: Context) {
            val prefs = Prefs(ctx)
            prefs.setBackupType(Prefs.BACKUP_TYPE_LOCAL)
            prefs.setBackupProgressFinished()
            prefs.setBackupStarted(true)
            val time = LocalDateTime.now().format(
                DateTimeFormatter.ofPattern(
                    "yyyy-MMM-dd_HH_mm_ss"
                )
            )
            val fileName = "backup_$time.vcf"
            val file = File(AppController.getAppDir(ctx), fileName)
            val projection = arrayOf(
                "_id",
                "contact_id",
                ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
            )
            val contentResolver = ctx.contentResolver
            doAsyncResult {
                val cursor =
                    contentResolver?.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projection, null, null, null)
                // As in the Drive path, the total counts phone rows, matching one
                // setBackupProgress call per row.
                prefs.setBackupTotalRecords(cursor?.count ?: 0)
                cursor?.use {
                    it.run {
                        val contactIdIndex = getColumnIndex("contact_id")
                        val filterLookupKeyIndex =
                            getColumnIndex(ContactsContract.CommonDataKinds.Contactables.LOOKUP_KEY)
                        val filterNameIndex = getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)
                        val filterNumberIndex =
                            getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
                        // Kotlin's printWriter writes UTF-8, and use closes the file when the loop
                        // ends or throws.
                        file.printWriter().use { writer ->
                            while (moveToNext()) {
                                val filterName = getString(filterNameIndex)
                                val number = getString(filterNumberIndex)
                                var contactId = getString(contactIdIndex)
                                val contactList = arrayListOf(number)

                                val lookupKey = getString(filterLookupKeyIndex)
                                val details = getDetails(ctx, lookupKey, contactId)
                                writer.write("BEGIN:VCARD$EL")
                                writer.write("VERSION:3.0$EL")
                                writer.write("N:;$filterName;;;$EL")
                                writer.write("FN:$filterName$EL")
                                writer.write("ORG:" + details.organization + EL)
                                contactList.forEachIndexed { index, s ->
                                    when (index) {
                                        1 -> writer.write("TEL;TYPE=HOME,VOICE: $s$EL")
                                        2 -> writer.write("TEL;TYPE=MAIN,VOICE: $s$EL")
                                        3 -> writer.write("TEL;TYPE=MOBILE,VOICE: $s$EL")
                                        0 -> writer.write("TEL;TYPE=WORK,VOICE: $s$EL")
                                        else -> writer.write("TEL;TYPE=OTHER,VOICE: $s$EL")
                                    }
                                }
                                writer.write("EMAIL;TYPE=PREF,INTERNET:" + details.emailAddress + EL)
                                writer.write("BDAY;value=date:" + details.dateOfBirth + EL)
                                writer.write("END:VCARD$EL")
                                prefs.setBackupProgress()
                            }
                        }
                        close()

                    }
                }

                // Reached only after the writer block has closed the file, so the notification
                // follows a complete file.
                onComplete {
                    prefs.setBackupStarted(false)
                    NotificationExt().sendNotification(
                        ctx,
                        R.string.notification_backup_title,
                        R.string.notification_backup_message
                    )
                }

            }
        }



        /**
         * Makes three queries on the data table and returns the first email, first birthday start
         * date and first company found, each "" when there is no row or no resolver. Email and
         * birthday are matched by lookup key, the company by contact id.
         */
        fun getDetails(ctx: Context, lookupKey: String, contactId: String): EmailBirthDate {
            val projection = arrayOf(
                "_id",
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.TYPE,
                ContactsContract.CommonDataKinds.Email.LABEL
            )
            // Binds the lookup key to the only placeholder in the email selection; the email
            // mimetype is written into the selection text itself.
            val selectionArgs = arrayOf(lookupKey)
            val contentResolver = ctx.contentResolver
            var emailAddress = ""
            var organization = ""
            val c = contentResolver?.query(
                ContactsContract.Data.CONTENT_URI,
                projection,
                "${ContactsContract.Data.LOOKUP_KEY} = ? AND ${ContactsContract.Data.MIMETYPE} = '${ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE}'",
                selectionArgs,
                ContactsContract.Contacts.Data.MIMETYPE
            )
            c?.use {
                it.run {
                    if (moveToNext()) {
                        // Only the first matching address is kept; further addresses for the
                        // contact are ignored.
                        emailAddress = getString(getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA))
                    }
                    close()
                }
            }
            var birthday = ""

            // Builds a selection with two placeholders, bound in order to the lookup key and the
            // event mimetype, plus a fixed TYPE value; the array at the query must keep that
            // order.
            var whereClause = "${ContactsContract.CommonDataKinds.Event.LOOKUP_KEY}"
            whereClause += " = ?"
            whereClause += " AND ${ContactsContract.CommonDataKinds.Event.MIMETYPE}="
            whereClause += " ?"
            whereClause += " AND ${ContactsContract.CommonDataKinds.Event.TYPE}=3"
            val birthdayCur = contentResolver?.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.Data.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Event.START_DATE
                ),
                whereClause, arrayOf(lookupKey, ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE),
                null
            )
            birthdayCur?.use {
                it.run {
                    if (moveToNext()) {
                        birthday = getString(getColumnIndex(ContactsContract.CommonDataKinds.Event.START_DATE))
                    }
                }
            }

            // Unlike the two queries above, this one matches on contact id, written into the
            // selection text, e.g. contact_id = 42, while the organization mimetype is bound.
            val orgCursor = contentResolver?.query(
                ContactsContract.Data.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Organization.COMPANY
                ),
                "${ContactsContract.Data.CONTACT_ID} = $contactId AND ${ContactsContract.Data.MIMETYPE} = ?",
                arrayOf(ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE), null
            )
            orgCursor?.use {
                it.run {
                    if (moveToNext()) {
                        organization = getString(getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY))
                    }
                }
            }
            return EmailBirthDate(emailAddress, birthday, organization)
        }
    }
}
