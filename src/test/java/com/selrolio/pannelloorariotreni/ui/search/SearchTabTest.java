/*
 * Tests the search page of the home screen against LocalServer, which is started once for the
 * whole class. Each test gets a fresh home activity from openSearchTab(). journeyIntent() lets
 * other classes reuse the same steps. Results arrive only after a delay, so nextStarted, dialog,
 * toast and pick all go through waitFor. waitFor alternates 20 ms of looper time with 30 ms of
 * real sleep until its condition holds, or fails after 10 s of wall-clock time. The tests cover
 * train search by number and operator, station lookup with its recents list, and journey search
 * with a date, a time slot and a swap.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.selrolio.pannelloorariotreni.DetailTrenoActivity;
import com.selrolio.pannelloorariotreni.LocalServer;
import com.selrolio.pannelloorariotreni.MainNewActivity;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.Station;
import com.selrolio.pannelloorariotreni.StazioneActivity;
import com.selrolio.pannelloorariotreni.TreniActivity;
import com.selrolio.pannelloorariotreni.favorites.FavoritesActivity;
import com.selrolio.pannelloorariotreni.model.CalcolaViaggio;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Jobs 3 to 6: the search tab (page 0 of the home screen) against the local stub server. */
@RunWith(RobolectricTestRunner.class)
public class SearchTabTest {

    private MainNewActivity home;

    @BeforeClass
    public static void server() throws Exception {
        // The server must be running before any test or static helper here, journeyIntent
        // included, sends a request.
        LocalServer.start();
    }

    @Before
    public void openHome() {
        home = openSearchTab();
    }

    static MainNewActivity openSearchTab() {
        // Storing the flag first keeps the tutorial intent out of the started queue, so
        // nextStarted sees only search results.
        new PreferenceStore(RuntimeEnvironment.getApplication()).put(PreferenceStore.KEY_TUTORIAL, true);
        return Robolectric.buildActivity(MainNewActivity.class).setup().get();
    }

    /** Lets the main looper and the clock run until done holds, for up to 10 s. */
    public static void waitFor(BooleanSupplier done) {
        // The deadline uses wall-clock time, not looper time. done is checked before the deadline
        // on each pass, so a condition that becomes true on the last pass still succeeds.
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                // The real sleep gives other threads time to progress, which advancing the looper
                // clock alone does not do.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError, so the test fails rather than looping
                // on.
                throw new AssertionError(e);
            }
        }
    }

    private static Intent nextStarted(MainNewActivity home) {
        // Peeking waits without consuming. The following get then removes that intent, so the next
        // call waits for a new one.
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        return shadowOf(home).getNextStartedActivity();
    }

    private static MaterialDialog dialog() {
        // Checking isShowing as well skips a dialog that was dismissed earlier but is still the
        // latest one created.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && ShadowDialog.getLatestDialog().isShowing());
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void toast(String text) {
        // showedToast matches any toast with this text since the last reset. A repeated message in
        // one test needs ShadowToast.reset() in between.
        waitFor(() -> ShadowToast.showedToast(text));
    }

    private void searchTrain(String number, boolean trenitalia) {
        ((TextView) home.findViewById(R.id.et_codice_treno_search)).setText(number);
        RadioButton trenitaliaButton = home.findViewById(R.id.rb_trenitalia);
        ((RadioButton) ((RadioGroup) trenitaliaButton.getParent()).getChildAt(trenitalia ? 0 : 1)).setChecked(true);
        home.findViewById(R.id.btn_search_train).performClick();
    }

    /** Types the start of a name, waits for the suggestions and picks the one named. */
    private static void pick(MainNewActivity home, int field, String typed, String name) {
        AutoCompleteTextView view = home.findViewById(field);
        view.setText(typed);
        // The adapter is read once and then polled until its filtered items include the exact
        // name.
        ListAdapter suggestions = view.getAdapter();
        waitFor(() -> {
            for (int i = 0; i < suggestions.getCount(); i++) {
                if (name.equals(suggestions.getItem(i))) {
                    return true;
                }
            }
            return false;
        });
        // Setting the full name afterwards makes the field hold exactly that station's name.
        view.setText(name);
    }

    /** Today, chosen in the date picker that the date label opens. */
    private static void chooseToday(MainNewActivity home) {
        home.findViewById(R.id.datadestinazionelabel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The date label opens a DialogFragment tagged datePicker. Pressing positive without
        // touching the picker accepts its preset date.
        DialogFragment picker = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("datePicker");
        ((DatePickerDialog) picker.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The journey from Milano Centrale to Roma Termini between 06:00 and 09:00: FR 9512 and Italo 9911. */
    public static Intent journeyIntent(String from, String to) {
        MainNewActivity home = openSearchTab();
        // The first four characters serve as the typed prefix, so from and to need at least four
        // characters or substring throws.
        pick(home, R.id.autocompletepartenza, from.substring(0, 4), from);
        pick(home, R.id.autocompletedestinazione, to.substring(0, 4), to);
        chooseToday(home);
        ((Spinner) home.findViewById(R.id.spinnerpartenza)).setSelection(1);
        home.findViewById(R.id.calcolapercorsobutton).performClick();
        // The intent is taken from the fresh home activity built here, not from any test's own
        // instance.
        return nextStarted(home);
    }

    @Test
    public void trainWithOneResultOpensItsDetail() {
        searchTrain("9512", true);
        Intent detail = nextStarted(home);
        assertEquals(DetailTrenoActivity.class.getName(), detail.getComponent().getClassName());
        // A single match opens DetailTrenoActivity straight away. For this operator the long code
        // is empty.
        assertEquals("9512", detail.getStringExtra("codiceTreno"));
        assertEquals("S01700", detail.getStringExtra("codiceStazione"));
        assertEquals("", detail.getStringExtra("codiceTrenoLungo"));

        searchTrain("9911", false);
        Intent italo = nextStarted(home);
        assertEquals("9911", italo.getStringExtra("codiceTreno"));
        assertEquals("NTV 9911", italo.getStringExtra("codiceTrenoLungo"));
        // getIntExtra defaults to 0, so reading 1 shows the second operator set tipo explicitly.
        // Its long code carries the NTV prefix.
        assertEquals(1, italo.getIntExtra("tipo", 0));
    }

    @Test
    public void trainWithTwoResultsShowsTheChooser() {
        searchTrain("2110", true);
        MaterialDialog chooser = dialog();
        assertEquals("Trovati più treni con questo codice", chooser.getTitleView().getText().toString());
        // Two trains share the number 2110, so a chooser is shown instead of a detail screen. Each
        // item names that train's origin station.
        assertEquals(2, chooser.getItems().size());
        assertEquals("2110 - partito da -  VENEZIA SANTA LUCIA", chooser.getItems().get(0).toString());
        assertEquals("2110 - partito da -  TORINO PORTA NUOVA", chooser.getItems().get(1).toString());

        // Choosing index 1 and confirming opens the second train, whose station code S00219 is
        // passed to the detail screen.
        chooser.setSelectedIndex(1);
        chooser.getActionButton(DialogAction.POSITIVE).performClick();
        Intent detail = nextStarted(home);
        assertEquals("2110", detail.getStringExtra("codiceTreno"));
        assertEquals("S00219", detail.getStringExtra("codiceStazione"));
    }

    @Test
    public void unknownTrainShowsNoResultMessage() {
        searchTrain("1234", true);
        toast("nessun risultato, controlla il codice inserito");
        // A one-digit Italo code used to fail in the parser and show the load error instead.
        ShadowToast.reset();
        // A single-digit number for the second operator must give the same no-result message, with
        // no load-error toast and no started activity.
        searchTrain("7", false);
        toast("nessun risultato, controlla il codice inserito");
        assertFalse(ShadowToast.showedToast("Errore nel caricamento, riprova"));
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void recentTrainsListShowsTheSearchAndOpensIt() {
        searchTrain("9512", true);
        nextStarted(home);
        RecyclerView recent = home.findViewById(R.id.rv_last_trains);
        // Waiting for the child count as well as the adapter count makes sure the row has been
        // laid out before it is read and clicked.
        waitFor(() -> recent.getAdapter().getItemCount() == 1 && recent.getChildCount() == 1);
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_last_train_searched).getVisibility());
        View row = recent.getChildAt(0);
        assertEquals("9512", ((TextView) row.findViewById(R.id.text_codTrain)).getText().toString());
        assertEquals("Trenitalia", ((TextView) row.findViewById(R.id.text_typeTrain)).getText().toString());

        row.performClick();
        Intent detail = nextStarted(home);
        assertEquals(DetailTrenoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9512", detail.getStringExtra("codiceTreno"));
        assertEquals("S01700", detail.getStringExtra("codiceStazione"));
    }

    @Test
    public void stationPickedFromSuggestionsOpensItsBoardAndRecents() {
        AutoCompleteTextView field = home.findViewById(R.id.et_name_station);
        field.setText("Stazione inventata");
        home.findViewById(R.id.btn_search_station).performClick();
        // A name that is not in the station list brings up a warning and starts nothing.
        MaterialDialog warning = dialog();
        assertEquals("Attenzione", warning.getTitleView().getText().toString());
        assertNull(shadowOf(home).getNextStartedActivity());
        warning.dismiss();

        pick(home, R.id.et_name_station, "ROMA", "ROMA TERMINI");
        home.findViewById(R.id.btn_search_station).performClick();
        Intent board = nextStarted(home);
        assertEquals(StazioneActivity.class.getName(), board.getComponent().getClassName());
        // The Station travels as a parcelable named stazione inside a bundle extra named bundle,
        // the same layout the map test reads.
        Station station = board.getBundleExtra("bundle").getParcelable("stazione");
        assertEquals("S08409", station.getCode());
        assertEquals("ROMA TERMINI", station.getName());

        RecyclerView recent = home.findViewById(R.id.rv_last_stations);
        waitFor(() -> recent.getChildCount() == 1);
        View row = recent.getChildAt(0);
        assertEquals("ROMA TERMINI", ((TextView) row.findViewById(R.id.text_station)).getText().toString());
        row.performClick();
        Station again = nextStarted(home).getBundleExtra("bundle").getParcelable("stazione");
        assertEquals("S08409", again.getCode());
    }

    @Test
    public void journeyOpensTheSolutionsList() {
        TextView date = home.findViewById(R.id.datadestinazionelabel);
        assertEquals("Scegli giorno", date.getText().toString());
        pick(home, R.id.autocompletepartenza, "MILA", "MILANO CENTRALE");
        pick(home, R.id.autocompletedestinazione, "ROMA", "ROMA TERMINI");
        // No day chosen yet.
        home.findViewById(R.id.calcolapercorsobutton).performClick();
        // Without a chosen day, the search stops at an error dialog instead of starting any
        // request result.
        MaterialDialog error = dialog();
        assertEquals("Errore", error.getTitleView().getText().toString());
        error.dismiss();

        home.findViewById(R.id.ib_swap_location).performClick();
        // 300 ms of looper time lets the swap finish. The second swap restores the original order
        // before the search continues.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("ROMA TERMINI", ((TextView) home.findViewById(R.id.autocompletepartenza)).getText().toString());
        assertEquals("MILANO CENTRALE", ((TextView) home.findViewById(R.id.autocompletedestinazione)).getText().toString());
        home.findViewById(R.id.ib_swap_location).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

        chooseToday(home);
        Calendar today = Calendar.getInstance();
        // The label reads day - month - year with zero padding. The month has 1 added because
        // Calendar counts months from 0.
        assertEquals(String.format("%02d - %02d - %d", today.get(Calendar.DAY_OF_MONTH),
                today.get(Calendar.MONTH) + 1, today.get(Calendar.YEAR)), date.getText().toString());
        Spinner slot = home.findViewById(R.id.spinnerpartenza);
        // The spinner offers 7 time slots, so index 6 is the last one.
        assertEquals(7, slot.getAdapter().getCount());
        // 21:00 to 24:00: no train of the data leaves Milano for Roma then.
        slot.setSelection(6);
        home.findViewById(R.id.calcolapercorsobutton).performClick();
        MaterialDialog none = dialog();
        assertEquals("Non sono presenti soluzioni che rispettano i criteri che hai scelto", none.getContentView().getText().toString());
        none.dismiss();

        slot.setSelection(1);
        home.findViewById(R.id.calcolapercorsobutton).performClick();
        Intent solutions = nextStarted(home);
        assertEquals(TreniActivity.class.getName(), solutions.getComponent().getClassName());
        CalcolaViaggio journey = solutions.getExtras().getParcelable("soluzioniViaggio");
        // Solutions arrive in order, with the first vehicle of solution 0 being train 9512 and
        // that of solution 1 being 9911.
        assertEquals(2, journey.getSolutions().size());
        assertEquals("9512", journey.getSolutions().get(0).getVehicles().get(0).getTrainNumber());
        assertEquals("9911", journey.getSolutions().get(1).getVehicles().get(0).getTrainNumber());
    }

    @Test
    public void favouritesOnTheHomeBarOpensFavourites() {
        Toolbar bar = home.findViewById(R.id.toolbar);
        assertTrue(bar.isShown() && bar.getMenu().findItem(R.id.favorites).isVisible());
        // performIdentifierAction returns true only if the menu item was handled. The started
        // intent must then target FavoritesActivity.
        assertTrue(bar.getMenu().performIdentifierAction(R.id.favorites, 0));
        assertEquals(FavoritesActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }
}
