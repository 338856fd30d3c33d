/*
 * Drives the station board activity under Robolectric against the local server, which is started
 * once per class, and checks its two pages, the sub-station chooser, the favourite star and the
 * tracking service's notifications. The static helpers build the launch intent and poll the main
 * looper until a condition holds. Others read rows back both from the list adapters and from the
 * server's own JSON, so the two can be compared, and flatten notification views into text.
 * TrainDetailTest and StopAlarmServiceTest reuse these helpers. Page 0 is compared with departures
 * and page 1 with arrivals throughout.
 */
package com.selrolio.pannelloorariotreni;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrolio.pannelloorariotreni.favorites.Favorites;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Jobs 8, 9 and 10: the station board, its favourite star and the train tracking service. */
@RunWith(RobolectricTestRunner.class)
public class StationBoardTest {
    /**
     * Base URL that stubRows reads; with the proxy port set to the local server's, the answers
     * come from that server.
     */
    private static final String VT = "http://www.viaggiatreno.it/viaggiatrenonew/resteasy/viaggiatreno/";

    @BeforeClass
    public static void server() throws Exception {
        // start returns at once if this JVM has already started the server or its port already
        // accepts connections, so every test class can call it.
        LocalServer.start();
    }

    static Intent boardIntent(String name, String code) {
        // The station travels as the parcelable "stazione" inside a Bundle, which is itself the
        // "bundle" extra; the two zeros fill the remaining Station constructor arguments.
        Bundle b = new Bundle();
        b.putParcelable("stazione", new Station(name, code, 0, 0));
        return new Intent(RuntimeEnvironment.getApplication(), StazioneActivity.class).putExtra("bundle", b);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 600 rounds of 50 ms sleep, about 30 s of wall time, with the main looper idled
        // each round so results posted by background loads get delivered.
        for (int i = 0; i < 600 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle and check, so a condition that is still false after the loop ends in a
        // failed assertion rather than a silent return.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }

    static ListView list(StazioneActivity board, int page) {
        // getPageFragment gives null until the pager has created that page, so callers wait on
        // loaded first.
        return board.getPageFragment(page).getView().findViewById(R.id.listtreni);
    }

    /** Each row as the user sees it: badge, time, destination (or origin on arrivals). */
    static List<String> rows(StazioneActivity board, int page) {
        ListView list = list(board, page);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each position is bound into a fresh view with no convertView, so the text comes from
            // the adapter's binding and not from whatever the ListView has laid out.
            View row = list.getAdapter().getView(i, null, list);
            // Fields are joined with single spaces, the same format stubRows builds, so the two
            // lists can be compared with equals.
            out.add(((TextView) row.findViewById(R.id.compNumeroTreno)).getText() + " "
                    + ((TextView) row.findViewById(R.id.orarioPartenza)).getText() + " "
                    + ((TextView) row.findViewById(R.id.trackView)).getText());
        }
        return out;
    }

    /** The same rows from the stub's own answer, in its order. */
    static List<String> stubRows(String kind, String code) throws Exception {
        StringBuilder body = new StringBuilder();
        // The URL is base + kind + "/" + code + "/now"; the whole body is gathered into one string
        // because it is parsed as a single JSON array.
        try (BufferedReader r = new BufferedReader(new InputStreamReader(new URL(VT + kind + "/" + code + "/now").openStream()))) {
            for (String line; (line = r.readLine()) != null; ) body.append(line);
        }
        JSONArray a = new JSONArray(body.toString());
        List<String> out = new ArrayList<>();
        // Any kind other than "partenze" is read as arrivals, which selects the arrival time and
        // the origin fields.
        boolean dep = kind.equals("partenze");
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getJSONObject(i).getString("compNumeroTreno") + " "
                    + a.getJSONObject(i).getString(dep ? "compOrarioPartenza" : "compOrarioArrivo") + " "
                    + a.getJSONObject(i).getString(dep ? "destinazione" : "origine"));
        }
        return out;
    }

    /** "ultimo aggiornamento: HH:mm:ss" once the page has its answer. */
    static boolean loaded(StazioneActivity board, int page) {
        // Only a title with a full HH:mm:ss timestamp counts as loaded, so an empty or placeholder
        // title does not; the null check covers a page the pager has not created yet.
        return board.getPageFragment(page) != null && ((TextView) board.getPageFragment(page).getView()
                .findViewById(R.id.mytitlesholder)).getText().toString().matches("ultimo aggiornamento: \\d\\d:\\d\\d:\\d\\d");
    }

    /**
     * Opens the board as Android does: the pager makes its two pages on its first layout, which on
     * a device comes long before the loads started in onResume return; here the window is shown
     * and laid out before resume, so a cold test JVM cannot deliver the loads first.
     */
    static StazioneActivity startBoard(Intent intent) {
        ActivityController<StazioneActivity> c = Robolectric.buildActivity(StazioneActivity.class, intent)
                .create().start().postCreate(null).visible();
        // 100 ms of looper time lets the first layout and the pager's page creation run before
        // resume.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        return c.resume().get();
    }

    static StazioneActivity openBoard(String name, String code) throws InterruptedException {
        StazioneActivity board = startBoard(boardIntent(name, code));
        // Both pages must show their timestamp before rows are read, since either page's load may
        // finish first.
        waitFor(() -> loaded(board, 0) && loaded(board, 1));
        return board;
    }

    /** The visible texts of a notification's custom view, each followed by '|'. */
    static String notificationText(Notification n) {
        Context context = RuntimeEnvironment.getApplication();
        StringBuilder b = new StringBuilder();
        // apply inflates the RemoteViews into a real view tree, with a throwaway FrameLayout as
        // parent, so its texts can be walked.
        collect(n.contentView.apply(context, new FrameLayout(context)), b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Depth-first, with children in index order. Only each view's own visibility is checked,
        // so a visible TextView inside a GONE parent is still collected.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) b.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), b);
        }
    }

    /** MediaPlayer.create under Robolectric needs to know the raw sound. */
    static void registerSound(int rawId) {
        Context context = RuntimeEnvironment.getApplication();
        // Registers a duration of 500 ms and no preparation delay under the android.resource URI
        // of the raw id, the URI that MediaPlayer.create resolves.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + rawId),
                new ShadowMediaPlayer.MediaInfo(500, 0));
    }

    @Test
    public void boardShowsStubDeparturesAndArrivalsInOrder() throws Exception {
        StazioneActivity board = openBoard("MILANO CENTRALE", "S01700");
        assertEquals("MILANO CENTRALE", board.getSupportActionBar().getTitle().toString());
        // Whole-list equality checks both the content and the order of each page against the
        // server's answer.
        assertEquals(stubRows("partenze", "S01700"), rows(board, 0));
        assertEquals(stubRows("arrivi", "S01700"), rows(board, 1));
        // A fixed known row fails the test if both sides came back empty, a case the equality
        // above would let pass.
        assertTrue(rows(board, 0).contains("FR 9512 07:00 ROMA TERMINI"));
        ListView arrivals = list(board, 1);
        View row = arrivals.getAdapter().getView(0, null, arrivals);
        assertEquals("Origine", ((TextView) row.findViewById(R.id.destinationLabel)).getText().toString());
        // A non-null tint list shows the delay field of an arrivals row was given a coloured
        // background tint.
        assertNotNull(((TextView) row.findViewById(R.id.ritardo)).getBackgroundTintList());
    }

    @Test
    public void unknownStationShowsEmptyText() throws Exception {
        StazioneActivity board = openBoard("NESSUNA", "S99999");
        for (int page = 0; page < 2; page++) {
            // An unknown code must give zero rows on both pages, with the empty-list text shown in
            // their place.
            assertEquals(0, list(board, page).getAdapter().getCount());
            assertEquals(View.VISIBLE, board.getPageFragment(page).getView().findViewById(R.id.lista_treni_vuota).getVisibility());
        }
        Toolbar toolbar = board.findViewById(R.id.toolbar);
        // For a station with no rows, the sub-station menu item stays hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_changestations2).isVisible());
    }

    @Test
    public void noNetworkShowsToast() throws Exception {
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // A null active network simulates being offline; startBoard is used without waiting for
        // loads, and the test waits for the toast instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        startBoard(boardIntent("MILANO CENTRALE", "S01700"));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Problema di rete"));
    }

    @Test
    public void subStationChoiceReloadsWithTheOtherCode() throws Exception {
        StazioneActivity board = openBoard("MILANO CENTRALE", "S01700");
        Toolbar toolbar = board.findViewById(R.id.toolbar);
        // The item may become visible only after the pages load, so the test waits for it before
        // clicking.
        waitFor(() -> toolbar.getMenu().findItem(R.id.action_changestations2).isVisible());
        shadowOf(board).clickMenuItem(R.id.action_changestations2);
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The chooser must offer three entries; position 1 is picked below, and its station's
        // code, S01645, is the one the reload is checked against.
        assertEquals(3, chooser.getListView().getAdapter().getCount());
        assertEquals("MILANO PORTA GARIBALDI", chooser.getListView().getAdapter().getItem(1));
        shadowOf(chooser).clickOnItem(1);
        assertEquals("MILANO PORTA GARIBALDI", board.getSupportActionBar().getTitle().toString());
        List<String> expected = stubRows("partenze", "S01645");
        // loaded alone is not enough, because the old station's timestamps already satisfy it; the
        // rows must also equal the new station's departures.
        waitFor(() -> loaded(board, 0) && loaded(board, 1) && rows(board, 0).equals(expected));
        // Pins the first expected row, so an empty answer for the new code fails the test.
        assertTrue(expected.get(0).startsWith("REG 2110"));
        assertEquals(stubRows("arrivi", "S01645"), rows(board, 1));
    }

    @Test
    public void starStoresAndRemovesTheStation() throws Exception {
        StazioneActivity board = openBoard("MILANO CENTRALE", "S01700");
        // Favourites are read back from the same preference store, as Gson JSON under
        // KEY_JSON_FAVORITES.
        PreferenceStore prefs = new PreferenceStore(board);
        Toolbar toolbar = board.findViewById(R.id.toolbar);
        shadowOf(board).clickMenuItem(R.id.action_fav1);
        // Idling lets work posted by the click, such as the store write and the icon change, run
        // before the assertions.
        shadowOf(getMainLooper()).idle();
        Favorites fav = new Gson().fromJson(prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class), Favorites.class);
        assertTrue(fav.isPresentStation("S01700"));
        assertEquals(R.drawable.ic_action_important,
                shadowOf(toolbar.getMenu().findItem(R.id.action_fav1).getIcon()).getCreatedFromResId());

        // A second click on the same item must undo the first: the station is removed and the icon
        // changes back.
        shadowOf(board).clickMenuItem(R.id.action_fav1);
        shadowOf(getMainLooper()).idle();
        fav = new Gson().fromJson(prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class), Favorites.class);
        assertFalse(fav.isPresentStation("S01700"));
        assertEquals(R.drawable.ic_action_not_important,
                shadowOf(toolbar.getMenu().findItem(R.id.action_fav1).getIcon()).getCreatedFromResId());
    }

    /** The first departure's tracking dialog, with a time limit of 90 minutes, started. */
    static Intent trackingIntent(StazioneActivity board) {
        ListView departures = list(board, 0);
        // A freshly bound row's container is clicked; the dialog opens even though that row is not
        // attached to the list.
        departures.getAdapter().getView(0, null, departures).findViewById(R.id.rowContainer).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(R.id.checkTimeEnd)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.editTimeEnd)).setText("90");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The intent is only captured here, not run; the tests build the service from it
        // themselves.
        Intent started = shadowOf(board.getApplication()).getNextStartedService();
        assertEquals(Serviceupdatetreno.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void trackingServicePostsItsNotificationAndTheDelayChange() throws Exception {
        registerSound(R.raw.alert);
        StazioneActivity board = openBoard("MILANO CENTRALE", "S01700");
        Intent intent = trackingIntent(board);
        // With the interval left untouched the intent carries sec 15; the 90 typed into the
        // time-end field comes back as minstop.
        assertEquals(15, intent.getIntExtra("sec", 0));
        assertEquals(90, intent.getIntExtra("minstop", 0));
        assertEquals(-1, intent.getIntExtra("secaltro", 0));
        TrainInfo train = intent.getParcelableExtra("treno");
        // The delay the server reported is kept, so the expected "Da 99 a …" text can be built
        // from it.
        String stubDelay = train.getDelay();
        // The board was read when the train had another delay than the stub gives now.
        train.setDelay("99");

        // Flags 0 and start id 1; the foreground notification must be posted within this call.
        ServiceController<Serviceupdatetreno> service = Robolectric.buildService(Serviceupdatetreno.class, intent).create().startCommand(0, 1);
        Notification first = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("updateTreno", first.getChannelId());
        // Before any poll returns, the foreground notification shows the waiting text.
        assertTrue(notificationText(first).contains("In attesa di aggiornamenti"));

        NotificationManager nm = board.getSystemService(NotificationManager.class);
        // Notification 1337 must report the change from the forced 99 to the current delay; for
        // example, a server delay of 5 gives "Ritardo: Da 99 a 5".
        waitFor(() -> shadowOf(nm).getNotification(1337) != null
                && notificationText(shadowOf(nm).getNotification(1337)).contains("Ritardo: Da 99 a " + stubDelay));
        assertTrue(notificationText(shadowOf(nm).getNotification(1337)).startsWith("Treno " + train.getTrainNumber() + "|"));

        // Sending the delete intent acts like the user dismissing the notification, and the
        // service must then stop itself.
        shadowOf(nm).getNotification(1337).deleteIntent.send();
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        // Destroying the service ends it, so its polling does not run on into later tests.
        service.destroy();
    }

    @Test
    public void trackingStartedAgainOnTheRunningServiceKeepsPolling() throws Exception {
        registerSound(R.raw.alert);
        StazioneActivity board = openBoard("MILANO CENTRALE", "S01700");
        Intent intent = trackingIntent(board);
        TrainInfo train = intent.getParcelableExtra("treno");
        train.setDelay("99");
        ServiceController<Serviceupdatetreno> service = Robolectric.buildService(Serviceupdatetreno.class, intent).create().startCommand(0, 1);
        NotificationManager nm = board.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getNotification(1337) != null
                && notificationText(shadowOf(nm).getNotification(1337)).contains("Ritardo: Da 99 a "));
        train.setDelay("98");
        // A second start with start id 2 on the same instance, with the old delay now 98; the
        // notification must then report from 98, which shows the running poll took the new train.
        service.withIntent(intent).startCommand(0, 2);
        waitFor(() -> notificationText(shadowOf(nm).getNotification(1337)).contains("Ritardo: Da 98 a "));
        // Restarting the running service must not raise any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        service.destroy();
    }

    @Test
    public void trackingServiceTellsATrainGoneFromTheBoard() throws Exception {
        registerSound(R.raw.alert);
        StazioneActivity board = openBoard("MILANO CENTRALE", "S01700");
        Intent intent = trackingIntent(board);
        ((TrainInfo) intent.getParcelableExtra("treno")).setTrainNumber("1");
        // With train number 1, which no row on the board has, the service must report the train as
        // removed.
        ServiceController<Serviceupdatetreno> service = Robolectric.buildService(Serviceupdatetreno.class, intent).create().startCommand(0, 1);
        NotificationManager nm = board.getSystemService(NotificationManager.class);
        waitFor(() -> shadowOf(nm).getNotification(1337) != null
                && notificationText(shadowOf(nm).getNotification(1337)).contains("Treno RIMOSSO dal tabellone!"));
        service.destroy();
    }
}
