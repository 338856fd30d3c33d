package com.selrolio.pannelloorariotreni.ui.search;

import android.view.View;

final class NoOpClickListener implements View.OnClickListener {
   /**
    * Holds no state, so one shared instance serves every view.
    */
   public static final NoOpClickListener INSTANCE = new NoOpClickListener();

   // Consumes clicks on the loading overlay.
   @Override
   public final void onClick(View it) {
   }
}
