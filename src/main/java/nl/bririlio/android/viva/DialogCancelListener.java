/*
 * Cancel listener for dialogs that does nothing, so cancelling a dialog has no further effect
 * here.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {
   final MainActivity activity;

   DialogCancelListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onCancel(DialogInterface dialog) {
   }
}
