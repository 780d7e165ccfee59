package nl.bririlio.android.viva;

import android.graphics.drawable.Drawable;

/**
 * One app that takes the share intent, as listed in the share chooser.
 */
class ShareTarget {
    final ArticleDetailActivity activity;
    final String label;
    final Drawable icon;
    final String packageName;
    final String className;

    ShareTarget(ArticleDetailActivity activity, String label, Drawable icon,
                String packageName, String className) {
        this.activity = activity;
        this.label = label;
        this.icon = icon;
        this.packageName = packageName;
        this.className = className;
    }

    /**
     * The chooser's ArrayAdapter shows this text.
     */
    @Override
    public String toString() {
        return label;
    }
}
