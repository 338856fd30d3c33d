/*
 * Finds the code and category TextViews by id in a row view and assigns them to a
 * LastTrainSearchedItemHolder. findRequiredViewAsType fails when a view is missing or has another
 * type. unbind does nothing, so the fields keep their views.
 */
package com.selrolio.pannelloorariotreni.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LastTrainSearchedItemHolder_ViewBinding implements Unbinder {

  public LastTrainSearchedItemHolder_ViewBinding(LastTrainSearchedItemHolder target,
      View source) {
    target.tvCodTrain = Utils.findRequiredViewAsType(source, R.id.text_codTrain, "field 'tvCodTrain'", TextView.class);
    target.tvTypeTrain = Utils.findRequiredViewAsType(source, R.id.text_typeTrain, "field 'tvTypeTrain'",
        TextView.class);
  }

  @Override
  public void unbind() {
  }
}
