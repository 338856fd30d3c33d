/*
 * Tests the booking page of the home screen and the standalone ticket screen. home() stores the
 * tutorial flag and builds the home activity. bookingTab() selects bar item 3, drains the main
 * looper and returns the attached BookingFragment. The tests then work on the page's two web views
 * through their shadows, checking the last loaded URL, visibility, which button is selected,
 * reload and go-back counts, and what survives activity recreation. The last test covers
 * WebBuyActivity, which switches sites within one web view, and scans the hits held by the
 * application's tracker.
 */
package com.selrolio.pannelloorariotreni.ui.booking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.selrolio.pannelloorariotreni.ApplicationClass;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.WebBuyActivity;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.selrolio.pannelloorariotreninew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

/** Jobs 23 and 24: the booking tab of the home screen and the ticket web screen. */
@RunWith(RobolectricTestRunner.class)
public class BookingTabTest {
    /**
     * These are the exact start addresses expected as each shadow's last loaded URL. They are
     * compared as strings, so even the trailing slash matters. Later tests also append to them to
     * make extra history entries.
     */
    private static final String TRENITALIA = "https://www.trenitalia.com/";
    private static final String ITALO = "https://biglietti.italotreno.it/Mobile_Booking_Acquisto_Ricerca.aspx";

    /**
     * Finds the first attached BookingFragment after switching to page 3. If none is attached
     * after idling, it throws an AssertionError rather than returning null, so callers can use
     * getView() directly.
     */
    private static BookingFragment bookingTab(MainNewActivity home) {
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(3);
        // Idling runs the queued fragment work started by the bar change. Without it, the fragment
        // list may not yet hold the booking page.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof BookingFragment) return (BookingFragment) f;
        }
        throw new AssertionError("no booking tab");
    }

    private static ActivityController<MainNewActivity> home() {
        // The flag is written through the application context before the activity exists. This
        // keeps the tutorial from being started during setup.
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(PreferenceStore.KEY_TUTORIAL, true);
        return Robolectric.buildActivity(MainNewActivity.class).setup();
    }

    @Test
    public void bookingTabLoadsTrenitaliaFirstItaloButtonSwitchesAndRefreshReloadsShownPage() {
        MainNewActivity home = home().get();
        View tab = bookingTab(home).getView();
        WebView trenitalia = tab.findViewById(R.id.webviewTrenitalia);
        WebView italo = tab.findViewById(R.id.webviewItalo);
        // Both web views have loaded their start page as soon as the page is first shown,
        // including the hidden one. The first site's view is the one visible, with its button
        // selected.
        assertEquals(TRENITALIA, shadowOf(trenitalia).getLastLoadedUrl());
        assertEquals(ITALO, shadowOf(italo).getLastLoadedUrl());
        assertEquals(View.VISIBLE, trenitalia.getVisibility());
        assertEquals(View.GONE, italo.getVisibility());
        assertTrue(tab.findViewById(R.id.TRENITALIA).isSelected());

        // Clicking NTV swaps which web view is visible and moves the selection to that button.
        tab.findViewById(R.id.NTV).performClick();
        assertEquals(View.GONE, trenitalia.getVisibility());
        assertEquals(View.VISIBLE, italo.getVisibility());
        assertTrue(tab.findViewById(R.id.NTV).isSelected());

        Toolbar bar = home.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.action_refresh).isVisible());
        // performIdentifierAction returns true when the item is handled. Refresh must act only on
        // the visible view, so after the switch the ITALO view counts one reload and the
        // TRENITALIA view none.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.action_refresh, 0));
        assertEquals(1, shadowOf(italo).getReloadInvocations());
        assertEquals(0, shadowOf(trenitalia).getReloadInvocations());
    }

    @Test
    public void backInBookingTabStepsBackInWebHistoryBeforeLeaving() {
        MainNewActivity home = home().get();
        WebView trenitalia = bookingTab(home).getView().findViewById(R.id.webviewTrenitalia);
        // Two history entries give back one step to take inside the page.
        shadowOf(trenitalia).pushEntryToHistory(TRENITALIA);
        shadowOf(trenitalia).pushEntryToHistory(TRENITALIA + "orari");

        // The first back calls goBack once, leaving the view on its first entry, and does not
        // finish. The second back finds no earlier entry and lets the activity finish.
        home.onBackPressed();
        assertEquals(1, shadowOf(trenitalia).getGoBackInvocations());
        assertEquals(TRENITALIA, trenitalia.getOriginalUrl());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void bookingTabKeepsShownSiteAndHistoryAcrossRecreation() {
        ActivityController<MainNewActivity> controller = home();
        View tab = bookingTab(controller.get()).getView();
        tab.findViewById(R.id.NTV).performClick();
        WebView italo = tab.findViewById(R.id.webviewItalo);
        shadowOf(italo).pushEntryToHistory(ITALO);
        shadowOf(italo).pushEntryToHistory(ITALO + "?step=2");

        // recreate() tears the activity down and builds it again from its saved state. The page
        // must then come back on the second site with its history, not on the default first site.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View restored = bookingTab(controller.get()).getView();
        WebView italoAgain = restored.findViewById(R.id.webviewItalo);
        assertTrue(restored.findViewById(R.id.NTV).isSelected());
        assertEquals(View.VISIBLE, italoAgain.getVisibility());
        assertEquals(View.GONE, restored.findViewById(R.id.webviewTrenitalia).getVisibility());
        // The last loaded URL is the final history entry, ?step=2, rather than the start address.
        // canGoBack shows the earlier entry came back too.
        assertEquals(ITALO + "?step=2", shadowOf(italoAgain).getLastLoadedUrl());
        assertTrue(italoAgain.canGoBack());
        // The restored view must again have JavaScript on and a WebViewClient set, since these are
        // view settings rather than saved history.
        assertTrue(italoAgain.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(italoAgain).getWebViewClient());

        // Because the restored history has a previous entry, back steps inside the web view and
        // the activity keeps running.
        controller.get().onBackPressed();
        assertEquals(1, shadowOf(italoAgain).getGoBackInvocations());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void bookingTabRecreatedBeforeItWasShownLoadsBothSitesWhenShown() {
        // The activity is recreated before the booking page was ever selected. When the page is
        // shown afterwards, it must behave like a first show: both start pages load, the first
        // site is visible and selected, and JavaScript is on.
        ActivityController<MainNewActivity> controller = home();
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        View tab = bookingTab(controller.get()).getView();
        WebView trenitalia = tab.findViewById(R.id.webviewTrenitalia);
        assertEquals(TRENITALIA, shadowOf(trenitalia).getLastLoadedUrl());
        assertEquals(ITALO, shadowOf((WebView) tab.findViewById(R.id.webviewItalo)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, trenitalia.getVisibility());
        assertTrue(tab.findViewById(R.id.TRENITALIA).isSelected());
        assertTrue(trenitalia.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void ticketScreenLoadsTrenitaliaSwitchesToItaloBackStepsBackAndScreenIsTracked() {
        // WebBuyActivity has a single web view, wvSearchOrBuy. Choosing the second site loads its
        // address into that same view and moves the selection between the two buttons.
        WebBuyActivity screen = Robolectric.buildActivity(WebBuyActivity.class).setup().get();
        WebView web = screen.findViewById(R.id.wvSearchOrBuy);
        assertEquals(TRENITALIA, shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.italo_bt).performClick();
        assertEquals(ITALO, shadowOf(web).getLastLoadedUrl());
        assertTrue(screen.findViewById(R.id.italo_bt).isSelected());
        assertFalse(screen.findViewById(R.id.trenitalia_bt).isSelected());

        // With two entries, the first back calls goBack and keeps the screen open. The second back
        // finishes the activity.
        shadowOf(web).pushEntryToHistory(TRENITALIA);
        shadowOf(web).pushEntryToHistory(ITALO);
        screen.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(screen.isFinishing());
        screen.onBackPressed();
        assertTrue(screen.isFinishing());

        // Scans every hit recorded on the application tracker. The test passes if any hit is a
        // screenview whose screen-name field is BUYACTIVITY, whatever its order among other hits.
        boolean tracked = false;
        for (Map<String, String> hit : ((ApplicationClass) screen.getApplication())
                .getTracker(ApplicationClass.TrackerId.APP_TRACKER).getHits()) {
            tracked |= "BUYACTIVITY".equals(hit.get("&cd")) && "screenview".equals(hit.get("&t"));
        }
        assertTrue(tracked);
    }
}
