// Stand-in for the Kotlin Android Extensions synthetic accessors of layout act_main_new
// (kotlinx.android.synthetic.main.act_main_new.*), which a Maven build does not generate.
// Only the views MainNewActivity reads, found by their view ids on the Activity.
package kotlinx.android.synthetic.main.act_main_new

import android.app.Activity
import com.aurelhubert.ahbottomnavigation.AHBottomNavigation
import com.selrolio.pannelloorariotreni.R
import com.selrolio.pannelloorariotreni.ui.custom.ViewPagerNotScrollable

val Activity.main_pager: ViewPagerNotScrollable
    get() = findViewById<ViewPagerNotScrollable>(R.id.main_pager)!!

val Activity.bottom_navigation: AHBottomNavigation
    get() = findViewById<AHBottomNavigation>(R.id.bottom_navigation)!!
