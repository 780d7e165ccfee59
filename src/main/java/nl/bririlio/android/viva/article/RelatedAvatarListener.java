package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.view.View;

import com.a.a.b.a.a_2;
import com.a.a.b.a.d;

/**
 * Keeps a loaded related-article avatar in bitmapCache so that onDestroy recycles it.
 */
class RelatedAvatarListener implements d {

	final ArticleDetailFragment fragment;

	RelatedAvatarListener(ArticleDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void a(String s, View view, a_2 failReason) {

	}

	@Override
	public void b(String s, View view) {

	}

	@Override
	public void a(String s, View view) {

	}

	@Override
	public void a(String s, View view, Bitmap loadedImage) {
		if (fragment.bitmapCache != null) {
			fragment.bitmapCache.put(s, loadedImage);
		} else {
			loadedImage.recycle();
		}
	}
}
