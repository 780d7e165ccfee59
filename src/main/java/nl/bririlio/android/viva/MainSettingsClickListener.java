/*
 * Dialog click listener that sends MainActivity to the system settings screen and asks for a
 * result back.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class MainSettingsClickListener implements DialogInterface.OnClickListener {
   final MainActivity activity;

   MainSettingsClickListener(MainActivity activity) {
      this.activity = activity;
   }

   /**
    * The same intent is started whichever button fired, since which is not read.
    */
   @Override
   public void onClick(DialogInterface dialog, int which) {
      // Opens the system settings screen; 456 identifies this request in onActivityResult.
      Intent intent = new Intent(Settings.ACTION_SETTINGS);
      this.activity.startActivityForResult(intent, 456);
   }
}
