/*
 * Hosts the home screen: a bottom tab bar and a ViewPager whose page index matches the selected
 * tab index. onCreate attaches the tab listener and, on a fresh start, launches the tutorial
 * unless it has been finished. It then attaches HomePagerAdapter and builds the five tabs. On
 * Back, a map or booking page fragment gets the first chance to use the press before the default
 * handling runs.
 */
package com.selrolio.pannelloorariotreni

import android.graphics.Color
import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationItem
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore
import com.selrolio.pannelloorariotreni.ui.map.MapFragment
import com.selrolio.pannelloorariotreni.ui.search.HomePagerAdapter
import com.selrolio.pannelloorariotreni.ui.booking.BookingFragment
import kotlinx.android.synthetic.main.act_main_new.*

class  MainNewActivity : com.selrolio.pannelloorariotreni.InjectedActivity() {

    override fun getLayoutResource(): Int =
        R.layout.act_main_new

    // Set in onCreate and read by onBackPressed, so it must be initialised before any back press
    // arrives.
    private lateinit var pagerAdapter: HomePagerAdapter

    // Each bottom tab shows the pager page with the same index
    private val tabListener: AHBottomNavigation.OnTabSelectedListener = object : AHBottomNavigation.OnTabSelectedListener {
        // Returning true accepts the selection. Positions outside 0..4 return false, so only the
        // five tabs added in setupBottomNavigation move the pager; for example, tapping the fourth
        // tab (position 3) shows pager page 3.
        override fun onTabSelected(position: Int, wasSelected: Boolean): Boolean {
            when(position) {
                0 ->  {
                    main_pager.currentItem = 0
                    return true
                }
                1 -> {
                    main_pager.currentItem = 1
                    return true
                }
                2 -> {
                    main_pager.currentItem = 2
                    return true
                }
                3 -> {
                    main_pager.currentItem = 3
                    return true
                }
                4 -> {
                    main_pager.currentItem = 4
                    return true
                }
                else -> return false
            }
        }
    }

    // Adds the five tabs and styles the bar; onCreate calls it after the pager adapter is
    // attached.
    private fun setupBottomNavigation() {
        // title string, icon drawable and colour resources of each tab
        val searchItem = AHBottomNavigationItem(R.string.tab_search, R.drawable.ic_tab_search, R.color.tab_search)
        val mapItem = AHBottomNavigationItem(R.string.tab_map, R.drawable.ic_tab_map, R.color.tab_map_booking)
        val newsItem = AHBottomNavigationItem(R.string.tab_news, R.drawable.ic_tab_news, R.color.tab_news)
        val contactItem = AHBottomNavigationItem(R.string.tab_contact, R.drawable.ic_tab_contact, R.color.tab_contact)
        val bookingItem = AHBottomNavigationItem(R.string.tab_booking, R.drawable.ic_tab_booking, R.color.tab_map_booking)

        // The pager page follows the tab index.
        bottom_navigation.addItem(searchItem)
        bottom_navigation.addItem(mapItem)
        bottom_navigation.addItem(newsItem)
        // Booking is added before contact, so booking is tab 3 and contact is tab 4. The pager
        // pages must follow this order of addItem calls, not the order the items are declared
        // above.
        bottom_navigation.addItem(bookingItem)
        bottom_navigation.addItem(contactItem)

        bottom_navigation.defaultBackgroundColor = ContextCompat.getColor(this, R.color.tab_search)
        // Turns off the bar's translation behaviour, so it stays in place.
        bottom_navigation.isBehaviorTranslationEnabled = false

        bottom_navigation.accentColor = Color.parseColor("#F63D2B")
        bottom_navigation.inactiveColor = Color.parseColor("#747474")

        bottom_navigation.isForceTint = true
        bottom_navigation.isTranslucentNavigationEnabled = true

        bottom_navigation.titleState = AHBottomNavigation.TitleState.ALWAYS_SHOW

        bottom_navigation.isColored = true
    }

    override fun onStart() {
        super.onStart()
    }

    // A MapFragment or BookingFragment on the visible page returning true consumes the press. Any
    // other page, or a false result, falls through to the default behaviour.
    override fun onBackPressed() {
        if (pagerAdapter.getItem(main_pager.currentItem) is MapFragment) {
            val mapFragment = pagerAdapter.getItem(main_pager.currentItem) as MapFragment
            if(mapFragment.handleBackPressed()) {
                return
            }
        } else if (pagerAdapter.getItem(main_pager.currentItem) is BookingFragment) {
            val ticketsFragment = pagerAdapter.getItem(main_pager.currentItem) as BookingFragment
            // A true result means the press was used inside the booking page, so the activity
            // stays open.
            if (ticketsFragment.goBackInWebView()) {
                return
            }
        }
        super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        bottom_navigation.setOnTabSelectedListener(tabListener)

        // Runs only on a fresh start, so recreation, such as after rotation, neither resets the
        // tab nor relaunches the tutorial. Only a stored value of exactly true skips the tutorial;
        // a missing or false value starts it.
        if (savedInstanceState == null) {
            bottom_navigation.currentItem = 0
            // The tutorial shows over the home screen until it has been finished once.
            if (PreferenceStore(this).get(PreferenceStore.KEY_TUTORIAL, Boolean::class.javaObjectType) != true) startActivity(Intent(this, TutorialActivity::class.java))
        }

        supportActionBar?.setDisplayShowTitleEnabled(false)

        // Keeps up to three pages on each side of the visible one in memory instead of recreating
        // them when the user swipes back.
        main_pager.offscreenPageLimit = 3

        pagerAdapter = HomePagerAdapter(supportFragmentManager)
        main_pager.adapter = pagerAdapter

        // Runs after the adapter is set, so tab selections move a pager that is already populated.
        setupBottomNavigation()

    }

}
