/*
 * Tests CategoryDataController against an Activity built by Robolectric. Category bodies are built
 * with category, which fills every field, and are fed to the processing methods. refreshData is
 * checked through the service intents that the shadow application records. Each test owns a fresh
 * controller and releases it in release.
 */
package nl.bririlio.android.viva.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.sql.SQLException;

import nl.bririlio.android.viva.common.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoryDataControllerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).create().get();
    private final CategoryDataController controller;

    public CategoryDataControllerTest() throws SQLException {
        controller = new CategoryDataController(activity);
    }

    @After
    public void release() {
        controller.onDestroy();
    }

    private static String category(String code, boolean selected) {
        // The name is N plus the code, so code c gives Nc, which the refresh test uses to see
        // which category survived.
        return "{\"code\":\"" + code + "\",\"name\":\"N" + code + "\",\"img\":\"i\",\"is_selected\":" + selected + "}";
    }

    @Test
    public void refreshReplacesTheCategoriesAndSkipsIncompleteOnes() {
        assertTrue(controller.processRefreshedDataSuccess("[" + category("a", false) + "," + category("b", true) + "]"));
        assertEquals(2, controller.getCount());
        assertTrue(controller.getCategoryByCode("b").is_selected);

        controller.isRefreshingData = true;
        // A second refresh replaces the list: the entry with only a code is dropped, leaving 1,
        // and the refresh flag is cleared.
        assertTrue(controller.processRefreshedDataSuccess("[" + category("c", false) + ",{\"code\":\"d\"}]"));
        assertEquals(1, controller.getCount());
        assertEquals("Nc", controller.getAllCategories().get(0).name);
        assertFalse(controller.isRefreshingData);

        // A body that is not a JSON array fails and leaves the previous categories in place.
        assertFalse(controller.processRefreshedDataSuccess("{\"not\":\"a list\"}"));
        assertEquals(1, controller.getCount());
    }

    @Test
    public void userCategoriesAreExactlyTheOnesNamed() {
        controller.processRefreshedDataSuccess("[" + category("a", false) + "," + category("b", true) + ","
                + category("c", false) + "]");
        // The logged-in response marks exactly the named codes as selected, clearing b even though
        // it arrived selected; a body without categories fails.
        assertTrue(controller.processUserLoggedInSuccess("{\"categories\":[{\"code\":\"a\"},{\"code\":\"c\"}]}"));

        assertEquals(2, controller.getUserCategories().size());
        assertFalse(controller.getCategoryByCode("b").is_selected);
        assertTrue(controller.getCategoryByCode("c").is_selected);
        assertFalse(controller.processUserLoggedInSuccess("{}"));
    }

    @Test
    public void refreshAsksForTheUsersCategoriesOnceOnlyWhileRunning() {
        // The first refresh starts a service request for the general category list, and a second
        // call while it runs starts nothing.
        controller.refreshData();
        Intent request = shadowOf(activity.getApplication()).getNextStartedService();
        assertTrue(request.getStringExtra("url").endsWith("/api/categories"));
        controller.refreshData();
        assertEquals(null, shadowOf(activity.getApplication()).getNextStartedService());

        PrefsHelper.saveUserId(activity, "user-7");
        // Reporting the error ends the running refresh, so the next refreshData is allowed; with a
        // user id now stored, it asks for that user's categories.
        controller.processRefreshedDataError();
        controller.refreshData();
        request = shadowOf(activity.getApplication()).getNextStartedService();
        assertTrue(request.getStringExtra("url").endsWith("/api/users/user-7/categories"));
    }
}
