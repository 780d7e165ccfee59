/*
 * Tests ApiClient through AppTestBase's simulated system and local servers. A request starts a
 * service carrying its URL as an extra, and system.step runs it. The answer arrives as a broadcast
 * whose body is kept in ResponseFileStore under the request identifier plus httpResponse.
 * lastResponse reads the latest broadcast recorded by the shadow application. The tests cover the
 * offline case, registration with query building, and a server that is down.
 */
package nl.bririlio.android.viva.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.util.List;

import nl.bririlio.android.viva.AppTestBase;
import nl.bririlio.android.viva.common.PrefsHelper;

import org.junit.Test;

public class ApiClientTest extends AppTestBase {

    private Intent lastResponse() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        return broadcasts.get(broadcasts.size() - 1);
    }

    @Test
    public void withoutConnectionNothingIsSent() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Offline, openArticle throws ApiException while register returns quietly; neither starts
        // a service or leaves a request marked pending.
        try {
            ApiClient.openArticle(app, "a101");
            fail();
        } catch (ApiException e) {
            // expected
        }
        ApiClient.register(app);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(ApiClient.isRequestPending(app, "ACTION_GET_ARTICLE"));
    }

    @Test
    public void registerStoresTheUserIdOnceAndRequestsFilterBySelection() throws ApiException {
        ApiClient.register(app);
        // A request stays pending from the moment it starts until its response is processed in the
        // next step.
        assertTrue(ApiClient.isRequestPending(app, "ACTION_POST_REGISTER"));
        system.step();
        assertFalse(ApiClient.isRequestPending(app, "ACTION_POST_REGISTER"));
        assertEquals("user-1", PrefsHelper.getUserId(app));
        // With a user id already stored, register starts no second request.
        ApiClient.register(app);
        assertNull(shadowOf(app).getNextStartedService());

        PrefsHelper.saveSelectedCategory(app, "mode", "Mode");
        // The selected category's code and the query, with its space percent-encoded, both go into
        // the article URL.
        ApiClient.refreshArticles(app, "jas en", null);
        assertEquals("http://127.0.0.1:18080/api/articles?category=mode&q=jas%20en",
                shadowOf(app).peekNextStartedService().getStringExtra("url"));
        system.step();
        assertEquals(200, lastResponse().getIntExtra("STATUS_CODE", 0));
    }

    @Test
    public void aRequestThatFailsInTransitAnswers503WithItsExtras() throws ApiException {
        // Stopping the news server makes the request fail in transit. The client still broadcasts
        // status 503, echoes the action and article id it was started with, and stores an empty
        // body.
        servers.news.stop();
        ApiClient.openArticle(app, "a101");
        system.step();

        Intent response = lastResponse();
        assertEquals("BROADCAST_HTTP_RESPONSE", response.getAction());
        assertEquals("ACTION_GET_ARTICLE", response.getStringExtra("broadcastAction"));
        assertEquals("a101", response.getStringExtra("articleId"));
        assertEquals(503, response.getIntExtra("STATUS_CODE", 0));
        assertEquals("", ResponseFileStore.readResponse(app, response.getStringExtra("REQUEST_IDENTIFIER") + "httpResponse"));
    }
}
