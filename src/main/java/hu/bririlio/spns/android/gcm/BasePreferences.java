/*
 * Keeps a small key–value store in a Bundle that is read from an app-private file when constructed
 * and written back in full after every put or remove. The file holds one marshalled Parcel
 * containing the Bundle: load unmarshalls it and save marshals it and overwrites the file. One
 * lock object guards loading and also each change together with its save, so a put is on disk once
 * it returns unless saving failed, which is only logged. Subclasses build typed settings on the
 * public getters and put.
 */
package hu.bririlio.spns.android.gcm;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class BasePreferences {

	protected Context context;
	private String fileName;
	/**
	 * Its class loader is set in the constructor so that stored Parcelables, such as notification
	 * builders, can be rebuilt when the Bundle is read.
	 */
	private Bundle values = new Bundle();
	private Object lock = new Object();
	
	public BasePreferences(Context context, String fileName) {
		this.context = context.getApplicationContext();
		this.fileName = fileName;
		values.setClassLoader(BasePreferences.class.getClassLoader());
		// This calls this class's private load, not any subclass method of the same name. A
		// missing or unreadable file leaves the store empty.
		load();
	}
	
	private void load() {
		synchronized (lock) {
			Parcel parcel = Parcel.obtain();
			try {
				byte[] valuesArray = IoUtils.readAllBytes(context.openFileInput(fileName));
				parcel.unmarshall(valuesArray, 0, valuesArray.length);
				// Rewinds after unmarshall so that readFromParcel starts at the first byte of the
				// data.
				parcel.setDataPosition(0);
				values.clear();
				values.readFromParcel(parcel);
			} catch (FileNotFoundException fnfex) {
				if (SpnsManager.loggingEnabled) Log.i(getClass().getSimpleName(), "Preferences file not found, maybe starting for the first time.");
			} catch (Exception ex) {
				if (SpnsManager.loggingEnabled) Log.e(getClass().getSimpleName(), "Failed to load prefs", ex);
			} finally {
				parcel.recycle();
			}
		}
	}

	protected void save() {
		synchronized (lock) {
			Parcel parcel = Parcel.obtain();
			FileOutputStream fos = null;
			try {
				// MODE_PRIVATE truncates the file, so each save replaces the whole store.
				fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
				parcel.writeBundle(values);
				fos.write(parcel.marshall());
				fos.flush();
			} catch (IOException ex) {
				if (SpnsManager.loggingEnabled) Log.e(getClass().getSimpleName(), "Failed to save prefs", ex);
			} finally {
				try { fos.close(); } catch (Exception ex) {
				}
				parcel.recycle();
			}
		}
	}
	
	/**
	 * Only String, Integer, Long, Boolean, Parcelable and String[] values are stored; any other
	 * type, including null, is skipped, but the file is still rewritten. A put under an existing
	 * key replaces its value.
	 */
	public void put(String key, Object value) {
		synchronized (lock) {
			if (value instanceof String) {
				values.putString(key, (String)value);
			} else if (value instanceof Integer) {
				values.putInt(key, (Integer)value);
			} else if (value instanceof Long) {
				values.putLong(key, (Long)value);
			} else if (value instanceof Boolean) {
				values.putBoolean(key, (Boolean)value);
			} else if (value instanceof Parcelable) {
				values.putParcelable(key, (Parcelable)value);
			} else if (value instanceof String[]) {
				values.putStringArray(key, (String[])value);
			}
			save();
		}
	}
	
	protected boolean contains(String key) {
		// A key counts as present only when its stored value is non-null.
		return (values.get(key)!=null);
	}
	
	public long getLong(String key) {
		// A missing key reads as 0, in the same way that getBoolean reads as false and the array
		// and Parcelable getters return null.
		return values.getLong(key, 0);
	}
	
	public boolean getBoolean(String key) {
		return values.getBoolean(key, false);
	}
	
	public String[] getStringArray(String key) {
		return values.getStringArray(key);
	}
	
	public Parcelable getParcelable(String key) {
		return values.getParcelable(key);
	}
	
	public void remove(String key) {
		synchronized (lock) {
			values.remove(key);
			save();
		}
	}
	
	 
}
