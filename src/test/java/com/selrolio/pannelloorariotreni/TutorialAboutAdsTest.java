/*
 * Checks the tutorial pager, the about screen reached from the home toolbar, and when the station
 * board asks for an interstitial. The tutorial tests click next, skip and back, then read the
 * tutorial flag from PreferenceStore. The ad test seeds the last-shown time, opens
 * StazioneActivity and reads that time back. An unchanged value means no interstitial was asked
 * for, and a fresh one means one was.
 */
package com.selrolio.pannelloorariotreni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs 26 to 28: the tutorial, the about screen, and the interstitial's 30-minute window. */
@RunWith(RobolectricTestRunner.class)
public class TutorialAboutAdsTest {

    private static Boolean tutorialDone() {
        return new PreferenceStore(RuntimeEnvironment.getApplication()).get(PreferenceStore.KEY_TUTORIAL, Boolean.class);
    }

    @Test
    public void tutorialLastPageStoresTheFlagAndCloses() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        Button next = tutorial.findViewById(R.id.nextButton);
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        // Four clicks move the pager from item 0 to item 4; idling after each click lets the page
        // change settle before the next.
        for (int i = 0; i < 4; i++) {
            next.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(4, pager.getCurrentItem());
        // The counter is one-based, so item 4 reads "5", and the last page relabels next as
        // "FINE".
        assertEquals("5", ((TextView) tutorial.findViewById(R.id.page_counter)).getText().toString());
        assertEquals("FINE", next.getText().toString());
        assertFalse(tutorialDone());

        // Only the click on the last page stores the flag and finishes the activity.
        next.performClick();
        assertTrue(tutorialDone());
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void tutorialSkipAndBackCloseWithoutTheFlag() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        ViewPager pager = tutorial.findViewById(R.id.viewPager);
        tutorial.findViewById(R.id.nextButton).performClick();
        // Back after one next goes back to page 0 instead of closing the tutorial.
        tutorial.onBackPressed();
        assertEquals(0, pager.getCurrentItem());
        assertFalse(tutorial.isFinishing());

        tutorial.findViewById(R.id.skipButton).performClick();
        assertTrue(tutorial.isFinishing());
        assertFalse(tutorialDone());
    }

    @Test
    public void aboutOnTheHomeBarShowsTheTextWithFollowableLinks() {
        // The tutorial flag is stored before home is built.
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(PreferenceStore.KEY_TUTORIAL, true);
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar bar = home.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.about).isVisible());
        assertTrue(bar.getMenu().performIdentifierAction(R.id.about, 0));
        Intent started = shadowOf(home).getNextStartedActivity();
        assertEquals(Info.class.getName(), started.getComponent().getClassName());
        Info about = Robolectric.buildActivity(Info.class, started).setup().get();
        TextView text = about.findViewById(R.id.infoText);
        assertTrue(text.getText().toString().startsWith("Pannello Orario Treni"));
        // Both links must be URLSpans, and the LinkMovementMethod checked next is what makes them
        // respond to taps.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class).length);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
    }

    /** The station board asks PanelController for an interstitial each time it is opened. */
    private static long openBoardWithLastAdAt(long lastShown) {
        Context app = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = new PreferenceStore(app);
        prefs.put(PreferenceStore.KEY_LAST_TIME_SHOW, lastShown);
        Bundle bundle = new Bundle();
        bundle.putParcelable("stazione", new Station("ROMA TERMINI", "S08409", 41.901, 12.5016));
        Intent intent = new Intent(app, StazioneActivity.class).putExtra("bundle", bundle);
        // Only create() is run, because the interstitial check happens while the board is being
        // created.
        Robolectric.buildActivity(StazioneActivity.class, intent).create();
        return prefs.get(PreferenceStore.KEY_LAST_TIME_SHOW, Long.class);
    }

    @Test
    public void interstitialIsAskedForOnlyOnceThirtyMinutesHavePassed() {
        long now = System.currentTimeMillis();
        // Twenty-nine minutes ago is inside the thirty-minute window, so the stored time comes
        // back unchanged.
        long notYet = now - 29 * 60 * 1000L;
        assertEquals(notYet, openBoardWithLastAdAt(notYet));

        long due = now - 31 * 60 * 1000L;
        // At thirty-one minutes the board asks for the ad and stores a time no earlier than now.
        assertTrue(openBoardWithLastAdAt(due) >= now);

        // The first use only starts the clock.
        assertTrue(openBoardWithLastAdAt(0L) >= now);
    }
}
