/*
 * Tests the home screen. Tapping a category on phone or tablet stores its code and opens its
 * articles, and the forum entry at index 7 hands a view intent to the browser. The first-start
 * push prompt is also covered: after OK, sound turns on, vibrate stays off and GCM registration
 * yields a token; after No, the token stays empty. Both answers mark the app as initialized, so a
 * restart through shutDown and startHome shows no prompt.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gcm.GCMRegistrar;

import hu.bririlio.spns.android.gcm.PushPreferences;
import hu.bririlio.spns.android.gcm.SpnsManager;

import nl.bririlio.android.viva.common.PrefsHelper;

import org.junit.Test;
import org.robolectric.annotation.Config;

public class HomeTest extends AppTestBase {

    @Test
    public void tappingCategoryStoresItAndOpensItsListAndForumOpensBrowser() {
        MainActivity list = openCategory(1);

        assertEquals("mode", PrefsHelper.getSelectedCategoryCode(app));
        assertEquals("Mode", list.actionBar.titleView.getText().toString());

        system.back();
        ListView categories = (ListView) system.top().findViewById(R.id.categorylist);
        // Index 7 is the forum row, which opens an outside browser instead of an article list.
        categories.performItemClick(null, 7, 7);
        system.step();
        Intent browser = system.otherApps.get(0);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://forum.lumina.example", browser.getDataString());
    }

    @Test
    @Config(qualifiers = "xlarge-land")
    public void tappingTabletTileOpensItsGridAndForumTileOpensBrowser() {
        MainActivity grid = openCategory(2);

        assertEquals("Beauty", grid.actionBar.titleView.getText().toString());
        system.back();
        tiles((CategorySelectorActivity) system.top()).get(7).performClick();
        system.step();
        assertEquals("http://forum.lumina.example", system.otherApps.get(0).getDataString());
    }

    @Test
    public void pushPromptOkTurnsSoundOnAndRegistersAndIsNotAskedAgain() {
        startHome();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        system.settle(300);

        PushPreferences settings = SpnsManager.getInstance().getSettings();
        assertTrue(settings.isSound());
        assertFalse(settings.isVibrate());
        assertFalse(GCMRegistrar.getRegistrationId(app).isEmpty());
        assertTrue(PrefsHelper.isInitialized(app));

        // shutDown ends the simulated process while preferences are kept, so the next start reads
        // the stored choice.
        system.shutDown();
        startHome();
        assertNull(dialog());
    }

    @Test
    public void pushPromptNoOnlyRecordsTheChoice() {
        startHome();
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        system.settle(300);

        assertTrue(PrefsHelper.isInitialized(app));
        assertEquals("", GCMRegistrar.getRegistrationId(app));
        system.shutDown();
        startHome();
        assertNull(dialog());
    }
}
