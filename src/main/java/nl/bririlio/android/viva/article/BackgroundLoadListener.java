/*
 * Receives the results of background image loads that ArticleGridFragment.populateGrid starts;
 * start, failure and cancel need no action.
 */
package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class BackgroundLoadListener implements ImageLoadingListener {

    final ArticleGridFragment owner;

    BackgroundLoadListener(ArticleGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        // The bitmap goes into the fragment's bitmapCache so onDestroy recycles it. After
        // onDestroy the cache is null, so the bitmap is recycled at once.
        if(owner.bitmapCache!=null) {
        owner.bitmapCache.put(imageUri, loadedImage);
        } else {
            loadedImage.recycle();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
