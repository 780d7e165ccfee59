/*
 * Holds push settings on top of the persisted store in push.prefs, plus read-only options loaded
 * once from the spns.properties asset. Sound, vibration and lights flags, quiet times and tags
 * come from the store, with defaults for missing keys. Debug, sender, secret and server values
 * come from the properties. A missing or corrupt asset is logged and leaves the properties empty,
 * so those getters return false, null or the given default.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.util.Log;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Properties;
import java.util.Set;

public class PushPreferences extends BasePreferences {

	private Properties props = new Properties();
	
	public PushPreferences(Context context) {
		// The base constructor has already loaded push.prefs before the asset is read.
		super(context, "push.prefs");
		try {
			InputStream in = context.getAssets().open("spns.properties");
			props.load(in);
			in.close();
		} catch (Exception ex) {
			Log.w(getClass().getSimpleName(), "WARNING! SPNS properties file not found or corrupt, please check!");
		}
	}

	public void setVibrate(boolean vibrate) {
		put("vibrate", vibrate);
	}
	
	public void setSound(boolean sound) {
		put("sound", sound);
	}
	
	public boolean isDebug() {
		// Only the exact text true turns debug on; values such as True or yes do not.
		if (props!=null)
			return "true".equals(props.getProperty("debug"));
		else return false;
	}
	
	/**
	 * The debug flag of spns.properties, which SpnsManager uses as its logging switch.
	 */
	public boolean load() {
		return isDebug();
	}

	/**
	 * An SPNS server address from spns.properties, or the given default when the key is missing.
	 */
	public String getServerUrl(String key, String defaultUrl) {
		return props.getProperty(key, defaultUrl);
	}

	public String getGcmSender() {
		if (props!=null)
			return props.getProperty("gcmSender");
		else return null;
	}
	
	protected void setDirty(boolean dirty) {
		// Only true is stored, and false removes the key, because isDirtyData checks whether the
		// key is present, not its value.
		if (dirty)
			put("dirty_data", true);
		else remove("dirty_data");
	}
	
	public String getSpnsSecret() {
		if (props!=null)
			return props.getProperty("spnsSecret");
		else return null;
	}
	
	public boolean isVibrate() {
		// Missing keys default to vibration off and to sound and lights on.
		return contains("vibrate")?getBoolean("vibrate"):false;
	}
	
	public boolean isSound() {
		return contains("sound")?getBoolean("sound"):true;
	}
	
	public boolean isLights() {
		return contains("lights")?getBoolean("lights"):true;
	}
	
	/**
	 * @return array with start and end values for quiet time
	 */
	public Date[] getQuietTimes() {
		// An unset time reads as 0, which becomes the Unix epoch.
		return new Date[] {new Date(getLong("quietStartTime")), new Date(getLong("quietEndTime"))};
	}
	
	public boolean isQuietTimeEnabled() {
		return getBoolean("quietTimeEnabled");
	}
	
	protected Set getTags() {
		// Returns null when no tags are stored; otherwise it returns a new set in which duplicate
		// tags collapse into one.
		return getStringArray("tags")!=null?new HashSet(Arrays.asList(getStringArray("tags"))):null;
	}
	
	protected boolean isDirtyData() {
		return contains("dirty_data");
	}
}
