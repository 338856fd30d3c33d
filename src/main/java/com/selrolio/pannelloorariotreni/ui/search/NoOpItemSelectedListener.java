/*
 * An item-selection listener that ignores every selection event, so the spinner's value is read
 * only when it is needed.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import android.view.View;
import android.widget.AdapterView;

public final class NoOpItemSelectedListener implements AdapterView.OnItemSelectedListener {
   NoOpItemSelectedListener() {
   }

   @Override
   public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
   }

   @Override
   public void onNothingSelected(AdapterView<?> parentView) {
   }
}
