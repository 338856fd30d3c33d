/*
 * Turns the list of Item rows into views. Section items become plain header rows showing a title.
 * Favorite items get a color bar chosen by their kind and a delete button. A tap on the row opens
 * the station or train detail screen. The delete button plays a fade-and-slide animation and then
 * hands the item to the host through DeleteItem, which owns the actual removal. The host context
 * must implement DeleteItem and be an Activity, because both casts are made on it.
 */
package com.selrolio.pannelloorariotreni.favorites;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.DetailTrenoActivity;
import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.StazioneActivity;
import com.selrolio.pannelloorariotreni.Station;

import java.util.ArrayList;

public class ListHeadersAdapter extends ArrayAdapter<Item> {
    /**
     * Same list instance as passed to super, so changes by the host are seen after
     * notifyDataSetChanged.
     */
    private ArrayList<Item> items = null;
    private LayoutInflater inflater = null;
    private DeleteItem activityInterface;



    public ListHeadersAdapter(Context context, ArrayList<Item> items) {
        super(context, 0, items);
        // Throws ClassCastException if the context does not implement DeleteItem.
        this.activityInterface = (DeleteItem) context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Implemented by the host activity, which must remove the item from its data and persist the
     * change.
     */
    public interface DeleteItem {
        public void deleteItem(Item item);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Item item = items.get(position);
        if (item != null) {
            if (item.isSection()) {
                Favorite_Header_Item headerItem = (Favorite_Header_Item)item;
                view = inflater.inflate(R.layout.preview_list_item_header, null);
                // Clearing the listeners and long-click keeps header rows inert when tapped or
                // held.
                view.setOnClickListener(null);
                view.setOnLongClickListener(null);
                view.setLongClickable(false);

                TextView list_item_header = view.findViewById(R.id.preview_list_item_header);
                list_item_header.setText(headerItem.getTitle());
            } else {
                Favorite_Item favoriteItem = (Favorite_Item)item;
                view = inflater.inflate(R.layout.preview_list_item, null);
                View colorbar = view.findViewById(R.id.icon);
                if (favoriteItem.getClassOfObj() == TreniFav.class) {
                    // tipo 1 always gets the tram color. Otherwise the long code is tested for
                    // substrings in a fixed order, FR, then REG, then FA, and anything else gets
                    // the eurostar color. For example, "REG 2345" matches REG. A code containing
                    // both FR and REG takes the FR color because FR is checked first.
                    if (((TreniFav)favoriteItem.getModelObject()).getTipo() == 1) {
                        colorbar.setBackgroundColor(getContext().getResources().getColor(R.color.tram_color));
                    } else {
                        String tipotreno = ((TreniFav)favoriteItem.getModelObject()).getCodlungo();
                        if (tipotreno.contains("FR")) {
                            colorbar.setBackgroundColor(getContext().getResources().getColor(R.color.frecciarossa_color));
                        } else if (tipotreno.contains("REG")) {
                            colorbar.setBackgroundColor(getContext().getResources().getColor(R.color.regionale_color));
                        } else if (tipotreno.contains("FA")) {
                            colorbar.setBackgroundColor(getContext().getResources().getColor(R.color.frecciargento_color));
                        } else {
                            colorbar.setBackgroundColor(getContext().getResources().getColor(R.color.eurostar_color));
                        }
                    }
                } else if (favoriteItem.getClassOfObj() == StazioniFav.class) {
                    colorbar.setBackgroundColor(getContext().getResources().getColor(R.color.stazioni_icon_color));
                }


                // The row is captured as final so the click listener can animate the whole row,
                // not just the button.
                final View row = view;
                ImageButton delete_button = view.findViewById(R.id.delete_fav);
                delete_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fade from 1.0 to 0.3 over 500 ms runs together with a slide right by the
                        // row width over 600 ms. fillAfter keeps the row faded and shifted until
                        // the list is rebuilt.
                        AnimationSet animMove = new AnimationSet(true);
                        animMove.setFillAfter(true);
                        animMove.setInterpolator(new LinearInterpolator());

                        AlphaAnimation anim_transp = new AlphaAnimation(1.0f, 0.3f);
                        anim_transp.setDuration(500);
                        animMove.addAnimation(anim_transp);

                        TranslateAnimation anim_go_right = new TranslateAnimation(0, row.getWidth(), 1, 1);
                        anim_go_right.setDuration(600);
                        animMove.addAnimation(anim_go_right);

                        animMove.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // The delete happens only when the whole set ends, which is after
                                // the 600 ms slide, so the row finishes leaving before the list
                                // changes.
                                activityInterface.deleteItem(favoriteItem);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });

                        row.setAnimation(animMove);
                        row.startAnimation(animMove);
                    }
                });

                TextView text = view.findViewById(R.id.preview_list_item);
                // Guards against the row layout lacking the text view.
                if (text != null) {
                    text.setText(favoriteItem.getTitle());
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (favoriteItem.getClassOfObj() == StazioniFav.class) {
                            // The station screen receives a Station built from the shown title and
                            // the station code, wrapped in a Bundle under "stazione". That bundle
                            // goes in the extra "bundle".
                            Station station = new Station(favoriteItem.getTitle(), ((StazioniFav)favoriteItem.getModelObject()).getCodStazione(), 0, 0);
                            Bundle stazione_bundle = new Bundle();
                            stazione_bundle.putParcelable("stazione", station);

                            Intent stazioneActivity = new Intent(getContext(), StazioneActivity.class);
                            stazioneActivity.putExtra("bundle", stazione_bundle);
                            getContext().startActivity(stazioneActivity);
                            ((Activity)getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        } else if (favoriteItem.getClassOfObj() == TreniFav.class) {
                            // The train detail screen is started with the short code, station
                            // code, long code and tipo as separate extras. These are the same
                            // fields that identify and display the favorite here.
                            Intent detail_treno = new Intent(getContext(), DetailTrenoActivity.class);
                            detail_treno.putExtra("codiceTreno", ((TreniFav)favoriteItem.getModelObject()).getCodTreno());
                            detail_treno.putExtra("codiceStazione", ((TreniFav)favoriteItem.getModelObject()).getCodstazione());
                            detail_treno.putExtra("codiceTrenoLungo", ((TreniFav)favoriteItem.getModelObject()).getCodlungo());
                            detail_treno.putExtra("tipo", ((TreniFav)favoriteItem.getModelObject()).getTipo());
                            getContext().startActivity(detail_treno);
                            ((Activity)getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                        }
                    }
                });
            }
        }

        return view;
    }
}
