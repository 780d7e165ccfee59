/*
 * Robolectric tests for PushPreferences and the push builders: the defaults before loading, the
 * values read from the settings file, flags, tags and builders kept across new PushPreferences
 * instances, the rules for notification ids, and IoUtils' padded hex.
 */
package hu.bririlio.spns.android.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushPreferencesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void defaultsAndSettingsFile() {
        PushPreferences prefs = new PushPreferences(app);
        assertTrue(prefs.isSound());
        assertFalse(prefs.isVibrate());
        assertTrue(prefs.isLights());
        assertFalse(prefs.isQuietTimeEnabled());
        assertEquals(0, prefs.getQuietTimes()[0].getTime());
        assertNull(prefs.getTags());
        // load reads the app's settings file, which supplies the sender and server URL asserted
        // next; a key the file lacks falls back to the default given.
        assertTrue(prefs.load());
        assertEquals("480311562417", prefs.getGcmSender());
        assertEquals("http://127.0.0.1:18081/api/", prefs.getServerUrl("registerUrl", "https://default/"));
        assertEquals("https://default/", prefs.getServerUrl("unknownUrl", "https://default/"));

        // setDirty and put are stored at once, so a new instance on the same application sees the
        // flag and both tags.
        prefs.setDirty(true);
        prefs.put("tags", new String[] {"a", "b"});
        PushPreferences reloaded = new PushPreferences(app);
        assertTrue(reloaded.isDirtyData());
        assertEquals(2, reloaded.getTags().size());
        // Clearing the flag through one instance is also seen by the next new instance.
        reloaded.setDirty(false);
        assertFalse(new PushPreferences(app).isDirtyData());
    }

    @Test
    public void buildersKeepTheirFieldsThroughThePreferencesFile() {
        BasicPushNotificationBuilder basic = new BasicPushNotificationBuilder();
        basic.title = "Lumina";
        basic.fixedId = 3;
        CustomPushNotificationBuilder custom = new CustomPushNotificationBuilder();
        custom.layoutId = 11;
        custom.soundUri = Uri.parse("content://sounds/1");
        custom.tickerText = "Nieuws";
        PushPreferences prefs = new PushPreferences(app);
        prefs.put("basic", basic);
        prefs.put("custom", custom);
        prefs.put("none", new NoPushNotificationBuilder());

        // Each builder is stored as a parcelable and read back by a new instance, so every
        // asserted field must survive writeToParcel and the builder's CREATOR.
        PushPreferences reloaded = new PushPreferences(app);
        BasicPushNotificationBuilder basicBack = (BasicPushNotificationBuilder) reloaded.getParcelable("basic");
        assertEquals("Lumina", basicBack.title);
        assertEquals(3, basicBack.fixedId);
        CustomPushNotificationBuilder customBack = (CustomPushNotificationBuilder) reloaded.getParcelable("custom");
        assertEquals(11, customBack.layoutId);
        // fixedId was never set on the custom builder and comes back as -1.
        assertEquals(-1, customBack.fixedId);
        assertEquals("content://sounds/1", customBack.soundUri.toString());
        assertEquals("Nieuws", customBack.tickerText);
        assertTrue(reloaded.getParcelable("none") instanceof NoPushNotificationBuilder);
    }

    @Test
    public void notificationIdsAreFixedOrFollowAlertAndValues() {
        Map<String, String> values = Collections.singletonMap("articleId", "a1");
        BasicPushNotificationBuilder basic = new BasicPushNotificationBuilder();
        // Without a fixed id the id is the alert's hash plus the values map's hash, or the alert's
        // hash alone when values is null; setting fixedId to 5 makes the id 5.
        assertEquals("alert".hashCode() + values.hashCode(), basic.notificationId("alert", values));
        assertEquals("alert".hashCode(), basic.notificationId("alert", null));
        basic.fixedId = 5;
        assertEquals(5, basic.notificationId("alert", values));
        CustomPushNotificationBuilder custom = new CustomPushNotificationBuilder();
        assertEquals("alert".hashCode() + values.hashCode(), custom.notificationId("alert", values));
    }

    @Test
    public void paddedHexHasAtLeastFortyDigits() {
        // Short input is padded with leading zeros to forty digits, while a longer input gives
        // more digits, here 42.
        assertEquals("0000000000000000000000000000000000000061", IoUtils.toPaddedHex("a"));
        assertEquals(42, IoUtils.toPaddedHex("abcdefghijklmnopqrstu").length());
        try {
            // Empty input must throw NumberFormatException; if it returns, the test fails.
            IoUtils.toPaddedHex("");
            throw new AssertionError("an empty message was taken");
        } catch (NumberFormatException e) {
            // expected
        }
    }
}
