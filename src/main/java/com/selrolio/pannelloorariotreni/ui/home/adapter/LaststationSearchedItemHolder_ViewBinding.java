/*
 * Finds the station-name TextView by id in a row view and assigns it to a
 * LaststationSearchedItemHolder. The lookup fails if that view is missing or is not a TextView,
 * and unbind leaves the field as it is.
 */
package com.selrolio.pannelloorariotreni.ui.home.adapter;

import android.view.View;
import android.widget.TextView;

import com.selrolio.pannelloorariotreni.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class LaststationSearchedItemHolder_ViewBinding implements Unbinder {

  public LaststationSearchedItemHolder_ViewBinding(LaststationSearchedItemHolder target,
      View source) {
    target.tvStation = Utils.findRequiredViewAsType(source, R.id.text_station, "field 'tvStation'", TextView.class);
  }

  @Override
  public void unbind() {
  }
}
