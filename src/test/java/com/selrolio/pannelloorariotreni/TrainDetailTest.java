/*
 * Opens the train detail activity under Robolectric against the local server and checks the
 * header, the stop rows and their layout for tipo 0 and tipo 1 trains. It also covers the error
 * toasts, the heart favourite, the stop alarm service and opening a stop's board. openDetail
 * builds and resumes the activity from the four extras. loadedDetail then waits until the stop
 * container holds the expected number of rows, which serves as the load-finished signal for every
 * test. Tests that move the server's clock restore it in a finally block.
 */
package com.selrolio.pannelloorariotreni;

import static android.os.Looper.getMainLooper;
import static com.selrolio.pannelloorariotreni.StationBoardTest.loaded;
import static com.selrolio.pannelloorariotreni.StationBoardTest.notificationText;
import static com.selrolio.pannelloorariotreni.StationBoardTest.registerSound;
import static com.selrolio.pannelloorariotreni.StationBoardTest.startBoard;
import static com.selrolio.pannelloorariotreni.StationBoardTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Parcel;
import android.os.Vibrator;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.room.Room;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrolio.pannelloorariotreni.db.AppDb;
import com.selrolio.pannelloorariotreni.favorites.Favorites;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;
import com.google.gson.Gson;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Jobs 11 to 15: train detail (Trenitalia and Italo), its heart, the stop alarm, a stop's board. */
@RunWith(RobolectricTestRunner.class)
public class TrainDetailTest {

    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    static DetailTrenoActivity openDetail(String code, String station, String longCode, int tipo) {
        // The extras are codiceTreno, codiceStazione, codiceTrenoLungo and tipo; the tipo 1 tests
        // pass a blank station, and one test passes a null long code.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), DetailTrenoActivity.class)
                .putExtra("codiceTreno", code).putExtra("codiceStazione", station)
                .putExtra("codiceTrenoLungo", longCode).putExtra("tipo", tipo);
        // setup runs the lifecycle through resume, so when this returns the loads have started but
        // not finished.
        return Robolectric.buildActivity(DetailTrenoActivity.class, i).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static List<String> stopNames(DetailTrenoActivity detail) {
        LinearLayout stops = detail.findViewById(R.id.stops_container);
        List<String> out = new ArrayList<>();
        // The stop name sits in each row's trainNumberView, so this lists the stop names in row
        // order.
        for (int i = 0; i < stops.getChildCount(); i++) out.add(text(stops.getChildAt(i), R.id.trainNumberView));
        return out;
    }

    static DetailTrenoActivity loadedDetail(String code, String station, String longCode, int tipo, int stops) throws Exception {
        DetailTrenoActivity detail = openDetail(code, station, longCode, tipo);
        // The row count is the only completion signal; a wrong count makes waitFor fail after
        // about 30 s.
        waitFor(() -> ((LinearLayout) detail.findViewById(R.id.stops_container)).getChildCount() == stops);
        return detail;
    }

    @Test
    public void trenitaliaTrainShowsStubStatusAndStops() throws Exception {
        DetailTrenoActivity detail = loadedDetail("9512", "S01700", "", 0, 5);
        View root = detail.getWindow().getDecorView();
        assertEquals("MILANO CENTRALE", text(root, R.id.TextViewOrigin));
        assertEquals("ROMA TERMINI", text(root, R.id.TextViewDestination));
        assertEquals("07:00", text(root, R.id.TextViewCategory));
        assertEquals("10:10", text(root, R.id.TextViewArrOperator));
        // The delay is shown as a bare integer with an optional minus sign.
        assertTrue(text(root, R.id.textViewDelay).matches("-?\\d+"));
        assertEquals("FR 9512", detail.getSupportActionBar().getTitle().toString());
        assertEquals(List.of("MILANO CENTRALE", "MILANO ROGOREDO", "BOLOGNA CENTRALE", "FIRENZE S. M. NOVELLA", "ROMA TERMINI"),
                stopNames(detail));
        // Opens the same Room file name the app uses, allowing main-thread queries so the test can
        // read on its own thread.
        AppDb db = Room.databaseBuilder(detail, AppDb.class, "appdb.db").allowMainThreadQueries().build();
        waitFor(() -> {
            try {
                // While the row is missing, blockingGet or the dereference of its result throws;
                // that counts as not yet, and polling goes on.
                return "FR 9512".equals(db.trainResultDao().getTrainResult("9512", 0).blockingGet().getStationName());
            } catch (RuntimeException notYet) {
                return false;
            }
        });
    }

    /** Checks that the view is shown, has a width and lies inside the window; gives its left and right there. */
    static int[] onScreen(View view) {
        int[] at = new int[2];
        // Coordinates are relative to the window, and the root view's width is the window's width.
        view.getLocationInWindow(at);
        int window = view.getRootView().getWidth();
        // A single assertion covers being shown, a non-zero width, a left edge at or past 0 and a
        // right edge within the window.
        assertTrue(view.isShown() && view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= window);
        return new int[] {at[0], at[0] + view.getWidth()};
    }

    /** At 08:30 FR 9512 has passed MILANO CENTRALE and ROGOREDO and stands at BOLOGNA: those rows have no bell. */
    @Test
    public void everyStopShowsItsNameAndTimesOnScreenWithOrWithoutBell() throws Exception {
        // Fixes the server's time so that the train's position along its stops is known; the
        // finally block restores the real clock even if an assertion fails.
        LocalServer.clock("08:30");
        try {
            LinearLayout stops = loadedDetail("9512", "S01700", "FR 9512", 0, 5).findViewById(R.id.stops_container);
            // Two seconds of looper time let posted layout passes settle before positions are
            // measured.
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
            for (int i = 0; i < 5; i++) {
                View row = stops.getChildAt(i);
                // Rows 0 to 2 must have no bell and rows 3 and 4 must have one; for example, i =
                // 2, BOLOGNA, has none.
                assertEquals(i < 3 ? View.GONE : View.VISIBLE, row.findViewById(R.id.alarmButton).getVisibility());
                int[] name = onScreen(row.findViewById(R.id.trainNumberView));
                int[] time = onScreen(row.findViewById(R.id.platformView));
                // Each name must end strictly before its destination column begins, and each time
                // before its delay column, so the columns never overlap.
                assertTrue(name[1] < onScreen(row.findViewById(R.id.destinationView))[0]);
                assertTrue(time[1] < onScreen(row.findViewById(R.id.delayView))[0]);
            }
        } finally {
            LocalServer.clock(null);
        }
    }

    @Test
    public void italoTrainShowsItsCardAndStops() throws Exception {
        // tipo 1 with a blank station must give six stop rows.
        DetailTrenoActivity detail = loadedDetail("9911", "", "NTV 9911", 1, 6);
        View root = detail.getWindow().getDecorView();
        // The card_noop card is shown for this kind of train, with its number, origin and
        // destination filling the fields checked below.
        assertEquals(View.VISIBLE, root.findViewById(R.id.card_noop).getVisibility());
        assertEquals("9911", text(root, R.id.textViewStationName));
        assertEquals("TORINO PORTA NUOVA", text(root, R.id.textViewPlatform_info));
        assertEquals("NAPOLI CENTRALE", text(root, R.id.textViewDate));
        assertEquals("BOLOGNA CENTRALE", stopNames(detail).get(2));
        LinearLayout stops = detail.findViewById(R.id.stops_container);
        // The first row is labelled Partenza and the last Arrivo.
        assertEquals("Partenza", text(stops.getChildAt(0), R.id.viaView));
        assertEquals("Arrivo", text(stops.getChildAt(5), R.id.viaView));
    }

    /** At 06:00 Italo 9911 has not left: its stops show their times and, on the platform line, their platforms. */
    @Test
    public void italoStopsShowTheirTimesAndPlatforms() throws Exception {
        // The clock is fixed before departure so the scheduled times and platforms are shown; the
        // finally block restores it.
        LocalServer.clock("06:00");
        try {
            LinearLayout stops = loadedDetail("9911", "", "NTV 9911", 1, 6).findViewById(R.id.stops_container);
            assertEquals("07:05", text(stops.getChildAt(0), R.id.platformView));
            // For this kind of train the delayView line carries the platform as "Binario: "
            // followed by its number.
            assertEquals("Binario: 15", text(stops.getChildAt(0), R.id.delayView));
            assertEquals("12:45", text(stops.getChildAt(5), R.id.platformView));
            assertEquals("Binario: 16", text(stops.getChildAt(5), R.id.delayView));
        } finally {
            LocalServer.clock(null);
        }
    }

    @Test
    public void unknownTrainsShowTheErrorToasts() throws Exception {
        DetailTrenoActivity italo = openDetail("1234", "", "NTV 1234", 1);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        // The toast for an unknown tipo 1 train must match exactly, and no stop rows may be built.
        assertEquals("Problema recupero dati treno italo, riprovare", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((LinearLayout) italo.findViewById(R.id.stops_container)).getChildCount());

        // Clears the first toast so the next wait cannot be satisfied by the old message.
        ShadowToast.reset();
        DetailTrenoActivity trenitalia = openDetail("1", "S01700", "", 0);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("errore nel caricamento dati"));
        Toolbar toolbar = trenitalia.findViewById(R.id.toolbar);
        // When the load fails, the heart menu item stays hidden.
        assertFalse(toolbar.getMenu().findItem(R.id.action_preferiti).isVisible());
    }

    @Test
    public void heartStoresAndRemovesTheTrain() throws Exception {
        DetailTrenoActivity detail = loadedDetail("9512", "S01700", "FR 9512", 0, 5);
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_preferiti).isVisible());
        PreferenceStore prefs = new PreferenceStore(detail);
        shadowOf(detail).clickMenuItem(R.id.action_preferiti);
        // Idling lets the write and the icon change posted by the click run before the favourites
        // are read back.
        shadowOf(getMainLooper()).idle();
        Favorites fav = new Gson().fromJson(prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class), Favorites.class);
        // Train favourites are looked up by number and tipo.
        assertTrue(fav.isPresentTreno("9512", 0));
        assertEquals(R.drawable.ic_favorite_white_24dp,
                shadowOf(toolbar.getMenu().findItem(R.id.action_preferiti).getIcon()).getCreatedFromResId());
        // A second click removes the train from favourites again.
        shadowOf(detail).clickMenuItem(R.id.action_preferiti);
        shadowOf(getMainLooper()).idle();
        fav = new Gson().fromJson(prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class), Favorites.class);
        assertFalse(fav.isPresentTreno("9512", 0));
    }

    /**
     * REG 2625 runs 22:05-23:55 from MILANO CENTRALE, so its last stop is ahead of the clock at
     * any time of day but the few minutes before midnight.
     */
    @Test
    public void alarmServiceCountsDownToAStopAndRingsWhenDue() throws Exception {
        registerSound(R.raw.sveglia);
        DetailTrenoActivity detail = loadedDetail("2625", "S01700", "REG 2625", 0, 3);
        LinearLayout stops = detail.findViewById(R.id.stops_container);
        View last = stops.getChildAt(2);
        assertEquals(View.VISIBLE, last.findViewById(R.id.alarmButton).getVisibility());
        last.findViewById(R.id.alarmButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.seekBar1)).setProgress(0);
        // With the seek bar at 0, the positive button starts the alarm service, whose intent is
        // captured next.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(detail.getApplication()).getNextStartedService();
        assertEquals(ServiceupdateSveglia.class.getName(), intent.getComponent().getClassName());

        NotificationManager nm = detail.getSystemService(NotificationManager.class);
        ServiceController<ServiceupdateSveglia> service = Robolectric.buildService(ServiceupdateSveglia.class, intent).create().startCommand(0, 1);
        // The foreground notification must already use the sveglia_fermata channel on the first
        // start.
        assertEquals("sveglia_fermata", shadowOf(service.get()).getLastForegroundNotification().getChannelId());
        // The pattern fixes the whole text, each part ending in "|"; for example, "Fermata BOLOGNA
        // CENTRALE|ritardo treno: 3|sveglia tra: 12 min|".
        waitFor(() -> shadowOf(nm).getNotification(1338) != null
                && notificationText(shadowOf(nm).getNotification(1338)).matches("Fermata BOLOGNA CENTRALE\\|ritardo treno: -?\\d+\\|sveglia tra: \\d+ min\\|"));
        // The first instance is destroyed before a new one is built from the changed intent.
        service.destroy();

        // The same stop with an alarm set further ahead than the train is: it is due at once.
        intent.putExtra("minuti", 24 * 60);
        Vibrator vibrator = detail.getSystemService(Vibrator.class);
        // Claims a vibrator so that the ring has one to use; the recorded pattern is checked
        // below.
        shadowOf(vibrator).setHasVibrator(true);
        service = Robolectric.buildService(ServiceupdateSveglia.class, intent).create().startCommand(0, 2);
        waitFor(() -> notificationText(shadowOf(nm).getNotification(1338)).contains("Sveglia ATTIVA"));
        assertTrue(shadowOf(vibrator).getPattern().length > 0);
        shadowOf(nm).getNotification(1338).deleteIntent.send();
        // Copied into a local that is never reassigned so the lambda can capture it, since service
        // is assigned twice.
        ServiceController<ServiceupdateSveglia> ringing = service;
        waitFor(() -> shadowOf(ringing.get()).isStoppedBySelf());
        // Destroying the service ends the ringing instance after it has stopped itself.
        service.destroy();
    }

    @Test
    public void aStopOpensItsBoard() throws Exception {
        DetailTrenoActivity detail = loadedDetail("9512", "S01700", "FR 9512", 0, 5);
        ((LinearLayout) detail.findViewById(R.id.stops_container)).getChildAt(2).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        assertEquals(StazioneActivity.class.getName(), next.getComponent().getClassName());
        // Android hands the intent over parcelled.
        Parcel p = Parcel.obtain();
        next.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(p);
        // The class loader lets the nested bundle rebuild Station when the extras are unparcelled.
        delivered.setExtrasClassLoader(Station.class.getClassLoader());
        StazioneActivity board = startBoard(delivered);
        waitFor(() -> loaded(board, 0) && loaded(board, 1));
        assertEquals("BOLOGNA CENTRALE", board.getSupportActionBar().getTitle().toString());
        assertTrue(StationBoardTest.rows(board, 0).size() > 0);
    }

    @Test
    public void detailOpenedWithoutALongCodeTakesTheTrainsOwn() throws Exception {
        // A null long code must still give the "FR 9512" title and a visible heart.
        DetailTrenoActivity detail = loadedDetail("9512", "S01700", null, 0, 5);
        assertEquals("FR 9512", detail.getSupportActionBar().getTitle().toString());
        Toolbar toolbar = detail.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.action_preferiti).isVisible());
    }
}
