/*
 * Exercises ArticleDataController directly on feed JSON built by response, without any network.
 * Refreshes replace the articles and grid pages, and more-data calls append to them. Broken bodies
 * fail while clearing whichever busy flag was set, and details responses attach related articles.
 * Tests set the refreshing or loading flags by hand, as a caller would before a request, and call
 * updateGridPages after processing before reading page counts.
 */
package nl.bririlio.android.viva.category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.sql.SQLException;

import nl.bririlio.android.viva.common.PrefsHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleDataControllerTest {

    private final ArticleDataController controller;

    public ArticleDataControllerTest() throws SQLException {
        controller = new ArticleDataController(RuntimeEnvironment.getApplication());
    }

    @After
    public void release() {
        // Each test builds its own controller in the constructor, and onDestroy releases it after
        // the test.
        controller.onDestroy();
    }

    /**
     * A response with the articles a<from> on, a grid page for each three of them, and the link.
     */
    static String response(int from, int count, String next) throws JSONException {
        JSONArray results = new JSONArray();
        JSONArray pages = new JSONArray();
        for (int i = from; i < from + count; i++) {
            results.put(ArticleTest.json("a" + i, 5));
            // A page starts at every third article counted from from: response(0, 6, ...) yields
            // pages at a0 and a3, giving 2 pages, while a count of 1 still gives one page.
            if ((i - from) % 3 == 0) {
                pages.put(new JSONObject().put("portrait", new JSONObject().put("rows", new JSONArray()
                        .put(new JSONArray().put(new JSONObject().put("external_id", "a" + i).put("width", 1))))));
            }
        }
        // A null next link is written as JSON null; the second refresh in the first test shows
        // that this marks the end of the feed.
        return new JSONObject().put("results", results).put("next", next == null ? JSONObject.NULL : next)
                .put("layout", new JSONObject().put("pages", pages)).toString();
    }

    @Test
    public void refreshReplacesPagesAndArticlesAndFollowsTheNextLink() throws JSONException {
        controller.isRefreshingData = true;
        assertTrue(controller.processRefreshedDataSuccess(response(0, 6, "http://api/next")));
        assertTrue(controller.updateGridPages());
        assertEquals(2, controller.getPageCount());
        assertEquals(6, controller.getArticleCount());
        assertEquals("http://api/next", controller.nextUrl);
        assertFalse(controller.isRefreshingData);
        assertFalse(controller.isNoMoreDataAvailable);
        assertTrue(PrefsHelper.hasArticleRefreshTime(RuntimeEnvironment.getApplication()));

        // A second refresh replaces the articles rather than appending: 3 remain, and the null
        // next link sets isNoMoreDataAvailable.
        assertTrue(controller.processRefreshedDataSuccess(response(10, 3, null)));
        assertEquals(3, controller.getArticleCount());
        assertTrue(controller.isNoMoreDataAvailable);
    }

    @Test
    public void moreDataContinuesThePagesAndStopsAfterThreeRounds() throws JSONException {
        controller.processRefreshedDataSuccess(response(0, 6, "http://api/next"));
        controller.updateGridPages();
        // Each round appends six articles and two pages to the initial 6 articles and 2 pages,
        // giving 24 and 8 after three rounds. Page index 2 is the first page of round 1 and starts
        // at a6. Every response carries a next link, yet no more data is available after the third
        // round.
        for (int round = 1; round <= 3; round++) {
            assertFalse(controller.isNoMoreDataAvailable);
            controller.isLoadingMoreData = true;
            assertTrue(controller.processMoreDataSuccess(response(6 * round, 6, "http://api/next" + round)));
            assertFalse(controller.isLoadingMoreData);
            controller.updateGridPages();
        }
        assertEquals(8, controller.getPageCount());
        assertTrue(controller.getGridPageByPosition(2).jsonString.contains("\"a6\""));
        assertEquals(24, controller.getArticleCount());
        assertTrue(controller.isNoMoreDataAvailable);

        // Once no more data is available, loadMoreData does not set the loading flag.
        controller.loadMoreData();
        assertFalse(controller.isLoadingMoreData);
    }

    @Test
    public void brokenResponsesClearTheirFlagAndFail() throws JSONException {
        // Each processing method clears its own flag even on failure, so a bad body cannot leave
        // the controller marked busy.
        controller.isRefreshingData = true;
        assertFalse(controller.processRefreshedDataSuccess("{}"));
        assertFalse(controller.isRefreshingData);
        controller.isLoadingMoreData = true;
        assertFalse(controller.processMoreDataSuccess("not json"));
        assertFalse(controller.isLoadingMoreData);
        controller.isLoadingDetails = true;
        assertFalse(controller.processArticleDetailsSuccess(new Article(ArticleTest.json("a1", 5).toString()), "{}"));
        assertFalse(controller.isLoadingDetails);
    }

    @Test
    public void detailsStoreTheRelatedArticlesAndAppendTheirIdsOnce() throws JSONException {
        controller.processRefreshedDataSuccess(response(0, 1, null));
        String related = new JSONObject(response(7, 2, null)).getJSONArray("results").toString();
        assertTrue(controller.processArticleDetailsSuccess(controller.getArticleById("a0"), "{\"results\":" + related + "}"));
        assertNotNull(controller.getArticleById("a8"));
        String more = new JSONObject(response(9, 1, null)).getJSONArray("results").toString();
        controller.processArticleDetailsSuccess(controller.getArticleById("a0"), "{\"results\":" + more + "}");
        // Related results become articles retrievable by id. The parent's related list gains only
        // ids it does not hold yet: a7 and a8, then a9, while repeating a7 and a8 adds nothing.
        controller.processArticleDetailsSuccess(controller.getArticleById("a0"), "{\"results\":" + related + "}");

        assertArrayEquals(new String[] {"a7", "a8", "a9"}, controller.getArticleById("a0").getRelatedArticles());
    }
}
