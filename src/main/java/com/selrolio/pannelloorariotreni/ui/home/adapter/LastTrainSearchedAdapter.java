/*
 * Shows saved train results in a RecyclerView. Each row gets the train code and a colored category
 * label, and a tap hands the TrainResult back through OnTrainClickListener. The adapter keeps the
 * caller's list object, so edits to that list appear after refresh(). onCreateViewHolder builds
 * LastTrainSearchedItemHolder rows, and onBindViewHolder fills them in.
 */
package com.selrolio.pannelloorariotreni.ui.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selrolio.pannelloorariotreni.R;
import com.selrolio.pannelloorariotreni.TrainResult;

import java.util.List;

public class LastTrainSearchedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  /**
   * The caller's own list, read directly by getItemCount, onBindViewHolder and the click handler,
   * so all three see its current contents.
   */
  private final List<TrainResult> trains;
  private final Context context;

  String inflaterName = Context.LAYOUT_INFLATER_SERVICE;
  private final LayoutInflater inflater;
  private final OnTrainClickListener listener;


  public LastTrainSearchedAdapter(Context context, List<TrainResult> trains,
      OnTrainClickListener listener) {

    this.context = context;
    this.trains = trains;
    this.inflater = (LayoutInflater) this.context.getSystemService(inflaterName);
    this.listener = listener;
  }

  private TrainResult getTrain(int index) {
    return trains.get(index);
  }

  /**
   * Redraws every row after the caller has changed the shared list in place.
   */
  public void refresh() {
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return trains.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // The cast holds because onCreateViewHolder only creates LastTrainSearchedItemHolder rows.
    LastTrainSearchedItemHolder lastTrainSearchedItemHolder = (LastTrainSearchedItemHolder) viewHolder;
    TrainResult train = getTrain(position);
    lastTrainSearchedItemHolder.tvCodTrain.setText(String.valueOf(trains.get(position).getTrainCode()));

    lastTrainSearchedItemHolder.itemView
       .setOnClickListener((view) -> {
         // The click reads the holder's position at tap time, not the position it was bound at, so
         // it reports the train that is now at that place in the list. NO_POSITION means the row
         // has no current place in the adapter, and then the tap is dropped.
         int adapterPosition = lastTrainSearchedItemHolder.getAdapterPosition();
         if(adapterPosition != RecyclerView.NO_POSITION){
           listener.onTrainClick(trains.get(lastTrainSearchedItemHolder.getAdapterPosition()));
         }
        });

    // The label comes from the first rule that matches, tested in this order: resultIndex 1, then
    // a null station name, then substrings of the station name. Because each test uses contains,
    // the order decides overlaps. For example, a name containing both "FR" and "FA" gets the
    // "F.Rossa" label, since "FR" is tested first.
    try {
      if (train.getResultIndex() == 1) {
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.br_colors_italo_color));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("Italo Ntv");
      } else if (train.getStationName() == null) {
        // A row saved by the search has no long code yet.
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.colors_fresarossa));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("Trenitalia");
      } else if (train.getStationName().contains("FR")) {
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.colors_fresarossa));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("F.Rossa");
      } else if (train.getStationName().contains("REG")) {
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.colors_regional_color));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("Regionale");
      } else if (train.getStationName().contains("FA")) {
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.colors_frecciargento));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("F.Argento");
      } else if (train.getStationName().contains("IC")) {
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.colors_intercity));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("Intercity");
      }else if (train.getStationName().contains("EC")) {
        lastTrainSearchedItemHolder.tvTypeTrain
                .setBackgroundColor(this.context.getResources().getColor(R.color.colors_frecciargento));
        lastTrainSearchedItemHolder.tvTypeTrain
                .setText("EuroCity");
      }else if (train.getStationName().contains("EN")) {
        lastTrainSearchedItemHolder.tvTypeTrain
                .setBackgroundColor(this.context.getResources().getColor(R.color.colors_intercity));
        lastTrainSearchedItemHolder.tvTypeTrain
                .setText("EuroNotte");
      }
      else if (train.getStationName().contains("FB")) {
        lastTrainSearchedItemHolder.tvTypeTrain
                .setBackgroundColor(this.context.getResources().getColor(R.color.colors_frecciargento));
        lastTrainSearchedItemHolder.tvTypeTrain
                .setText("F.Bianca");
      }
      else {
        lastTrainSearchedItemHolder.tvTypeTrain
            .setBackgroundColor(this.context.getResources().getColor(R.color.colors_fresarossa));
        lastTrainSearchedItemHolder.tvTypeTrain
            .setText("Trenitalia");
      }
    }
    catch (Exception ignored){
      ignored.printStackTrace();
    }
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    ViewGroup view = (ViewGroup) inflater
        .inflate(R.layout.item_last_trains_results_searched, parent, false);

    return new LastTrainSearchedItemHolder(view);
  }

  /**
   * The activity or fragment implements this to react to a tapped row. It receives the TrainResult
   * taken from the list at tap time.
   */
  public interface OnTrainClickListener {

    void onTrainClick(TrainResult train);
  }

}
