/*
 * Image loading listener on which every callback is a no-op, so a load that uses it only displays
 * the image and does nothing more.
 */
package nl.bririlio.android.viva;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

/**
 * Empty image loading listener.
 */
class EmptyImageListener implements ImageLoadingListener {
    /**
     * The activity reference is stored, but none of the callbacks read it.
     */
    final CategorySelectorActivity activity;

    EmptyImageListener(CategorySelectorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Do nothing
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // Do nothing
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        // Do nothing
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Do nothing
    }
}
