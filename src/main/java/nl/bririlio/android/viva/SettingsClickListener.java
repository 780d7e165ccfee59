/*
 * Dialog button handler that opens the system settings screen with startActivityForResult and
 * request code 456. The result therefore returns to the splash activity under that code.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class SettingsClickListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    SettingsClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        activity.startActivityForResult(
                new Intent(Settings.ACTION_SETTINGS),
                456);
    }
}
