/*
 * Checks the news tab on the home screen, the news screen, and the background news polling with
 * its notifications. The UI tests wait for the LocalServer stub's four news items and compare each
 * row's title, text, time and icon, using whatever row layout each screen uses. The polling tests
 * drive BootReceiver with broadcasts and read the alarm it schedules. They then fire that alarm
 * and run NewsService directly. The notifications it posts depend on which news are already stored
 * under KEY_JSON_NEWS.
 */
package com.selrolio.pannelloorariotreni.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.selrolio.pannelloorariotreni.LocalServer;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TreniActivity;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.selrolio.pannelloorariotreni.ui.contact.ContactFragment;
import com.selrolio.pannelloorariotreni.ui.news.NewsFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 20-22: the news tab, the news screen, and the news polling with its notifications. */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
    /**
     * 15 × 60 × 1000 = 900000 ms, the repeat interval expected on the polling alarm.
     */
    private static final long FIFTEEN_MINUTES = 15 * 60 * 1000;

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /**
     * Up to 200 rounds of a 50 ms sleep and a main-looper idle, about ten seconds in all. Sleeping
     * lets background work finish, and idling delivers its results to the UI.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Gives the resource id the row's drawable was made from, so icons can be compared with
     * R.drawable ids.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** Checks the four rows of the stub's news, in its order, as the given row layout shows them. */
    private static void assertStubNews(ListView list, int title, int text, int time, int image) {
        // Row 1 is the hourly update: its title must repeat its own time text, and its body must
        // start with the count of trains running.
        assertEquals(4, list.getAdapter().getCount());
        View top = list.getAdapter().getView(0, null, list);
        assertEquals("Circolazione ferroviaria", text(top, title));
        assertTrue(text(top, text).length() > 0);
        assertEquals(R.drawable.ic_news_primopiano, icon(top, image));
        View update = list.getAdapter().getView(1, null, list);
        assertEquals("Aggiornamento ore " + text(update, time), text(update, title));
        assertTrue(text(update, text).startsWith("Treni in viaggio: "));
        assertEquals(R.drawable.ic_news_grey, icon(update, image));
        assertTrue(text(list.getAdapter().getView(2, null, list), title).endsWith(": lavori"));
        assertEquals("Nuovo orario", text(list.getAdapter().getView(3, null, list), title));
    }

    private static MainNewActivity home() {
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(PreferenceStore.KEY_TUTORIAL, true);
        // Item 2 of the bottom navigation is the tab these tests read news_list and empty_news
        // from.
        MainNewActivity home = Robolectric.buildActivity(MainNewActivity.class).setup().get();
        ((AHBottomNavigation) home.findViewById(R.id.bottom_navigation)).setCurrentItem(2);
        return home;
    }

    @Test
    public void newsTabListsTheStubsNewsInOrder() throws Exception {
        MainNewActivity home = home();
        ListView list = home.findViewById(R.id.news_list);
        // The adapter can still be null before the first load, so it is checked before its count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertStubNews(list, R.id.news_title, R.id.news_text, R.id.news_time, R.id.news_type);
        assertEquals(View.GONE, home.findViewById(R.id.empty_news).getVisibility());
    }

    @Test
    public void newsTabShowsEmptyTextForNoNewsAndToastOnError() throws Exception {
        MainNewActivity home = home();
        ListView list = home.findViewById(R.id.news_list);
        waitFor(() -> list.getAdapter().getCount() > 0);
        NewsFragment tab = null;
        // The tab is taken from the activity's fragments so that its load callbacks can be called
        // directly.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsFragment) tab = (NewsFragment) f;
        }
        // The stub always has news, so an empty answer is handed to the tab as AsynkNews would.
        tab.OnNewsLoadedSuccess(new ArrayList<>());
        // The empty result replaces the stub's four rows and shows the empty-news text.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.empty_news).getVisibility());
        tab.OnNewsLoadedError();
        assertEquals("Errore nel caricamento delle news, riprova", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsScreenOpensAndListsTheNews() throws Exception {
        NewsActivity screen = Robolectric.buildActivity(NewsActivity.class).setup().get();
        assertEquals("Ultime News", screen.getSupportActionBar().getTitle());
        assertEquals("sulla rete ferroviaria", screen.getSupportActionBar().getSubtitle());
        ListView list = screen.findViewById(R.id.listNews);
        waitFor(() -> list.getAdapter().getCount() > 0);
        assertStubNews(list, R.id.titlenews, R.id.bodynews, R.id.datanews, R.id.newsiv);
        assertEquals(View.GONE, screen.findViewById(R.id.nonewstext).getVisibility());
    }

    @Test
    public void newsScreenShowsToastWhenServerUnreachable() throws Exception {
        String port = System.getProperty("http.proxyPort");
        // With the HTTP proxy port set to 1 the request cannot connect, so the screen takes its
        // error path; the finally block puts the old port back for later tests.
        System.setProperty("http.proxyPort", "1");
        try {
            Robolectric.buildActivity(NewsActivity.class).setup();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            System.setProperty("http.proxyPort", port);
        }
        assertEquals("Errore nel caricamento delle news, riprova", ShadowToast.getTextOfLatestToast());
    }

    /** The next scheduled alarm, cancelled so that the next call sees only newer ones. */
    private static ShadowAlarmManager.ScheduledAlarm pollingAlarm(Context app) {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Cancelling by the alarm's PendingIntent takes it off the shadow schedule, so the next
        // peek returns only an alarm set after this call.
        if (alarm != null) ((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        return alarm;
    }

    /** The app's start sends startnews: the first start switches news on and sets the alarm; later ones, and boot with it off, do not. */
    @Test
    public void startSwitchesNewsOnOnceAndBootFollowsThePreference() {
        Application app = RuntimeEnvironment.getApplication();
        // Idling first lets the start-up broadcast be handled, after which the news preference
        // must read true.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceStore prefs = new PreferenceStore(app);
        assertTrue(prefs.get(ContactFragment.Companion.getNewsAlarmKey(), Boolean.class));
        long now = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm first = pollingAlarm(app);
        assertEquals(AlarmManager.RTC_WAKEUP, first.getType());
        assertEquals(NewsPollingReceiver.class.getName(),
                shadowOf(first.operation).getSavedIntent().getComponent().getClassName());
        assertEquals(FIFTEEN_MINUTES, first.getIntervalMs());
        // The first trigger must fall within ten seconds of now plus fifteen minutes.
        assertTrue(Math.abs(first.getTriggerAtMs() - (now + FIFTEEN_MINUTES)) < 10000);

        app.sendBroadcast(new Intent(BootReceiver.START_NEWS).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        // A second START_NEWS with news already on schedules nothing new.
        assertNull(pollingAlarm(app));
        prefs.put(ContactFragment.Companion.getNewsAlarmKey(), false);
        // With the preference switched off, boot schedules no alarm either.
        app.sendBroadcast(new Intent(BootReceiver.BOOT_ACTION).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(pollingAlarm(app));
    }

    private static List<Notification> runService(Application app, Intent intent) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Clearing first means only the notifications from this run are returned; handleIntent
        // runs the service's work on the test thread.
        nm.cancelAll();
        Robolectric.buildIntentService(NewsService.class, intent).create().handleIntent();
        return shadowOf(nm).getAllNotifications();
    }

    @Test
    public void bootSetsAlarmWhoseServiceNotifiesNewNewsOnlyOnce() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(Looper.getMainLooper()).idle();
        // Clears the alarm set at start-up, so the alarm read below is the one boot set.
        pollingAlarm(app);
        app.sendBroadcast(new Intent(BootReceiver.BOOT_ACTION).setClass(app, BootReceiver.class));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm(app);
        assertEquals(FIFTEEN_MINUTES, alarm.getIntervalMs());

        // Firing the alarm's PendingIntent leads to NewsService being started, which the shadow
        // records as the next started service.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(NewsService.class.getName(), start.getComponent().getClassName());

        // Nothing stored yet: all four are new, so one summary that opens NewsActivity over TreniActivity.
        List<Notification> posted = runService(app, start);
        assertEquals(1, posted.size());
        assertEquals("Nuove notizie da Trenitalia", shadowOf(posted.get(0)).getContentText().toString());
        assertEquals("news", posted.get(0).getChannelId());
        // The content intent holds a stack of intents, with TreniActivity at index 0 under
        // NewsActivity at index 1.
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        assertEquals(TreniActivity.class.getName(), stack[0].getComponent().getClassName());
        assertEquals(NewsActivity.class.getName(), stack[1].getComponent().getClassName());

        // All seen: nothing.
        assertEquals(0, runService(app, start).size());

        // The hourly update forgotten: it alone is new again.
        PreferenceStore prefs = new PreferenceStore(app);
        List<News> stored = new Gson().fromJson(prefs.get(PreferenceStore.KEY_JSON_NEWS, String.class),
                new TypeToken<List<News>>() {}.getType());
        // Index 1 is the hourly update in the stub's order, so only it is unseen on the next run,
        // and its notification text starts with its title.
        News update = stored.remove(1);
        prefs.put(PreferenceStore.KEY_JSON_NEWS, new Gson().toJson(stored));
        posted = runService(app, start);
        assertEquals(1, posted.size());
        assertTrue(shadowOf(posted.get(0)).getContentText().toString().startsWith(update.getTitolo() + " Treni in viaggio"));
    }
}
