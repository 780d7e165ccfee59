package nl.bririlio.android.viva;

import android.graphics.Bitmap;
import android.view.View;

class ImageCacheListener implements com.a.a.b.a.d {
    final ArticleListAdapter adapter;

    ImageCacheListener(ArticleListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(String imageUri, View view) {
        // Do nothing
    }

    @Override
    public void a(String imageUri, View view,
                  Bitmap bitmap) {
        // Finished bitmaps go into the page cache. Without a cache the bitmap is recycled and
        // cannot be drawn again.
        if (adapter.activity.pageCache != null) {
            adapter.activity.pageCache.put(imageUri, bitmap);
        } else {
            bitmap.recycle();
        }
    }

    @Override
    public void a(String imageUri, View view,
                  com.a.a.b.a.a_2 reason) {
        // Do nothing
    }

    @Override
    public void b(String imageUri, View view) {
        // Do nothing
    }
}
