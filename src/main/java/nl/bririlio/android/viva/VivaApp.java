/*
 * Application subclass whose onCreate sets up the analytics tracker and then configures the shared
 * ImageLoader singleton. getTracker is static and returns null until initTracker has run. The
 * loader keeps images on disc rather than in memory, decodes them as RGB_565 with power-of-two
 * downsampling, and caps disc copies to a square of the shorter screen side.
 */
package nl.bririlio.android.viva;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;
import com.google.analytics.tracking.android.Tracker;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

import nl.bririlio.android.viva.common.DisplayUtils;

/**
 * This class is container for global application objects.
 *
 * It holds the image loader and the Google Analytics tracker.
 */
public class VivaApp extends Application {

    /**
     * ImageLoader.getInstance returns the process-wide singleton, so getImageLoader hands out the
     * same object the library gives any other caller.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    private static GoogleAnalytics analytics;
    private static Tracker defaultTracker;

    /**
     * Applied to the analytics logger in initTracker.
     */
    private static final Logger.LogLevel logLevel = Logger.LogLevel.INFO;

    /**
     * Returns the app-wide Google Analytics tracker.
     *
     * @return The tracker object.
     */
    public static Tracker getTracker() {
        return defaultTracker;
    }

    public void initImageLoader() {
        Context applicationContext = getApplicationContext();

        int[] dim = DisplayUtils.getScreenSize(getApplicationContext());
        int screenWidth = dim[0];
        int screenHeight = dim[1];

        // Use square cache dimensions of the smaller screen side.
        int maxCacheHeight = screenHeight > screenWidth ? screenWidth
                : screenHeight;
        // On a 1080 by 1920 screen both caps are 1080, so disc copies are at most 1080 by 1080.
        int maxCacheWidth = maxCacheHeight;

        // Default options for displaying images
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        // inPurgeable lets the system reclaim decoded pixel memory on older Android versions.
        // Newer versions ignore it.
        bitmapOptions.inPurgeable = true;
        // Each load waits 1000 ms before starting. With memory caching off, in-memory reuse
        // depends on the activities' own bitmap caches, which the loading listeners fill.
        DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
                .delayBeforeLoading(1000)
                .cacheInMemory(false)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .decodingOptions(bitmapOptions).build();

        File imageCacheDir = StorageUtils.getCacheDirectory(applicationContext);

        // Images resized for the disc cache are re-encoded as JPEG at quality 75 within the square
        // cap. The cache directory has no size limit.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(applicationContext)
                .discCacheExtraOptions(maxCacheWidth, maxCacheHeight, Bitmap.CompressFormat.JPEG, 75,
                        null)
                .denyCacheImageMultipleSizesInMemory().discCache(new UnlimitedDiscCache(imageCacheDir)).defaultDisplayImageOptions(displayImageOptions).writeDebugLogs()
                .build();
        imageLoader.init(config);
    }

    private void initTracker() {
        analytics = GoogleAnalytics.getInstance(this);
        defaultTracker = analytics.getTracker("UA-XXXXXXX-X");
        // Hits are queued locally and dispatched every 30 seconds. With dry run off, they are
        // actually sent.
        GAServiceManager.getInstance().setLocalDispatchPeriod(30);
        analytics.setDryRun(false);
        analytics.getLogger().setLogLevel(logLevel);
    }

    /**
     * Convenience method for providing app-wide imageLoader object.
     *
     * @return ImageLoader object
     */
    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker is set up before the image loader.
        initTracker();
        initImageLoader();
    }
}
