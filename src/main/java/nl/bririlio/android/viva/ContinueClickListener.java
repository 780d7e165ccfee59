/*
 * Dialog button handler that moves from the splash screen to the category selector. Passing false
 * to openCategories keeps the stored article refresh time. The dialog is then cancelled.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;

class ContinueClickListener implements DialogInterface.OnClickListener {
    final SplashActivity activity;

    ContinueClickListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.openCategories(false);
        dialog.cancel();
    }
}
