/*
 * Holds the two text views of one saved-train row: the train code and the category label.
 * LastTrainSearchedAdapter fills them on each bind, and ButterKnife looks them up by id when the
 * holder is built.
 */
package com.selrolio.pannelloorariotreni.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selrolio.pannelloorariotreni.R;

import butterknife.BindView;
import butterknife.ButterKnife;

class LastTrainSearchedItemHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.text_codTrain)
    public TextView tvCodTrain;

    @BindView(R.id.text_typeTrain)
    public TextView tvTypeTrain;

    public LastTrainSearchedItemHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }
}
