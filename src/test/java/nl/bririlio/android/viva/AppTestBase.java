package nl.bririlio.android.viva;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.spns.android.gcm.SpnsManager;

import java.lang.reflect.Field;

import launcher.AndroidSystem;
import launcher.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test is a fresh start of the app's process, with the stub servers running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AndroidSystem system = new AndroidSystem(null);
    protected StubServers servers;

    @Before
    public void startServers() throws Exception {
        servers = new StubServers();
    }

    @After
    public void endProcess() throws Exception {
        system.shutDown();
        servers.stop();
        // Singletons of the process that the next test's process starts without
        ImageLoader.getInstance().destroy();
        Field instance = SpnsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
