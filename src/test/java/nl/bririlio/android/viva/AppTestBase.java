package nl.bririlio.android.viva;

import android.app.AlertDialog;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import hu.bririlio.spns.android.gcm.SpnsManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import launcher.AndroidSystem;
import nl.bririlio.android.viva.http.ApiClient;
import launcher.StubServers;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Each test is a fresh start of the app's process, with the stub servers running.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final AndroidSystem system = new AndroidSystem(null);
    protected StubServers servers;

    /**
     * A new process: its singletons are only what this test's application made, and the stub
     * servers run.
     */
    @Before
    public void startProcess() throws Exception {
        newProcess();
        servers = new StubServers();
    }

    /**
     * Empties the singletons that a new process of the app starts without, and closes the
     * database helper that the home screen never releases.
     */
    protected void newProcess() throws Exception {
        ImageLoader.getInstance().destroy();
        ((VivaApp) app).initImageLoader();
        Field instance = SpnsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Field pending = ApiClient.class.getDeclaredField("pendingRequests");
        pending.setAccessible(true);
        ((Map<?, ?>) pending.get(null)).clear();
        Field helpers = OpenHelperManager.class.getDeclaredField("instanceCount");
        helpers.setAccessible(true);
        helpers.setInt(null, 1);
        OpenHelperManager.releaseHelper();
    }

    @After
    public void endProcess() {
        system.shutDown();
        servers.stop();
    }

    protected CategorySelectorActivity startHome() {
        system.startLauncher();
        system.waitFor("home screen", () -> system.top() instanceof CategorySelectorActivity);
        return (CategorySelectorActivity) system.top();
    }

    /**
     * Taps a category on the home screen (a list row on phones, a tile on tablets) and waits for
     * its articles.
     */
    protected MainActivity openCategory(int index) {
        CategorySelectorActivity home = startHome();
        if (home.isTablet) {
            tiles(home).get(index).performClick();
        } else {
            ListView list = (ListView) home.findViewById(R.id.categorylist);
            list.performItemClick(list.getChildAt(index), index, index);
        }
        system.waitFor("article list", () -> system.top() instanceof MainActivity
                && ((MainActivity) system.top()).articleStore.getArticleCount() > 0
                && !((MainActivity) system.top()).articleStore.isRefreshingData);
        system.settle(300);
        return (MainActivity) system.top();
    }

    protected static List<View> tiles(CategorySelectorActivity home) {
        List<View> tiles = new ArrayList<View>();
        ViewGroup rows = (ViewGroup) home.findViewById(R.id.rows);
        for (int row = 0; row < rows.getChildCount(); row++) {
            for (int i = 0; i < ((ViewGroup) rows.getChildAt(row)).getChildCount(); i++) {
                tiles.add(((ViewGroup) rows.getChildAt(row)).getChildAt(i));
            }
        }
        return tiles;
    }

    protected AlertDialog dialog() {
        return (AlertDialog) system.dialog();
    }

    /**
     * The hits that the analytics tracker logged.
     */
    protected static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv3")) {
            hits.add(item.msg);
        }
        return hits;
    }
}
