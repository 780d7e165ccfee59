/*
 * Drives push end to end. Accepting the home prompt registers with GCM and puts the token and its
 * settings to the stub push server; sent GCM broadcasts play incoming messages and unregistration.
 * broadcast() returns the latest match for an action, so each check sees the newest message.
 * Message tests check the notification made by the builder stored in settings and the pushReceived
 * broadcast sent to the app's package. One test registers with no push server, then restarts with
 * a server reading the app's asset properties, so the registration is sent again.
 */
package nl.bririlio.android.viva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gcm.GCMRegistrar;

import hu.bririlio.spns.android.gcm.CustomPushNotificationBuilder;
import hu.bririlio.spns.android.gcm.NoPushNotificationBuilder;
import hu.bririlio.spns.android.gcm.PushPreferences;
import hu.bririlio.spns.android.gcm.SpnsManager;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import server.SpnsServer;

public class PushTest extends AppTestBase {

    private Intent broadcast(String action) {
        // found keeps being overwritten, so the last matching broadcast wins; the result is null
        // if none matched.
        Intent found = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found = intent;
            }
        }
        return found;
    }

    private static long time(int hour, int minute) {
        // Only hour and minute are set and the rest comes from now; only HH:mm is compared later.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        return calendar.getTimeInMillis();
    }

    private void acceptPush() {
        startHome();
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Registration runs in the background, so the test waits for its finished broadcast.
        system.waitFor("registration", () -> broadcast(SpnsManager.registrationFinishedAction) != null);
    }

    /**
     * A GCM message as the push service delivers it.
     */
    private void receive(String alert, String articleId) {
        // The action and package category match a GCM delivery, so the app's receiver handles it;
        // settle lets the notification be posted.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("alert", alert).putExtra("articleId", articleId));
        system.settle(200);
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void registeringSendsTokenTagsAndQuietTimeAndUnregisteringDeletesIt() throws Exception {
        startHome();
        PushPreferences settings = SpnsManager.getInstance().getSettings();
        // Tags and quiet time are set before the prompt is accepted, so they go out with the first
        // put.
        settings.put("tags", new String[] {"nieuws"});
        settings.put("quietTimeEnabled", true);
        settings.put("quietStartTime", time(22, 0));
        settings.put("quietEndTime", time(7, 30));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        system.waitFor("registration", () -> broadcast(SpnsManager.registrationFinishedAction) != null);

        assertNull(broadcast(SpnsManager.registrationFinishedAction).getStringExtra("error"));
        String token = GCMRegistrar.getRegistrationId(app);
        JSONObject sent = servers.spns.getApid(token);
        assertEquals("nieuws", sent.getJSONArray("tags").getString(0));
        // Quiet times are sent as 24-hour HH:mm strings, with the device's time zone id alongside.
        assertEquals("22:00", sent.getJSONObject("quiettime").getString("start"));
        assertEquals("07:30", sent.getJSONObject("quiettime").getString("end"));
        assertEquals(TimeZone.getDefault().getID(), sent.getString("tz"));

        // An unregistered extra in a REGISTRATION broadcast makes the app delete the token from
        // the server.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .addCategory(app.getPackageName()).putExtra("unregistered", app.getPackageName()));
        system.waitFor("unregistration", () -> broadcast(SpnsManager.unregistratedAction) != null);
        assertNull(servers.spns.getApid(token));
    }

    @Test
    public void aFailedRegistrationIsSentAgainAtTheNextStartWhichPings() throws Exception {
        // With the push server stopped, the first put fails and the finished broadcast carries an
        // error.
        servers.spns.stop();
        acceptPush();
        assertNotNull(broadcast(SpnsManager.registrationFinishedAction).getStringExtra("error"));

        system.shutDown();
        // newProcess clears the singletons but keeps preferences, so the failed registration is
        // still known at the next start.
        newProcess();
        // This server takes its secret from the app's own properties, so it accepts what the app
        // sends.
        SpnsServer spns = new SpnsServer(SpnsServer.DEFAULT_PORT, new File("src/main/assets/spns.properties"));
        spns.start();
        try {
            startHome();
            String token = GCMRegistrar.getRegistrationId(app);
            system.waitFor("registration sent again", () -> spns.getApid(token) != null);
            // The start also pings the server, which is logged as a successful ping.
            system.waitFor("ping", () -> ShadowLog.getLogsForTag("SpnsManager").stream()
                    .anyMatch(log -> log.msg.equals("Successful ping.")));
        } finally {
            spns.stop();
        }
    }

    @Test
    public void messageIsNotifiedByTheStoredBuilderAndBroadcastDecoded() {
        acceptPush();
        // The alert arrives URL-encoded, and both the notification and the broadcast carry it
        // decoded.
        receive("Nieuw%20artikel", "a103");
        Notification basic = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Nieuw artikel", basic.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Lumina", basic.extras.getString(Notification.EXTRA_TITLE));
        // Sound on and vibrate off, as set by accepting the prompt, give sound and lights as the
        // defaults.
        assertEquals(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS, basic.defaults);
        assertEquals("Nieuw artikel", broadcast(SpnsManager.pushReceivedAction).getStringExtra("alert"));
        assertEquals("a103", broadcast(SpnsManager.pushReceivedAction).getStringExtra("articleId"));
        assertEquals(app.getPackageName(), broadcast(SpnsManager.pushReceivedAction).getPackage());

        PushPreferences settings = SpnsManager.getInstance().getSettings();
        settings.setSound(false);
        settings.setVibrate(true);
        // Sound off, vibrate on and a builder that posts nothing: the notification count stays at
        // one, yet the broadcast still goes out.
        settings.put("notificationBuilder", new NoPushNotificationBuilder());
        receive("Stil", "a104");
        assertEquals(1, shadowOf(notifications()).size());
        assertEquals("Stil", broadcast(SpnsManager.pushReceivedAction).getStringExtra("alert"));
        // Extra keys, a percent sign and an int count in the message still let alert and articleId
        // through.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("alert", "Korting").putExtra("articleId", "a107").putExtra("badge", "100%").putExtra("count", 2));
        system.settle(200);
        assertEquals("Korting", broadcast(SpnsManager.pushReceivedAction).getStringExtra("alert"));
        assertEquals("a107", broadcast(SpnsManager.pushReceivedAction).getStringExtra("articleId"));

        CustomPushNotificationBuilder custom = new CustomPushNotificationBuilder();
        // A fixed id makes the custom builder post under id 7 with its ticker text; vibrate, set
        // above, now gives vibrate and lights.
        custom.fixedId = 7;
        custom.tickerText = "Lumina nieuws";
        settings.put("notificationBuilder", custom);
        receive("Eigen", "a105");
        Notification own = shadowOf(notifications()).getNotification(7);
        assertEquals("Lumina nieuws", own.tickerText.toString());
        assertEquals("Eigen", own.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS, own.defaults);
    }

    @Test
    public void tappingTheNotificationOpensThePushedArticle() throws Exception {
        acceptPush();
        receive("Nieuw%20artikel", "a103");
        // Sending the notification's content intent acts as the user's tap.
        shadowOf(notifications()).getAllNotifications().get(0).contentIntent.send();
        system.waitFor("pushed article", () -> system.top() instanceof ArticleDetailActivity);

        assertEquals("a103", broadcast(SpnsManager.notificationOpenedAction).getStringExtra("articleId"));
        assertEquals(app.getPackageName(), broadcast(SpnsManager.notificationOpenedAction).getPackage());
        assertEquals("a103", system.top().getIntent().getStringExtra("article_id"));
        system.settle(300);
        // Once loaded, the detail screen shows the pushed article's title.
        assertTrue(system.describe().contains("Kabinet presenteert plannen voor wonen"));
    }
}
