/*
 * Click handler for the share chooser dialog. The clicked index picks a ShareTarget. Its label is
 * stored on the activity and sent as a share event, and its package and class name direct the
 * prepared share intent. The intent is started for a result under the activity's share request
 * code, and the dialog is dismissed.
 */
package nl.bririlio.android.viva;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.analytics.tracking.android.MapBuilder;

class ShareTargetClickListener implements DialogInterface.OnClickListener {
    final ArticleDetailActivity activity;
    private final ShareTarget[] objects;
    private final Intent shareIntent;

    ShareTargetClickListener(ArticleDetailActivity activity,
                             ShareTarget[] objects, Intent shareIntent) {
        this.activity = activity;
        this.objects = objects;
        this.shareIntent = shareIntent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the clicked row index, so objects must be in the same order as the rows the
        // dialog shows.
        activity.shareAppName = objects[which].label;
        VivaApp.getTracker().send(
                MapBuilder.createEvent(activity.currentScreenName(),
                        "share intent", activity.shareAppName, null)
                        .build());
        shareIntent.setClassName(objects[which].packageName,
                objects[which].className);
        activity.startActivityForResult(shareIntent,
                ArticleDetailActivity.shareRequestCode);
        dialog.dismiss();
    }
}
