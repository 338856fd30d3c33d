/*
 * Checks TreniActivity, the screen that lists journey solutions, under Robolectric against the
 * LocalServer stub. Each test builds the activity from a journey intent, or from a CalcolaViaggio
 * parcel it makes itself, then reads rows through the list adapter. It then clicks train badges
 * and checks the intent started or the toast shown. The helpers find rows, badges and texts by id.
 * nextStarted waits for an activity start, because a badge click may record its start only after
 * the click has returned.
 */
package com.selrolio.pannelloorariotreni;

import static android.os.Looper.getMainLooper;
import static com.selrolio.pannelloorariotreni.TrainDetailTest.onScreen;
import static com.selrolio.pannelloorariotreni.ui.search.SearchTabTest.journeyIntent;
import static com.selrolio.pannelloorariotreni.ui.search.SearchTabTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.lookup.TrainBadgeView;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;
import com.selrolio.pannelloorariotreni.model.Soluzione;
import com.selrolio.pannelloorariotreni.model.Vehicle;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Job 7: the solutions list (TreniActivity), its train badges, train search and Italo check. */
@RunWith(RobolectricTestRunner.class)
public class TreniActivityTest {

    /**
     * Starts the stub server once for the whole class, before any activity is built, so that the
     * journey and train requests the screen makes get an answer.
     */
    @BeforeClass
    public static void server() throws Exception {
        LocalServer.start();
    }

    /**
     * Asks the adapter for a fresh view at the position, with no recycled view, so a row can be
     * read even if the list has not laid it out.
     */
    private static View row(TreniActivity screen, int position) {
        ListView list = screen.findViewById(R.id.solutionsList);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Takes the index-th child of the row's icons layout; the cast fails if that child is not a
     * TrainBadgeView.
     */
    private static TrainBadgeView badge(View row, int index) {
        return (TrainBadgeView) ((ViewGroup) row.findViewById(R.id.iconsLayout)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Peeks first so that waiting does not use up the intent, then takes it off the queue, so
     * calls made one after another see starts one after another.
     */
    private static Intent nextStarted(TreniActivity screen) {
        waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void journeyOfTwoSolutionsShowsTwoRowsWithTheirTrains() {
        TreniActivity screen = Robolectric.buildActivity(TreniActivity.class, journeyIntent("MILANO CENTRALE", "ROMA TERMINI")).setup().get();
        assertEquals(2, ((ListView) screen.findViewById(R.id.solutionsList)).getAdapter().getCount());

        View first = row(screen, 0);
        assertEquals("07:00", text(first, R.id.src));
        assertEquals("MILANO CENTRALE", text(first, R.id.dst));
        assertEquals("ROMA TERMINI", text(first, R.id.train_title));
        assertEquals("ore: 3 minuti: 10", text(first, R.id.duration));
        assertEquals(1, ((ViewGroup) first.findViewById(R.id.iconsLayout)).getChildCount());
        assertEquals("9512", text(badge(first, 0), R.id.name));
        assertEquals("FR", text(badge(first, 0), R.id.category));

        View second = row(screen, 1);
        assertEquals("08:15", text(second, R.id.src));
        assertEquals("9911", text(badge(second, 0), R.id.name));
    }

    @Test
    public void trainBadgeOpensItsDetail() {
        TreniActivity screen = Robolectric.buildActivity(TreniActivity.class, journeyIntent("MILANO CENTRALE", "ROMA TERMINI")).setup().get();
        badge(row(screen, 0), 0).performClick();
        Intent detail = nextStarted(screen);
        assertEquals(DetailTrenoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9512", detail.getStringExtra("codiceTreno"));
        // The Trenitalia start carries a station code next to the train number, and neither of the
        // Italo extras checked below.
        assertEquals("S01700", detail.getStringExtra("codiceStazione"));

        // Italo 9911 is not a Trenitalia number: the Italo check finds it running.
        badge(row(screen, 1), 0).performClick();
        Intent italo = nextStarted(screen);
        assertEquals("9911", italo.getStringExtra("codiceTreno"));
        assertEquals("NTV 9911", italo.getStringExtra("codiceTrenoLungo"));
        // The Italo path is marked by tipo 1 and by a long code with the NTV prefix, which the
        // first badge's intent was not checked for.
        assertEquals(1, italo.getIntExtra("tipo", 0));
    }

    /** FA 8305 to BOLOGNA CENTRALE, then Italo 9911 to NAPOLI: a label and a badge each, on screen. */
    @Test
    public void solutionWithAChangeShowsBothTrainsAndTheSecondBadgeOpensItsTrain() {
        TreniActivity screen = Robolectric.buildActivity(TreniActivity.class,
                journeyIntent("VENEZIA SANTA LUCIA", "NAPOLI CENTRALE")).setup().get();
        // Idling lets the list lay out its children, since this test compares real on-screen
        // positions and so reads laid-out children rather than adapter views.
        shadowOf(getMainLooper()).idle();
        View row = ((ListView) screen.findViewById(R.id.solutionsList)).getChildAt(0);
        ViewGroup names = row.findViewById(R.id.namesLayout);
        ViewGroup icons = row.findViewById(R.id.iconsLayout);
        assertEquals(2, icons.getChildCount());
        assertEquals("BOLOGNA CENTRALE", ((TextView) names.getChildAt(1)).getText().toString());
        assertEquals("9911", text(icons.getChildAt(1), R.id.name));
        int[] labels = {onScreen(names.getChildAt(0))[1], onScreen(names.getChildAt(1))[1]};
        int[] badges = {onScreen(icons.getChildAt(0))[0], onScreen(icons.getChildAt(1))[0]};
        // Each leg's label must not lie past its badge, and the first badge must end above the
        // second, so the two legs stack in order.
        assertTrue(labels[0] <= badges[0] && labels[1] <= badges[1]);
        assertTrue(icons.getChildAt(0).getBottom() <= icons.getChildAt(1).getTop());

        icons.getChildAt(1).performClick();
        assertEquals("NTV 9911", nextStarted(screen).getStringExtra("codiceTrenoLungo"));
    }

    /**
     * Every fake leg shares the same origin, destination and times, so only the number and the
     * status tell the legs apart; the arrival is an ISO date-time while the departure is a bare
     * time.
     */
    private static Vehicle vehicle(String number, String kind) {
        Vehicle v = new Vehicle();
        v.setTrainNumber(number);
        v.setStatus(kind);
        v.setOrigin("VENEZIA SANTA LUCIA");
        v.setDestination("BOLOGNA CENTRALE");
        v.setDepartureTime("05:48:00");
        v.setArrivalTime("2026-01-01T08:20:00");
        return v;
    }

    @Test
    public void badgeWithSeveralTrainsListsThemAndUnknownItaloGivesMessage() {
        Soluzione solution = new Soluzione();
        List<Vehicle> vehicles = new ArrayList<>();
        vehicles.add(vehicle("2110", "Regionale"));
        vehicles.add(vehicle("9990", "Italo"));
        vehicles.add(vehicle("991", "Italo"));
        solution.setVehicles(vehicles);
        solution.setDuration("ore: 2 minuti: 32");
        List<Soluzione> solutions = new ArrayList<>();
        solutions.add(solution);
        CalcolaViaggio journey = new CalcolaViaggio();
        journey.setSolutions(solutions);
        Bundle extras = new Bundle();
        // The parcel is built by hand under "soluzioniViaggio", so the screen makes no journey
        // request and shows exactly these three legs as badges 0 to 2.
        extras.putParcelable("soluzioniViaggio", journey);
        TreniActivity screen = Robolectric.buildActivity(TreniActivity.class,
                new Intent().putExtras(extras)).setup().get();

        // Badge 0 is the Regionale 2110; the stub gives two matching trains, so a results list is
        // shown instead of a detail being opened.
        badge(row(screen, 0), 0).performClick();
        ListView results = screen.findViewById(R.id.trainResultsList);
        waitFor(() -> results.getVisibility() == View.VISIBLE);
        assertEquals(2, results.getAdapter().getCount());
        View torino = results.getAdapter().getView(1, null, results);
        assertEquals("TORINO PORTA NUOVA", text(torino, R.id.trainDescription));
        torino.performClick();
        assertEquals("S00219", nextStarted(screen).getStringExtra("codiceStazione"));
        // Back closes the results list and leaves the solutions screen open.
        screen.onBackPressed();
        assertEquals(View.GONE, results.getVisibility());

        // Badge 1, Italo 9990, matches nothing, so only the toast appears and no activity is
        // queued.
        badge(row(screen, 0), 1).performClick();
        waitFor(() -> ShadowToast.showedToast("nessun risultato, controlla il codice inserito"));
        assertNull(shadowOf(screen).getNextStartedActivity());

        // 991 is no train, though Italo 9911 running begins with it.
        ShadowToast.reset();
        // The toast was reset just above, so this wait matches only the toast for 991 and not the
        // earlier one.
        badge(row(screen, 0), 2).performClick();
        waitFor(() -> ShadowToast.showedToast("nessun risultato, controlla il codice inserito"));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
