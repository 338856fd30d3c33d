/*
 * Runs the home-screen widget under Robolectric. Each test creates a widget on the shadow
 * AppWidgetManager, stores a train either through the WidgetConfig screen or by writing the
 * preference keys directly, then presses the widget's buttons and checks the drawn TextViews and
 * the stored preferences. A refresh goes from the button click to the started UpdateWidgetService,
 * which the test runs by hand, and then to waitFor, which polls the main looper until the expected
 * text appears. LocalServer is started once for the whole class. The expected train data are
 * fetched from the viaggiatreno and italoinviaggio endpoints while the test runs, not hard-coded.
 */
package com.selrolio.pannelloorariotreni.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.LocalServer;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.WidgetConfig;
import com.selrolio.pannelloorariotreni.WidgetProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** Jobs 17 and 18: the widget's set-up screen, and the widget drawn, refreshed and reset. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Base of the viaggiatreno REST paths; the tests append "tratteCanvas/" or "andamentoTreno/",
     * then a station code, a slash and a train number.
     */
    private static final String VT = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/";

    private Application app;
    /**
     * getViewFor on this shadow gives the views inflated from the widget's current RemoteViews,
     * which is what the text helper reads.
     */
    private ShadowAppWidgetManager widgets;
    private SharedPreferences prefs;

    /**
     * Runs once before any test, so every test, including the one that changes its clock, shares
     * the same server.
     */
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // As the home screen does: the widget shows only what the last update sent.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    /**
     * Polls up to 200 times with a 50 ms sleep, about 10 s in all. Each pass idles the main looper
     * so that posted work, such as widget updates, toasts and finish calls, gets a chance to run.
     * A condition that is already true returns at once, and one still false at the end fails the
     * test.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Reads the whole response body as UTF-8; an unreachable URL throws, which fails the calling
     * test.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Opens the set-up screen the way a launcher does, with ACTION_APPWIDGET_CONFIGURE and the
     * widget id. It picks the radio button, types the number and clicks search. It returns without
     * waiting, so callers must waitFor a finish or a toast themselves.
     */
    private WidgetConfig configure(int widgetId, String number, int radio) {
        Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setComponent(new ComponentName(app, WidgetConfig.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        WidgetConfig screen = Robolectric.buildActivity(WidgetConfig.class, intent).setup().get();
        ((RadioButton) screen.findViewById(radio)).setChecked(true);
        ((EditText) screen.findViewById(R.id.trainCodeSearch)).setText(number);
        screen.findViewById(R.id.searchButton).performClick();
        return screen;
    }

    /**
     * A ClassCastException here means the id names a view in the widget layout that is not a
     * TextView.
     */
    private String text(int widgetId, int viewId) {
        return ((TextView) widgets.getViewFor(widgetId).findViewById(viewId)).getText().toString();
    }

    /** Presses the widget's refresh button and runs the service that it starts. */
    private void refresh(int widgetId) {
        // performClick returns true only if the button has a click handler, which proves the
        // refresh button was wired. Robolectric records the started service but does not run it,
        // so the intent is taken from the queue and delivered by hand with start id 1.
        assertTrue(widgets.getViewFor(widgetId).findViewById(R.id.buttonStatoAggiornato).performClick());
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(UpdateWidgetService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void setUpWithATrenitaliaNumberStoresTheTrainAndReturnsOk() throws Exception {
        // With nothing stored under codtrenowidget, the freshly created widget shows "SCEGLI
        // TRENO" as its train name.
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
        assertEquals("SCEGLI TRENO", text(id, R.id.trainname));
        WidgetConfig screen = configure(id, "9512", R.id.radioTrenitalia);
        // Finishing the screen is the only sign that the check succeeded; it happens after the
        // lookup completes asynchronously.
        waitFor(screen::isFinishing);

        assertEquals("9512", prefs.getString("codtrenoserviceupdate", null));
        // The station code was never typed, so the screen must have found S01700 for train 9512
        // itself; type 0 goes with radioTrenitalia.
        assertEquals("S01700", prefs.getString("codstazioneserviceupdate", null));
        assertEquals(0, prefs.getInt("tipotrenoserviceupdate", -1));
        assertEquals("9512", prefs.getString("codtrenowidget", null));
        assertEquals(0, prefs.getInt("tipowidget", -1));
        // The result must be RESULT_OK and carry the same widget id as the request.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        // The screen also starts UpdateWidgetService, taken from the same started-services queue
        // that refresh reads.
        assertEquals(UpdateWidgetService.class.getName(),
                shadowOf(screen).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void italoCodeIsCheckedOnTheRunningTrainsPage() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
        // 1234 is rejected: the screen shows the toast, stays open, hides its overlay again and
        // stores nothing under codtrenowidget.
        WidgetConfig wrong = configure(id, "1234", R.id.radioItalo);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("codice treno non valido, controllare i dati", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertEquals(View.GONE, wrong.findViewById(R.id.overlayContainerWidget).getVisibility());
        assertNull(prefs.getString("codtrenowidget", null));

        // A second screen for the same widget id accepts 9911, which is stored with type 1 in both
        // type keys.
        WidgetConfig right = configure(id, "9911", R.id.radioItalo);
        waitFor(right::isFinishing);
        assertEquals("9911", prefs.getString("codtrenoserviceupdate", null));
        assertEquals(1, prefs.getInt("tipotrenoserviceupdate", -1));
        assertEquals(1, prefs.getInt("tipowidget", -1));
        assertEquals(Activity.RESULT_OK, shadowOf(right).getResultCode());
    }

    @Test
    public void italoCheckWithoutNetworkReleasesTheScreen() throws Exception {
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
        // A null active network makes getActiveNetworkInfo return null, so the app code sees no
        // connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        WidgetConfig screen = configure(id, "9911", R.id.radioItalo);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // Only the start of the message is fixed; the rest may vary.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problemi nel recupero dei dati"));
        assertEquals(View.GONE, screen.findViewById(R.id.overlayContainerWidget).getVisibility());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void refreshDrawsTheNextStopAndDelayOfATrenitaliaTrain() throws Exception {
        // A train running now if there is one, so that it has a next stop.
        String[][] trains = {{"S01700", "9512"}, {"S08409", "9541"}, {"S08409", "9633"}, {"S02593", "8305"},
                {"S08409", "588"}, {"S09218", "727"}, {"S02593", "2110"}, {"S00219", "2110"}, {"S01700", "2625"}};
        // Defaults used when no listed train is running: the first pair, and "N/A" as the expected
        // next stop.
        String[] train = trains[0];
        String nextStop = "N/A";
        // A train counts only if a stop other than the last one is flagged stazioneCorrente, so i
        // + 1 always exists. A later match overwrites an earlier one: if 9541 and 8305 were both
        // running, 8305 would be used.
        for (String[] t : trains) {
            JSONArray stops = new JSONArray(fetch(VT + "tratteCanvas/" + t[0] + "/" + t[1]));
            for (int i = 0; i < stops.length() - 1; i++) {
                if (stops.getJSONObject(i).getBoolean("stazioneCorrente")) {
                    train = t;
                    nextStop = stops.getJSONObject(i + 1).getJSONObject("fermata").getString("stazione");
                }
            }
        }
        // Writes the same keys the set-up screen stores, so the screen is skipped. commit() is
        // synchronous, so the provider reads the new values.
        prefs.edit().putString("codtrenowidget", train[1]).putString("codtrenoserviceupdate", train[1])
                .putString("codstazioneserviceupdate", train[0]).putInt("tipotrenoserviceupdate", 0).commit();
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
        assertEquals(train[1], text(id, R.id.trainname));

        refresh(id);
        // Fetched after the refresh, so it reflects the same moment as the widget's request.
        JSONObject status = new JSONObject(fetch(VT + "andamentoTreno/" + train[0] + "/" + train[1]));
        // optString gives "" when compNumeroTreno is missing, in which case waitFor would fail.
        waitFor(() -> text(id, R.id.text_train_name).equals(status.optString("compNumeroTreno")));
        // When a next stop was found, its name is expected in text_train_number; when none was,
        // the widget is expected to show "N/A" in text_next_station.
        assertEquals(nextStop, nextStop.equals("N/A") ? text(id, R.id.text_next_station) : text(id, R.id.text_train_number));
        assertEquals(String.valueOf(status.getInt("ritardo")), text(id, R.id.text_train_delay));
        assertEquals(train[1], text(id, R.id.trainname));
        // layout_update becomes visible after a successful refresh.
        assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(R.id.layout_update).getVisibility());

        // A refresh that fails keeps the data already shown.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Because views are recreated on every update, the checks below prove that a failed
        // refresh either sends no update or resends the old data in full.
        refresh(id);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(status.optString("compNumeroTreno"), text(id, R.id.text_train_name));
        assertEquals(String.valueOf(status.getInt("ritardo")), text(id, R.id.text_train_delay));
    }

    @Test
    public void refreshDrawsTheNextStopAndDelayOfAnItaloTrain() throws Exception {
        // Same choice as the other refresh test, but from italoinviaggio data. The next stop is
        // the first unreached stop right after a reached one, and Delay is read from that run. The
        // last running train in the list wins.
        String train = "9911";
        String nextStop = "N/A";
        int delay = 0;
        for (String t : new String[] {"9911", "9944"}) {
            JSONObject run = new JSONObject(fetch("https://italoinviaggio.italotreno.it/api/RicercaTrenoService?TrainNumber=" + t));
            JSONArray stops = run.getJSONArray("TrainStops");
            for (int i = 0; i < stops.length() - 1; i++) {
                if (stops.getJSONObject(i).getBoolean("Reached") && !stops.getJSONObject(i + 1).getBoolean("Reached")) {
                    train = t;
                    nextStop = stops.getJSONObject(i + 1).getString("StationName");
                    delay = run.getInt("Delay");
                }
            }
        }
        // Type 1 needs no station key; only the train number is stored.
        prefs.edit().putString("codtrenowidget", train).putString("codtrenoserviceupdate", train)
                .putInt("tipotrenoserviceupdate", 1).commit();
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);

        refresh(id);
        // Italo trains are named "NTV " followed by the number, e.g. "NTV 9911".
        String name = "NTV " + train;
        waitFor(() -> text(id, R.id.text_train_name).equals(name));
        assertEquals(nextStop, nextStop.equals("N/A") ? text(id, R.id.text_next_station) : text(id, R.id.text_train_number));
        // The delay is only checked for a running train; otherwise delay keeps its default 0,
        // which the widget need not show.
        if (!nextStop.equals("N/A")) assertEquals(String.valueOf(delay), text(id, R.id.text_train_delay));
        assertEquals(train, text(id, R.id.trainname));

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        refresh(id);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(name, text(id, R.id.text_train_name));
    }

    @Test
    public void italoNextStopPlatformKeepsItsSpace() throws Exception {
        // At 10:30 train 9911 has left Firenze; its next stop, Roma Termini, has platform "1 Est".
        LocalServer.clock("10:30");
        // The finally block restores clock(null) even when an assertion fails, so later tests on
        // the shared server do not see the fixed time.
        try {
            prefs.edit().putString("codtrenowidget", "9911").putString("codtrenoserviceupdate", "9911")
                    .putInt("tipotrenoserviceupdate", 1).commit();
            int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
            refresh(id);
            waitFor(() -> text(id, R.id.text_train_name).equals("NTV 9911"));
            // The station name is expected upper-cased in text_train_number, and the platform in
            // text_next_station with its inner space kept.
            assertEquals("ROMA TERMINI", text(id, R.id.text_train_number));
            assertEquals("1 Est", text(id, R.id.text_next_station));
        } finally {
            LocalServer.clock(null);
        }
    }

    @Test
    public void resetAndDeletingTheWidgetForgetTheTrain() {
        prefs.edit().putString("codtrenowidget", "9512").commit();
        int id = widgets.createWidget(WidgetProvider.class, R.layout.widgetlayout);
        assertEquals("9512", text(id, R.id.trainname));
        // The click broadcasts to the provider; idling the looper delivers it before the checks.
        assertTrue(widgets.getViewFor(id).findViewById(R.id.resetbutton).performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Reset redraws the default title and removes the stored train.
        assertEquals("SCEGLI TRENO", text(id, R.id.trainname));
        assertNull(prefs.getString("codtrenowidget", null));

        // The train is stored again so that the deletion's effect can be seen.
        prefs.edit().putString("codtrenowidget", "9512").commit();
        // The explicit component sends the deletion broadcast only to WidgetProvider, as the home
        // screen does when a widget is removed.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(app, WidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(prefs.getString("codtrenowidget", null));
    }
}
