package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Stores background images in the owner's bitmapCache. Once onDestroy has nulled the cache, the
 * bitmap is recycled instead.
 */
class BackgroundLoadListener implements com.a.a.b.a.d {

    final ArticleGridFragment owner;

    BackgroundLoadListener(ArticleGridFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a(String imageUri, View view) {
    }

    @Override
    public void a(String imageUri, View view, Bitmap loadedImage) {
        if(owner.bitmapCache!=null) {
        owner.bitmapCache.put(imageUri, loadedImage);
        } else {
            loadedImage.recycle();
        }
    }

    @Override
    public void a(String imageUri, View view, com.a.a.b.a.a_2 failReason) {
    }

    @Override
    public void b(String imageUri, View view) {

    }
}
