/*
 * Shows the saved favorites as one list, trains first, then stations, each group under a header
 * row. onResume reloads the Favorites object from the JSON string in PreferenceStore. Each window
 * focus change rebuilds the rows from it. The adapter calls back into deleteItem when a row's
 * delete animation ends. deleteItem then removes the entry from the model, writes the JSON back
 * and rebuilds the list. When nothing is saved, a "no favorites" text slides in instead.
 */
package com.selrolio.pannelloorariotreni.favorites;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.prefs.PreferenceStore;

import com.google.gson.Gson;

import java.util.ArrayList;

public class FavoritesActivity extends FragmentActivity implements ListHeadersAdapter.DeleteItem {
    private FavoritesActivity self;
    private ListView listview;
    private TextView textnofav;
    private Favorites fav;
    private Gson gson;
    private ArrayList<Item> items;
    private String json;
    private String jsonRepresentation;
    private ListHeadersAdapter adapter;
    private PreferenceStore prefs;
    private TextView text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.self = this;

        setContentView(R.layout.text_item_layout);

        gson = new Gson();
        listview = findViewById(R.id.preview_listview);
        textnofav = findViewById(R.id.textview_nofav);

        // This list is the one the adapter holds, so updateList refills it in place and notifies
        // the adapter. Replacing it with a new list would leave the adapter showing the old one.
        items = new ArrayList<>();

        prefs = new PreferenceStore(self);
        // The adapter casts its context to DeleteItem, so it must be given this activity.
        adapter = new ListHeadersAdapter(this, items);
        listview.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        // The favorites are re-read on every resume, so changes saved by other screens appear when
        // returning here. With no stored string, Gson returns null, and updateList then shows the
        // empty text.
        json = prefs.get(PreferenceStore.KEY_JSON_FAVORITES, String.class);
        fav = gson.fromJson(json, Favorites.class);

        super.onResume();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on both gaining and losing focus, and the list is rebuilt each time.
        updateList();
    }

    public void updateList() {
        items.clear();

        // Headers are added only for non-empty groups. For example, two trains and no stations
        // give three rows: "TRENI", then both trains.
        if (fav != null && (fav.getStazioniFav().size() > 0 || fav.getTreniFav().size() > 0)) {
            if (fav.getTreniFav().size() > 0) {
                items.add(new Favorite_Header_Item("TRENI"));
            }
            for (TreniFav favoriteTreno : fav.getTreniFav()) {
                items.add(new Favorite_Item(favoriteTreno));
            }

            if (fav.getStazioniFav().size() > 0) {
                items.add(new Favorite_Header_Item("STAZIONI"));
            }
            for (StazioniFav favoriteStazione : fav.getStazioniFav()) {
                items.add(new Favorite_Item(favoriteStazione));
            }
            textnofav.setVisibility(View.GONE);
        } else if (fav == null || (fav != null && fav.getStazioniFav().size() == 0 && fav.getTreniFav().size() == 0)) {
            textnofav.setVisibility(View.VISIBLE);
            // Places the text one own-height above its spot and animates it back to 0 after a 500
            // ms delay, so it slides down into view.
            textnofav.setTranslationY(-textnofav.getHeight());
            textnofav.animate()
                    .translationYBy(-textnofav.getHeight())
                    .translationY(0)
                    .setDuration(500)
                    .setStartDelay(500);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void deleteItem(Item item) {
        // The row is dropped from the shown list first. The cast that follows relies on delete
        // buttons existing only on Favorite_Item rows.
        items.remove(item);
        Favorite_Item favoriteItem = (Favorite_Item)item;
        if (favoriteItem.getModelObject() instanceof TreniFav) {
            fav.deleteTreno(((TreniFav) favoriteItem.getModelObject()).getCodTreno(), ((TreniFav) favoriteItem.getModelObject()).getTipo());
        } else if (favoriteItem.getModelObject() instanceof StazioniFav) {
            fav.deleteStazione(((StazioniFav) favoriteItem.getModelObject()).getCodStazione());
        }
        // Saving the whole updated Favorites under the same key is what makes the deletion survive
        // the next onResume reload.
        jsonRepresentation= gson.toJson(fav);
        prefs.put(PreferenceStore.KEY_JSON_FAVORITES, jsonRepresentation);
        updateList();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
