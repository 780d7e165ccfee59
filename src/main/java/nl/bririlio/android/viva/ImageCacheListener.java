/*
 * Receives bitmaps the image loader has finished for the article list and puts them in the
 * activity's pageCache, keyed by uri. When that cache is null, the bitmap is recycled at once and
 * its pixel memory freed.
 */
package nl.bririlio.android.viva;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class ImageCacheListener implements ImageLoadingListener {
    final ArticleListAdapter adapter;

    ImageCacheListener(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        // Do nothing
    }

    @Override
    public void onLoadingComplete(String imageUri, View view,
                  Bitmap bitmap) {
        // pageCache is read through the adapter's activity, so a null cache on that activity
        // decides between keeping and recycling.
        if (adapter.activity.pageCache != null) {
            adapter.activity.pageCache.put(imageUri, bitmap);
        } else {
            bitmap.recycle();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view,
                  FailReason reason) {
        // Do nothing
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {
        // Do nothing
    }
}
