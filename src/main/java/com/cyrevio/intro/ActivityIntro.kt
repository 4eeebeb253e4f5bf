/*
 * Runs a three-slide intro in a ViewPager, with a row of dot indicators, a next button and a skip
 * button. The inner adapter inflates each slide from the layouts array on demand. The page-change
 * listener redraws the dots and hides skip on the final slide. Next advances one page, or past the
 * last slide calls nextScreen, which opens the main screen, records the intro as done in prefs and
 * finishes this activity.
 */
package com.cyrevio.intro

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.cyrevio.BaseActivity
import com.cyrevio.MainActivity
import com.cyrevio.R

class ActivityIntro : BaseActivity() {

    // Layouts of the intro slides
    private val layouts = intArrayOf(R.layout.fragment_one, R.layout.fragment_two, R.layout.fragment_three)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_intro)

        findViewById<ViewPager>(R.id.view_pager).adapter = ViewPagerSliderAdapter()
        // adding bottom dots
        addBottomDots(0)

        // slide indicator
        findViewById<ViewPager>(R.id.view_pager).addOnPageChangeListener(viewPagerPageChangeListener)

        // button
        findViewById<TextView>(R.id.btn_next).setOnClickListener {
            // current is the index of the next page; with three layouts, pressing next on page 2
            // gives 3, which is outside 0..2, so the intro ends.
            when (val current = findViewById<ViewPager>(R.id.view_pager).currentItem + 1) {
                in layouts.indices -> {
                    findViewById<ViewPager>(R.id.view_pager).currentItem = current
                }
                else -> {
                    nextScreen()
                }
            }
        }

        // button skip
        findViewById<TextView>(R.id.btn_skip).setOnClickListener {
            nextScreen()
        }
    }

    /**
     * Shared by next-on-last-page and skip, so both exits start the main screen, mark the intro
     * done and close this activity.
     */
    private fun nextScreen() {
        MainActivity.start(this)
        prefs.setIntroDone()
        finish()
    }

    /**
     * View pager change listener
     */
    private var viewPagerPageChangeListener: ViewPager.OnPageChangeListener = object : ViewPager.OnPageChangeListener {

        // Fires on both button-driven and swipe-driven page changes, keeping the dots and the skip
        // button in step with the pager.
        override fun onPageSelected(position: Int) {
            addBottomDots(position)

            // hide skip on the last page
            if (position == layouts.size - 1) {
                findViewById<TextView>(R.id.btn_skip).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.btn_skip).visibility = View.VISIBLE
            }
        }

        override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {

        }

        override fun onPageScrollStateChanged(arg0: Int) {

        }
    }

    /**
     * Rebuilds every dot on each call instead of recolouring the old ones. Each dot first gets the
     * inactive colour indexed by the current page, then the current dot switches to the active
     * colour at that same index, so both colour arrays need at least layouts.size entries.
     */
    private fun addBottomDots(currentPage: Int) {
        val dots = arrayOfNulls<TextView>(layouts.size)
        val colorsActive = resources.getIntArray(R.array.array_dot_active)
        val colorsInactive = resources.getIntArray(R.array.array_dot_inactive)
        findViewById<LinearLayout>(R.id.layoutDots).removeAllViews()
        for (i in dots.indices) {
            dots[i] = TextView(this)
            dots[i]!!.text = Html.fromHtml("&#8226;")
            dots[i]!!.textSize = 35f
            dots[i]!!.setTextColor(colorsInactive[currentPage])
            findViewById<LinearLayout>(R.id.layoutDots).addView(dots[i])
        }
        // With an empty layouts array there are no dots, and this guard skips the index into an
        // empty array.
        if (dots.isNotEmpty()) dots[currentPage]!!.setTextColor(colorsActive[currentPage])
    }

    inner class ViewPagerSliderAdapter: PagerAdapter() {
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val layoutInflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            // Inflating with attachToRoot false and then adding the view by hand lets the method
            // return the view itself, which isViewFromObject later matches by equality.
            val view = layoutInflater.inflate(layouts[position], container, false)
            container.addView(view)
            return view
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return layouts.size
        }

        /**
         * Removes the view that instantiateItem returned as this page's key.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            val view: View = `object` as View
            container.removeView(view)
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, ActivityIntro::class.java)
            context.startActivity(intent)
        }
    }
}
