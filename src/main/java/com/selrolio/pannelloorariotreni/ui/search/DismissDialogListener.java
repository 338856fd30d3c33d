/*
 * A MaterialDialog button callback that only dismisses the dialog it belongs to; one shared
 * stateless instance serves every dialog.
 */
package com.selrolio.pannelloorariotreni.ui.search;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class DismissDialogListener implements MaterialDialog.SingleButtonCallback {
   public static final DismissDialogListener INSTANCE = new DismissDialogListener();

   @Override
   public final void onClick(MaterialDialog dialog, DialogAction action) {
      dialog.dismiss();
   }
}
