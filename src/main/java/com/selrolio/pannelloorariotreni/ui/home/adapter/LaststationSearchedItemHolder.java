/*
 * Holds the station-name TextView of one saved-station row. ButterKnife finds it by id when the
 * holder is built, and LastStationSearchedAdapter fills it on each bind.
 */
package com.selrolio.pannelloorariotreni.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrolio.pannelloorariotreni.R;

import butterknife.BindView;
import butterknife.ButterKnife;

class LaststationSearchedItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.text_station)
    public TextView tvStation;

    public LaststationSearchedItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
