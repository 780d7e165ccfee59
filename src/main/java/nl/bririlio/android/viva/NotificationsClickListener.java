/*
 * Dialog button handler that turns on push notifications. It sets sound on and vibration off in
 * the push settings, registers with the push sender, and marks the app as initialized in
 * preferences.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;

import hu.bririlio.spns.android.gcm.PushPreferences;
import hu.bririlio.spns.android.gcm.SpnsManager;
import nl.bririlio.android.viva.common.PrefsHelper;

class NotificationsClickListener implements DialogInterface.OnClickListener {
    final CategorySelectorActivity activity;

    NotificationsClickListener(CategorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PushPreferences pushConfig = SpnsManager.getInstance()
                .getSettings();
        // The settings are changed on the shared push settings object before registering.
        pushConfig.setSound(true);
        pushConfig.setVibrate(false);
        SpnsManager.registerWithSender();
        PrefsHelper.saveInitialized(
                activity.getApplicationContext(), true);
    }
}
