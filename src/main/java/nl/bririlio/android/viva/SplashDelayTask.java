package nl.bririlio.android.viva;

import android.os.AsyncTask;

/**
 * Waits one second, then opens the category selector if the start is
 * pending, otherwise marks the delay as elapsed.
 */
@SuppressWarnings("deprecation")
class SplashDelayTask extends AsyncTask<Void, Void, Void> {
    final SplashActivity activity;

    SplashDelayTask(SplashActivity activity) {
        this.activity = activity;
    }

    protected Void waitOneSecond(Void... params) {
        try {
            // An interrupt from cancel(true) ends the wait early.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Do nothing
        }
        return null;
    }

    protected void onDelayFinished(Void result) {
        // A task cancelled in onPause neither opens categories nor sets delayElapsed.
        if (!isCancelled()) {
            if (activity.startPending) {
                activity.openCategories(true);
            } else {
                activity.delayElapsed = true;
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {
        return waitOneSecond(params);
    }

    @Override
    protected void onPostExecute(Void result) {
        onDelayFinished(result);
    }
}
