/*
 * Runs the device-token and ping tasks against a local SpnsServer and checks three things: what
 * the server stored, the last broadcast, and the last SpnsManager log line. The server is started
 * per test from a temporary properties file that holds its secret. Before each test, SpnsManager's
 * static instance is cleared by reflection and initialized again, so settings such as the dirty
 * flag start fresh. Every test must call startServer, because the @After step stops the server
 * unconditionally. useSecret swaps the manager's settings for a PushPreferences with an overridden
 * secret, so the app's secret can differ from the server's.
 */
package hu.bririlio.spns.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.SpnsServer;

@RunWith(RobolectricTestRunner.class)
public class SpnsTasksTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private SpnsServer server;

    @Before
    public void freshManager() throws Exception {
        // Nulling the private static instance makes initialize build a new manager instead of
        // reusing the one left by an earlier test in the same JVM.
        Field instance = SpnsManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        SpnsManager.initialize(app);
    }

    @After
    public void stopServer() {
        // server is only set in startServer, so a test that never starts one fails here with a
        // NullPointerException.
        server.stop();
    }

    private void startServer(String secret) throws Exception {
        // The server takes its secret from a properties file, so a temporary one is written
        // holding only the spnsSecret key.
        File properties = File.createTempFile("spns", ".properties");
        FileWriter writer = new FileWriter(properties);
        writer.write("spnsSecret=" + secret + "\n");
        writer.close();
        server = new SpnsServer(SpnsServer.DEFAULT_PORT, properties);
        server.start();
    }

    /**
     * The app's settings with another app secret.
     */
    private void useSecret(final String secret) throws Exception {
        Field settings = SpnsManager.class.getDeclaredField("settings");
        settings.setAccessible(true);
        // An anonymous subclass replaces the private settings field, so only the secret changes
        // while every other preference still comes from the app.
        settings.set(SpnsManager.getInstance(), new PushPreferences(app) {
            @Override
            public String getSpnsSecret() {
                return secret;
            }
        });
    }

    private Intent lastBroadcast() {
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // Throws IndexOutOfBoundsException if nothing has been broadcast yet, so callers use it
        // only after a task has run.
        return broadcasts.get(broadcasts.size() - 1);
    }

    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SpnsManager");
        // Reads the newest entry logged under the SpnsManager tag; like lastBroadcast, it throws
        // when the list is empty.
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void deviceTokenIsPutWithTheAppSecretAndDeleted() throws Exception {
        // The server gets the app's own configured secret, so the put is accepted.
        startServer(SpnsManager.getInstance().getSettings().getSpnsSecret());
        // true registers the token and false unregisters it; run() is called directly, so the task
        // has finished before the asserts.
        new DeviceTokenTask(app, "token-1", true).run();

        // An empty JSON object means the server stored the token with no extra fields such as
        // tags.
        assertEquals("{}", server.getApid("token-1").toString());
        assertNull(lastBroadcast().getStringExtra("error"));
        assertEquals(SpnsManager.registrationFinishedAction, lastBroadcast().getAction());
        // A successful put clears the dirty flag, unlike the refused case in the test below.
        assertFalse(SpnsManager.getInstance().getSettings().isDirtyData());

        new DeviceTokenTask(app, "token-1", false).run();
        assertNull(server.getApid("token-1"));
        assertEquals(SpnsManager.unregistratedAction, lastBroadcast().getAction());
    }

    @Test
    public void aSecretWhoseCredentialsEncodeToPlusAndSlashIsTaken() throws Exception {
        // Server and app share the same secret made of punctuation characters, so success shows
        // such characters survive the request's credentials.
        startServer("a>?");
        useSecret("a>?");
        new DeviceTokenTask(app, "token-1", true).run();

        assertNull(lastBroadcast().getStringExtra("error"));
        assertEquals("{}", server.getApid("token-1").toString());
    }

    @Test
    public void aRefusedTokenStaysDirtyAndBroadcastsTheError() throws Exception {
        startServer("another-secret");
        // The server's secret differs from the app's, so the put is answered with 401, the token
        // is not stored and the data stays marked dirty.
        new DeviceTokenTask(app, "token-1", true).run();

        assertNull(server.getApid("token-1"));
        assertEquals("Bad response code: 401", lastBroadcast().getStringExtra("error"));
        // The error broadcast carries the app's package name as its category.
        assertTrue(lastBroadcast().hasCategory(app.getPackageName()));
        assertTrue(SpnsManager.getInstance().getSettings().isDirtyData());
    }

    @Test
    public void pingAsksForTheTokenAndRefusesNoIdOrSecret() throws Exception {
        startServer(SpnsManager.getInstance().getSettings().getSpnsSecret());
        new DeviceTokenTask(app, "token-1", true).run();
        // token-1 is known after the registration above, so its ping succeeds; token-2 was never
        // put, so the server answers 404.
        new PingTask(app, "token-1").run();
        assertEquals("Successful ping.", lastLog());
        new PingTask(app, "token-2").run();
        assertEquals("Unsuccessful ping: HTTP 404 Not Found", lastLog());

        try {
            // The constructor checks its input before run: an empty id fails with
            // IllegalArgumentException, and an empty secret read from settings fails with
            // IllegalStateException.
            new PingTask(app, "");
            throw new AssertionError("an empty id was taken");
        } catch (IllegalArgumentException e) {
            // expected
        }
        useSecret("");
        try {
            new PingTask(app, "token-1");
            throw new AssertionError("an empty secret was taken");
        } catch (IllegalStateException e) {
            // expected
        }
    }
}
