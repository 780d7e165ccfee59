/*
 * Receives image loader results for category icons and stores each loaded bitmap in the category
 * activity's cache, keyed by its uri, for later rows to reuse. Start, failure and cancel events
 * are ignored.
 */
package nl.bririlio.android.viva;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class CategoryImageListener implements ImageLoadingListener {
    final CategoryAdapter adapter;

    CategoryImageListener(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Do nothing
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
        // When the activity's cache is null, the loaded bitmap is not kept anywhere.
        if (adapter.activity.cache != null) {
            adapter.activity.cache.put(imageUri, bitmap);
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
        // Do nothing
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Do nothing
    }
}
