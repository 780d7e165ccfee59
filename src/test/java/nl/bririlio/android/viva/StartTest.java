/*
 * Checks the app's start-up path. The launcher splash registers a user and lands on
 * CategorySelectorActivity with eight categories, shown as a list on phones and as tiles on an
 * extra-large portrait screen. The offline tests go through startOffline, which blocks AsyncTask
 * execution and removes the active network so the splash shows its no-connectivity dialog. The
 * dialog's message and buttons depend on whether a category was opened earlier, since that leaves
 * stored pages and a refresh time behind.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.bririlio.android.viva.category.Category;
import nl.bririlio.android.viva.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

public class StartTest extends AppTestBase {

    @Test
    public void splashRegistersAndOpensHomeWithCategories() {
        CategorySelectorActivity home = startHome();

        // Registration must have stored a user id before home is shown.
        assertNotNull(PrefsHelper.getUserId(app));
        ListView list = (ListView) home.findViewById(R.id.categorylist);
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("Nieuws", ((Category) list.getAdapter().getItem(0)).name);
        assertEquals("Forum", ((Category) list.getAdapter().getItem(7)).name);
    }

    @Test
    @Config(qualifiers = "xlarge-port")
    public void tabletHomeShowsSevenCategoryTilesAndForum() {
        CategorySelectorActivity home = startHome();

        // The xlarge-port qualifier selects tablet resources, where home lays out categories as
        // tiles read through tiles(home) instead of the categorylist ListView; the same eight
        // names appear in the same order.
        List<String> titles = new ArrayList<String>();
        for (android.view.View tile : tiles(home)) {
            titles.add(((TextView) tile.findViewById(R.id.category_title)).getText().toString());
        }
        assertEquals(8, titles.size());
        assertEquals("Nieuws", titles.get(0));
        assertEquals("Forum", titles.get(7));
    }

    /**
     * The splash's one-second delay is held back, so the dialog's choice is the user's.
     */
    private AlertDialog startOffline() {
        // Every AsyncTask execution is swallowed by a no-op executor, so no work submitted through
        // AsyncTask runs for the rest of the test.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        system.startLauncher();
        system.settle(300);
        return dialog();
    }

    @Test
    public void offlineStartWithStoredPagesContinuesHomeKeepingRefreshTime() {
        // Opening category 0 and then shutting down leaves stored pages and an article refresh
        // time, which is what selects the continue message on the next offline start.
        openCategory(0);
        system.shutDown();

        AlertDialog dialog = startOffline();
        assertEquals(app.getString(R.string.no_connectivity_dialog_message_continue),
                shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        system.settle(300);

        assertTrue(system.top() instanceof CategorySelectorActivity);
        assertTrue(PrefsHelper.hasArticleRefreshTime(app));
    }

    @Test
    public void offlineStartWithoutPagesOffersSettingsAndExit() {
        AlertDialog dialog = startOffline();
        assertEquals(app.getString(R.string.no_connectivity_dialog_message_cancel),
                shadowOf(dialog).getMessage().toString());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        system.settle(300);
        // The positive button sends the user to the system settings, recorded as the first intent
        // launched outside the app.
        assertEquals(Settings.ACTION_SETTINGS, system.otherApps.get(0).getAction());

        // The dialog stays usable after the settings launch; its negative button then exits,
        // leaving no activity on top.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        system.settle(300);
        assertNull(system.top());
    }
}
