/*
 * Checks that FavoritesActivity lists, opens and deletes favourites stored in PreferenceStore as
 * Gson JSON. Each test writes a Favorites value through store, then opens the screen and reads the
 * laid-out rows' texts. These include the TRENI and STAZIONI headers. Clicks are checked against
 * the intent started, and a delete is checked against both the list and the JSON stored again.
 */
package com.selrolio.pannelloorariotreni.favorites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selrolio.pannelloorariotreni.DetailTrenoActivity;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.Station;
import com.selrolio.pannelloorariotreni.StazioneActivity;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job 16: the favourites screen lists, opens and deletes what the star and the heart stored. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * Writes under the same key the screen reads, so the screen opens with exactly this data.
     */
    private static void store(Favorites fav) {
        new PreferenceStore(RuntimeEnvironment.getApplication())
                .put(PreferenceStore.KEY_JSON_FAVORITES, new Gson().toJson(fav));
    }

    /**
     * Two trains, a Trenitalia one of type 0 with a station and an Italo one of type 1 with an
     * empty station code, plus one station.
     */
    private static Favorites sample() {
        Favorites fav = new Favorites();
        fav.setTreniFav(new ArrayList<>(List.of(new TreniFav("9512", 0, "S01700", "FR 9512"),
                new TreniFav("9911", 1, "", "ITALO 9911"))));
        fav.setStazioniFav(new ArrayList<>(List.of(new StazioniFav("ROMA TERMINI", "S08409"))));
        return fav;
    }

    /**
     * Window focus plus idling finishes layout, so the rows exist as list children when they are
     * read.
     */
    private static FavoritesActivity open() {
        ActivityController<FavoritesActivity> c = Robolectric.buildActivity(FavoritesActivity.class).setup();
        c.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /** The texts of the list's rows, headers included, as the screen shows them. */
    private static List<String> rows(FavoritesActivity screen) {
        ListView list = screen.findViewById(R.id.preview_listview);
        List<String> out = new ArrayList<>();
        // Only laid-out children are read, one text per row: a header row has the header text view
        // and any other row falls back to the item text.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView t = row.findViewById(R.id.preview_list_item_header);
            if (t == null) t = row.findViewById(R.id.preview_list_item);
            out.add(t.getText().toString());
        }
        return out;
    }

    private static View row(FavoritesActivity screen, String text) {
        ListView list = screen.findViewById(R.id.preview_listview);
        // The row is found by the position of its text in rows, which matches the list's child
        // order.
        return list.getChildAt(rows(screen).indexOf(text));
    }

    @Test
    public void storedFavouritesAreListedUnderTheirHeadersAndOpen() {
        store(sample());
        FavoritesActivity screen = open();
        assertEquals(List.of("TRENI", "FR 9512", "ITALO 9911", "STAZIONI", "ROMA TERMINI"), rows(screen));
        assertEquals(View.GONE, screen.findViewById(R.id.textview_nofav).getVisibility());

        row(screen, "ROMA TERMINI").performClick();
        Intent board = shadowOf(screen).getNextStartedActivity();
        assertEquals(StazioneActivity.class.getName(), board.getComponent().getClassName());
        Station station = board.getBundleExtra("bundle").getParcelable("stazione");
        assertEquals("S08409", station.getCode());

        row(screen, "ITALO 9911").performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(DetailTrenoActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("9911", detail.getStringExtra("codiceTreno"));
        assertEquals(1, detail.getIntExtra("tipo", -1));
    }

    @Test
    public void deleteRemovesATrainFromTheListAndTheStore() {
        store(sample());
        FavoritesActivity screen = open();
        row(screen, "FR 9512").findViewById(R.id.delete_fav).performClick();
        // Lets main-looper tasks posted with up to a second's delay run before the list and the
        // store are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        assertEquals(List.of("TRENI", "ITALO 9911", "STAZIONI", "ROMA TERMINI"), rows(screen));
        String json = new PreferenceStore(screen).get(PreferenceStore.KEY_JSON_FAVORITES, String.class);
        Favorites stored = new Gson().fromJson(json, Favorites.class);
        // The delete must also reach the stored JSON: only 9512 of type 0 is gone, and the other
        // train and the station stay.
        assertFalse(stored.isPresentTreno("9512", 0));
        assertTrue(stored.isPresentTreno("9911", 1));
        assertTrue(stored.isPresentStation("S08409"));
    }

    @Test
    public void emptyStoreShowsNoRowsButItsMessage() {
        // Nothing is stored yet, so the screen shows no rows and shows its empty message.
        FavoritesActivity none = open();
        assertEquals(List.of(), rows(none));
        assertEquals(View.VISIBLE, none.findViewById(R.id.textview_nofav).getVisibility());

        // A stored Favorites with both lists empty must behave the same as no stored value.
        Favorites emptied = new Favorites();
        emptied.setTreniFav(new ArrayList<>());
        emptied.setStazioniFav(new ArrayList<>());
        store(emptied);
        FavoritesActivity empty = open();
        assertEquals(List.of(), rows(empty));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.textview_nofav).getVisibility());
    }
}
