/*
 * Shows a five-page swipeable tutorial, where each page is a PageFragment told its index through a
 * "page" argument. The page-change listener keeps the next button's label and the page counter in
 * step with the visible page, and that label decides what the next button does. Pressing it on the
 * last page stores KEY_TUTORIAL as true, which stops MainNewActivity from launching the tutorial
 * again. Skipping or pressing Back only closes the tutorial.
 */
package com.selrolio.pannelloorariotreni

import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore
import com.selrolio.pannelloorariotreninew.R

class TutorialActivity : FragmentActivity() {

    private var viewPager : ViewPager? = null
    private var skipButton : Button? = null
    private var nextButton : Button? = null
    private var pagerAdapter : PagerAdapter? = null
    private var activity : FragmentActivity? = null
    private var illustration : ImageView? = null
    private var pageCounter : TextView? = null

    private fun closeTutorial() {
        finish()
    }

    override fun onBackPressed() {
        // Back steps one page to the left and leaves the tutorial only from the first page; for
        // example, page 2 goes to page 1.
        if (viewPager!!.currentItem == 0) {
            super.onBackPressed()
        } else{
            viewPager!!.currentItem = viewPager!!.currentItem - 1
        }
    }


    /**
     * Builds a new PageFragment for each position, with its index stored under "page". The count
     * of 5 must match the last index 4 checked in onPageSelected.
     */
    private inner class TutorialPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(pos: Int): Fragment {
            val bundle = Bundle()
            bundle.putInt("page", pos)
            val f = PageFragment()
            f.arguments = bundle
            return f
        }

        override fun getCount(): Int {
            return 5
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tutorial)
        // Kept as the context for PreferenceStore inside the next button listener.
        activity = this

        viewPager = findViewById<ViewPager>(R.id.viewPager)
        pagerAdapter = TutorialPagerAdapter(supportFragmentManager)
        viewPager!!.adapter = pagerAdapter

        viewPager!!.setPageTransformer(
            true,
            ZoomPageTransformer()
        )

        illustration = findViewById<ImageView>(R.id.illustration)

        pageCounter = findViewById<TextView>(R.id.page_counter)

        // Skip finishes without saving the flag, so the tutorial shows again on the next fresh
        // start of MainNewActivity.
        skipButton = findViewById<Button>(R.id.skipButton)
        skipButton!!.setOnClickListener { _ ->
            closeTutorial()
        }

        nextButton = findViewById<Button>(R.id.nextButton)
        // The label holds the state: "FINE" in any case means the last page is showing. Any other
        // label moves one page to the right with animation.
        nextButton!!.setOnClickListener { _ ->
            if (nextButton!!.text.toString().equals("FINE", ignoreCase = true)) {
                PreferenceStore(activity).put(PreferenceStore.KEY_TUTORIAL,true)
                closeTutorial()
            } else
            {
                viewPager!!.setCurrentItem(viewPager!!.currentItem+1, true)
            }
        }

        viewPager!!.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Index 4 is the last page, so it gets the finishing label; every other page gets the
            // advance label.
            override fun onPageSelected(i: Int) {
                if (i == 4)
                {
                    nextButton!!.text = "FINE"
                } else {
                    nextButton!!.text = "AVANTI"
                }
                // Each branch shows the one-based page number, so index 2 shows "3". Indexes
                // outside 0..4 leave the counter unchanged.
                when (i) {
                    0 -> {
                        pageCounter!!.text = "" + (i + 1)
                    }
                    1 -> {
                        pageCounter!!.text = "" + (i + 1)
                    }
                    2 -> {
                        pageCounter!!.text = "" + (i + 1)
                    }
                    3 -> {
                        pageCounter!!.text = "" + (i + 1)
                    }
                    4 -> {
                        pageCounter!!.text = "" + (i + 1)
                    }
                }
            }

            override fun onPageScrollStateChanged(i: Int) {

            }
        })
    }
}
