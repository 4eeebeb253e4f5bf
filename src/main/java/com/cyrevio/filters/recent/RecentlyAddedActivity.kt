/*
 * Lists the shared MainActivity.contactList, newest first by lastUpdated, with a checkbox per
 * contact and a select-all checkbox in the toolbar menu. onCreate sorts that list in place and
 * hands the same list to RecentListAdapter, so selections are written into the shared entries. The
 * delete menu item is shown or hidden by onContactSelected, which the adapter calls on each row
 * toggle, and by the select-all checkbox. menu is lateinit, so deleteShow may only run after
 * onCreateOptionsMenu has stored it.
 */
package com.cyrevio.filters.recent

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatCheckBox
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView

import com.lansato.Ext.Companion.llm
import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.R
import com.cyrevio.showBannerAds

class RecentlyAddedActivity : BaseActivity(), RecentListAdapter.OnContactSelectListener {

    lateinit var adapter: RecentListAdapter
    lateinit var menu: Menu;

    /**
     * The select-all box is the action view of the nav_select menu item, so it exists only after
     * onCreateOptionsMenu has run.
     */
    lateinit var chk_select_all: AppCompatCheckBox;
    /**
     * Mirrors the select-all checkbox; it is set only from that checkbox's listener and is not
     * changed by toggles on single rows.
     */
    private var isAllSelected: Boolean = false

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, RecentlyAddedActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_recently_added)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setDisplayShowHomeEnabled(true)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        findViewById<TextView>(R.id.tv_title).text = getString(R.string.title_recently_added)
        findViewById<LinearLayout>(R.id.layout_ads_content).showBannerAds(this)

        findViewById<RecyclerView>(R.id.recycler_view).llm(this)
        val contactList = MainActivity.contactList

        // Newest contacts first
        if (contactList.size > 1) {
            // sortByDescending reorders the shared list in place, so MainActivity sees the new
            // order too; a list of zero or one entries is left as it is.
            contactList.sortByDescending { it.lastUpdated }
        }
        // The adapter holds this same list object, so its selected flags are written into the
        // entries MainActivity keeps.
        adapter = RecentListAdapter(applicationContext, contactList, this)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter;

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return super.onSupportNavigateUp();
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.contact_selection, menu)
        // Stored for deleteShow, which later callbacks reach; the delete item starts hidden until
        // something is selected.
        this.menu = menu!!;
        deleteShow(false)
        chk_select_all = this.menu.findItem(R.id.nav_select).actionView as AppCompatCheckBox;
        // Checking the box selects every entry and shows delete, and unchecking clears every entry
        // and hides delete. The rebind detaches each row's listener before setting its box, so
        // onContactSelected does not run here.
        chk_select_all.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
                setAllSelected(isChecked)
                adapter.setSelectionAll(isAllSelected());
                deleteShow(isAllSelected())
            }

        })
        return true
    }

    fun deleteShow(isShow: Boolean) {
        menu.findItem(R.id.nav_delete).isVisible = isShow;
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.nav_delete -> {

                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun isAllSelected(): Boolean = isAllSelected;
    fun setAllSelected(isAllSelected: Boolean) {
        this.isAllSelected = isAllSelected
    }

    /**
     * Rescans the whole list on each row toggle, so delete stays visible while at least one entry
     * is selected; the select-all checkbox is not updated here.
     */
    override fun onContactSelected(position: Int, isChecked: Boolean) {
        if (adapter.isAnySelected())
            deleteShow(true)
        else deleteShow(false)
    }
}
