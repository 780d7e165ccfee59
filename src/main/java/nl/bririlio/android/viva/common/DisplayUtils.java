/*
 * Static helpers for converting dp to pixels, reading screen size and orientation, decoding
 * bitmaps within memory limits and registering the crash reporter; the methods share no state.
 */
package nl.bririlio.android.viva.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import net.hockeyapp.android.CrashManager;

import nl.bririlio.android.viva.R;

abstract public class DisplayUtils {
	public static float dpToPx(Context context, float dp) {
		Resources r = context.getResources();
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				r.getDisplayMetrics());
	}

	/**
	 * Decodes a file at a power-of-two sample size; returns null if the file is missing or if
	 * decoding keeps running out of memory.
	 */
	public static Bitmap decodeSampledBitmap(Context context, File file,
			int reqWidth, int reqHeight) {
		Bitmap bm = null;

		// The width and height targets are averaged, and both image sides are compared with that
		// single value.
		int avg = (reqWidth + reqHeight) / 2;

		try {
			// First decode with inJustDecodeBounds=true to check dimensions
			final BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(new FileInputStream(file), null,
					options);
			// Calculate inSampleSize
			int inSampleSize = 1;
			// Doubles the sample size while one more halving keeps both sides at or above avg. For
			// example, a 2000x1500 image with avg 400 stops at 2, because 1500/2/2 is 375.
			while ((options.outWidth / inSampleSize / 2 >= avg)
					&& (options.outHeight / inSampleSize / 2 >= avg))
				inSampleSize *= 2;

			// Decode bitmap with inSampleSize set
			final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
			decodeOptions.inSampleSize = inSampleSize;
			decodeOptions.inPurgeable = true;
			try {
				bm = BitmapFactory.decodeStream(new FileInputStream(file),
						null, decodeOptions);
			} catch (OutOfMemoryError ex) {
				ex.printStackTrace();
				System.gc();
				try {
					decodeOptions.inSampleSize = inSampleSize * 2;
					bm = BitmapFactory.decodeStream(new FileInputStream(file),
							null, decodeOptions);
				} catch (OutOfMemoryError ex2) {
					ex2.printStackTrace();
					System.gc();
				}
			}
		} catch (FileNotFoundException e1) {
		}

		return bm;
	}

	/**
	 * Get screen orientation name
	 */
	public static String getOrientationName(Context context) {
		try {
			int orientation = context.getResources().getConfiguration().orientation;
			return orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape"
					: "portrait";

		} catch (Exception e) {
			e.printStackTrace();
		}

		return "portrait";
	}

	/**
	 * Only screens below the large size class are locked to portrait; large and bigger layouts
	 * keep free rotation.
	 */
	public static void lockPortraitOrientation(Activity activity) {
		int screenSize = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;

		if (screenSize < Configuration.SCREENLAYOUT_SIZE_LARGE)
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	public static int[] getScreenSize(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		int screenWidth;
		int screenHeight;
		// Display.getSize is unavailable before HONEYCOMB_MR2, so the older getters are used
		// there.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
			screenWidth = display.getWidth(); // Deprecated
			screenHeight = display.getHeight(); // Deprecated
		} else {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}

		// Returned as width then height, in pixels.
		return new int[] { screenWidth, screenHeight };
	}
	
	public static void initCrashReporting(Context context) {
		CrashManager.register(context, context.getString(R.string.hockey_app_id_live));
	}
}
