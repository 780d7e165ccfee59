/*
 * Dialog button handler that marks the app as initialized in preferences without touching push
 * settings. NotificationsClickListener does the same after enabling push.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;

import nl.bririlio.android.viva.common.PrefsHelper;

class ConfirmDismissListener implements DialogInterface.OnClickListener {
    final CategorySelectorActivity activity;

    ConfirmDismissListener(CategorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PrefsHelper.saveInitialized(
                activity.getApplicationContext(), true);
    }
}
