/*
 * Dialog button listener that cancels the dialog whichever button is pressed, so any cancel
 * listener on it runs.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   DismissClickListener(MainActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onClick(DialogInterface dialog, int which) {
      dialog.cancel();
   }
}
