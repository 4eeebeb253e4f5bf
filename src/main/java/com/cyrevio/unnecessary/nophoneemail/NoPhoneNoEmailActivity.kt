/*
 * Lists the contacts from MainActivity.contactList whose number and email are both empty, showing
 * each as a checkable row through NPNEAdapter. The list is built once in onCreate. The options
 * menu, created later, holds a select-all checkbox whose state decides whether the delete item is
 * visible. deleteShow reads the menu field, so it works only after onCreateOptionsMenu has
 * assigned it.
 */
package com.cyrevio.unnecessary.nophoneemail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.lansato.ContactModal
import com.lansato.Ext
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.R
import com.cyrevio.showBannerAds

class NoPhoneNoEmailActivity : BaseActivity() {

    var isAllSelected: Boolean = false
    lateinit var menu: Menu
    lateinit var chk_select_all: AppCompatCheckBox

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_name)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val tv_title = findViewById<TextView>(R.id.tv_title)
        tv_title.text = getString(R.string.home_all_no_phone_email)

        val layout_ads_content = findViewById<LinearLayout>(R.id.layout_ads_content)
        layout_ads_content.showBannerAds(this)

        // Filters a copy, so the check reads a fixed snapshot of the shared contact list.
        val tempList = ArrayList<ContactModal>()
        tempList.addAll(MainActivity.contactList)

        // Contacts that have neither a phone number nor an email
        val noPhoneNoEmailList =
            tempList.filter { it.contactNumber.toString().isEmpty() && it.email.toString().isEmpty() }

        val list = ArrayList<NPNEContact>()
        // Each row's displayed text is the contact's name, stored in the phone field, and its
        // check flag starts false.
        noPhoneNoEmailList.forEach { contact ->
            list.add(NPNEContact(contact.contactId.toString(), contact.contactName.toString()))
        }

        Ext.llm(findViewById(R.id.recycler_view), this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = NPNEAdapter(this, list)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.contact_selection, menu)
        // Stored before deleteShow runs, since deleteShow reads the lateinit menu and would throw
        // if it were still unset.
        this.menu = menu!!
        // The delete item starts hidden until select all is checked.
        deleteShow(false)

        chk_select_all = this.menu.findItem(R.id.nav_select).actionView as AppCompatCheckBox
        // Only the flag and the delete item's visibility change here; each row's isChecked value
        // is left as it is.
        chk_select_all.setOnCheckedChangeListener { v, isChecked ->
            isAllSelected = isChecked
            deleteShow(isAllSelected)
        }

        return true
    }

    fun deleteShow(isShow: Boolean){
        val nav_delete = this.menu.findItem(R.id.nav_delete)
        nav_delete.isVisible=isShow
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        // Routes the toolbar up arrow through the same back handling as the system back key.
        onBackPressed()
        return super.onSupportNavigateUp()
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, NoPhoneNoEmailActivity::class.java))
        }
    }
}
