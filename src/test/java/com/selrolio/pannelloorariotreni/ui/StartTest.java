/*
 * Checks the app's start flow under Robolectric. The first test builds the splash screen, moves
 * the main looper's clock forward, then reads the intent it started. The second test builds the
 * home screen twice. The first build has no stored tutorial flag, and the second runs after the
 * flag is written, which shows that the flag decides whether the tutorial opens. Started intents
 * are read from the activity shadow, and each one is handed out only once.
 */
package com.selrolio.pannelloorariotreni.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TutorialActivity;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1 and 2: the launcher splash opens the home screen, whose bottom bar switches the pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensHomeAfterItsAnimation() {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // 2100 ms of looper time lets the splash's delayed step run. With too little time,
        // getNextStartedActivity returns null and next.getComponent() throws a
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Intent next = shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(MainNewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void homeTabsSwitchPagesAndTutorialShowsOnce() {
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        // The tutorial intent is checked first because it is queued during setup. A later read
        // would otherwise return it instead of anything the bar causes.
        assertEquals(TutorialActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        AHBottomNavigation bar = home.findViewById(R.id.bottom_navigation);
        ViewPager pager = home.findViewById(R.id.main_pager);
        assertEquals(5, bar.getItemsCount());
        // Bar item 3 must put the pager on page 3, so bar index and page index line up here.
        bar.setCurrentItem(3);
        assertEquals(3, pager.getCurrentItem());

        // The flag is stored before the second build. Setup of the new activity then reads it and
        // starts nothing at all, so the next started intent is null.
        new PreferenceStore(home).put(PreferenceStore.KEY_TUTORIAL, true);
        MainNewActivity again = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        assertEquals(null, shadowOf(again).getNextStartedActivity());
    }
}
