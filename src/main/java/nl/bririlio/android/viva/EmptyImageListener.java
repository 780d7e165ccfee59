package nl.bririlio.android.viva;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Empty image loading listener.
 */
class EmptyImageListener implements com.a.a.b.a.d {
    /**
     * For image loads that need no callback handling. All four events are ignored.
     */
    final CategorySelectorActivity activity;

    EmptyImageListener(CategorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void a(String imageUri, View view) {
        // Do nothing
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        // Do nothing
    }

    @Override
    public void a(String imageUri, View view, com.a.a.b.a.a_2 failReason) {
        // Do nothing
    }

    @Override
    public void b(String imageUri, View view) {
        // Do nothing
    }
}
