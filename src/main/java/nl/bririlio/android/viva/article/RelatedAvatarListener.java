/*
 * Image loader callback for a related item's avatar. Only completion does anything: the bitmap is
 * stored under its URI in the fragment's cache so that onDestroy can recycle it.
 */
package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class RelatedAvatarListener implements ImageLoadingListener {

	final ArticleDetailFragment fragment;

	RelatedAvatarListener(ArticleDetailFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

	}

	@Override
	public void onLoadingCancelled(String imageUri, View view) {

	}

	@Override
	public void onLoadingStarted(String imageUri, View view) {

	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		// Null after onDestroy, so the late bitmap is recycled at once.
		if (fragment.bitmapCache != null) {
			fragment.bitmapCache.put(imageUri, loadedImage);
		} else {
			loadedImage.recycle();
		}
	}
}
