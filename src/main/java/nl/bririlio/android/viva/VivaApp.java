package nl.bririlio.android.viva;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.a.a.a.a.a.c;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.a.a.b.f_2;
import com.google.a.a.a.ak;
import com.google.a.a.a.ap;
import com.google.a.a.a.ay;

import java.io.File;

import nl.bririlio.android.viva.common.DisplayUtils;

/**
 * This class is container for global application objects.
 *
 * It holds the image loader and the Google Analytics tracker.
 */
public class VivaApp extends Application {

    private f_2 imageLoader = f_2.a();
    private static ak tracker;
    private static ay defaultTracker;

    /**
     * Applied to the tracker's logger in initTracker.
     */
    private static final ap logLevel = ap.INFO;

    /**
     * Returns the app-wide Google Analytics tracker.
     *
     * @return The tracker object.
     */
    public static ay getTracker() {
        return defaultTracker;
    }

    private void initImageLoader() {
        Context applicationContext = getApplicationContext();

        // dim[0] is the screen width and dim[1] the height.
        int[] dim = DisplayUtils.getScreenSize(getApplicationContext());
        int screenWidth = dim[0];
        int screenHeight = dim[1];

        // Use square cache dimensions of the smaller screen side.
        int maxCacheHeight = screenHeight > screenWidth ? screenWidth
                : screenHeight;
        // For example, a 720 x 1280 screen gives a 720 x 720 limit.
        int maxCacheWidth = maxCacheHeight;

        // Default options for displaying images
        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inPurgeable = true;
        d_2 displayImageOptions = new e_2()
                .a(1000)
                .a(false)
                .b(true)
                .a(com.a.a.b.a.e.IN_SAMPLE_POWER_OF_2)
                .a(Bitmap.Config.RGB_565)
                .a(bitmapOptions).a();

        File imageCacheDir = com.a.a.c.d.a(applicationContext);

        // Cached images are written as JPEG at quality 75, within the square size computed above.
        com.a.a.b.g config = new com.a.a.b.h(applicationContext)
                .a(maxCacheWidth, maxCacheHeight, Bitmap.CompressFormat.JPEG, 75,
                        null)
                .a().a(new c(imageCacheDir)).a(displayImageOptions).b()
                .c();
        imageLoader.a(config);
    }

    private void initTracker() {
        tracker = ak.a(this);
        defaultTracker = tracker.a("UA-XXXXXXX-X");
        com.google.a.a.a.s.a().a(30);
        tracker.a(false);
        tracker.d().a(logLevel);
    }

    /**
     * Convenience method for providing app-wide imageLoader object.
     *
     * @return ImageLoader object
     */
    public f_2 getImageLoader() {
        return imageLoader;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The tracker is set up before any activity runs. getTracker() returns null until
        // initTracker has assigned it.
        initTracker();
        initImageLoader();
    }
}
