package nl.bririlio.android.viva;

import android.graphics.Bitmap;
import android.view.View;

class CategoryImageListener implements com.a.a.b.a.d {
    final CategoryAdapter adapter;

    CategoryImageListener(CategoryAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void a(String imageUri, View view) {
        // Do nothing
    }

    @Override
    public void a(String imageUri, View view, Bitmap bitmap) {
        // Loaded bitmaps are cached only when the cache exists. Unlike ImageCacheListener, nothing
        // is recycled otherwise.
        if (adapter.activity.cache != null) {
            adapter.activity.cache.put(imageUri, bitmap);
        }
    }

    @Override
    public void a(String imageUri, View view, com.a.a.b.a.a_2 reason) {
        // Do nothing
    }

    @Override
    public void b(String imageUri, View view) {
        // Do nothing
    }
}
