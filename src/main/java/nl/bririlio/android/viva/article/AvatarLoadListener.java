package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stores avatars loaded by the image loader in the owner's bitmapCache. Once onDestroy has nulled
 * the cache, the bitmap is recycled instead.
 */
class AvatarLoadListener implements com.nostra13.universalimageloader.core.assist.ImageLoadingListener {

    final ArticleGridFragment owner;

    AvatarLoadListener(ArticleGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if(owner.bitmapCache!=null) {
            owner.bitmapCache.put(imageUri, loadedImage);
        } else {
            loadedImage.recycle();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
    }

    @Override
    public void onLoadingCancelled(String imageUri, View view) {

    }
}
