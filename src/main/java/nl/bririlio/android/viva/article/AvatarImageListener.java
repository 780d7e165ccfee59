/*
 * Image loader callback for the header avatar. Only completion does anything: the bitmap is stored
 * under its URI in the fragment's cache so that onDestroy can recycle it.
 */
package nl.bririlio.android.viva.article;

import android.graphics.Bitmap;
import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;

class AvatarImageListener implements ImageLoadingListener {

	final ArticleDetailFragment fragment;

	AvatarImageListener(ArticleDetailFragment fragment) {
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
		// A null cache means the fragment was already destroyed, so the late bitmap is recycled at
		// once.
		if (fragment.bitmapCache != null) {
			fragment.bitmapCache.put(imageUri, loadedImage);
		} else {
			loadedImage.recycle();
		}
	}
}
