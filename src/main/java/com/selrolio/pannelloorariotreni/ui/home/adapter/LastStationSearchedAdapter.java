/*
 * Shows a list of saved stations in a RecyclerView, one row per Station with its name, and hands
 * the tapped Station to an OnStationClickListener. The adapter keeps the caller's list object
 * instead of a copy, so the caller edits that list and then calls refresh(). onCreateViewHolder
 * inflates each row into a LaststationSearchedItemHolder, and onBindViewHolder casts it back to
 * set the text and the click handler.
 */
package com.selrolio.pannelloorariotreni.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.Station;

import java.util.List;

public class LastStationSearchedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * This is the same list object the caller passed in. getItemCount and onBindViewHolder read it
   * directly, so changes to it are drawn only after refresh().
   */
  private final List<Station> stations;
  private final Context context;

  String inflaterName = Context.LAYOUT_INFLATER_SERVICE;
  private final LayoutInflater inflater;
  private final OnStationClickListener listener;


  public LastStationSearchedAdapter(Context context, List<Station> stations,
      OnStationClickListener listener) {

    this.context = context;
    this.stations = stations;
    this.inflater = (LayoutInflater) this.context.getSystemService(inflaterName);
    this.listener = listener;
  }

  private Station getStation(int index) {
    return stations.get(index);
  }

  /**
   * Redraws every row after the caller has changed the shared list in place.
   */
  public void refresh() {
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return stations.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The cast holds because onCreateViewHolder only ever creates LaststationSearchedItemHolder
    // rows.
    LaststationSearchedItemHolder laststationSearchedItemHolder = (LaststationSearchedItemHolder) viewHolder;
    Station station = getStation(position);
    laststationSearchedItemHolder.tvStation.setText(station.getName());

    laststationSearchedItemHolder.itemView
        .setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            // station was captured when this row was bound, so the tap reports the Station that
            // was at this position at bind time.
            listener.onStationClick(station);
          }
        });
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewGroup view = (ViewGroup) inflater
        .inflate(R.layout.item_last_stations_results_searched, parent, false);

    return new LaststationSearchedItemHolder(view);
  }

  public interface OnStationClickListener {

    void onStationClick(Station station);
  }

}
