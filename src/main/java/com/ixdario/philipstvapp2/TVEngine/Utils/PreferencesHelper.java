/*
 * Stores and reads typed values in one named private SharedPreferences file of the PTASdk context.
 * Every typed setter and getter takes a dataType object that must be an instance of the matching
 * wrapper type. Setters use only its type, while getters also use its value as the default for a
 * missing key. Each setter opens a fresh editor and commits it at once, so every call is written
 * separately. Other objects are stored as Gson JSON through the String methods.
 */
package com.ixdario.philipstvapp2.TVEngine.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdario.philipstvapp2.Presenter.PTASdk;

import java.util.Set;

/**
 * This Class used to store the persistent values.
 *
 */
public class PreferencesHelper {
	private final String mFileName;

	/**
	 * @param fileName
	 *            The filename of the local storage.
	 */
	public PreferencesHelper(String fileName) {
		mFileName = fileName;
	}

	/**
	 * Looked up again on every access instead of being cached, so each call goes through the
	 * current PTASdk context.
	 */
	private SharedPreferences getSharedPreferences() {
		return PTASdk.getPTAContext().getSharedPreferences(mFileName, Context.MODE_PRIVATE);
	}

	private SharedPreferences.Editor getEditor() {
		return getSharedPreferences().edit();
	}

	/**
	 * We should ensure that dataType is a Boolean.
	 */
	public void setBoolean(final Object dataType, final String key, boolean value) {
		// Only the type is checked: setBoolean(Boolean.FALSE, key, true) stores true, while
		// passing an Integer throws before anything is written.
		if (!(dataType instanceof Boolean)) {
			throw new IllegalArgumentException("Can not store boolean value in " + key);
		}
		getEditor().putBoolean(key, value).commit();
	}

	public boolean getBoolean(final Object dataType, final String key) {
		if (!(dataType instanceof Boolean)) {
			throw new IllegalArgumentException("Boolean value does not exist for " + key);
		}

		// The dataType value is the fallback, so getBoolean(Boolean.TRUE, key) returns true when
		// the key was never stored.
		return getSharedPreferences().getBoolean(key, (Boolean)dataType);
	}

	public void setInteger(final Object dataType, final String key, int value) {
		if (!(dataType instanceof Integer)) {
			throw new IllegalArgumentException("Can not store Integer value in " + key);
		}
		getEditor().putInt(key, value).commit();
	}

	public int getInteger(final Object dataType, final String key) {
		if (!(dataType instanceof Integer)) {
			throw new IllegalArgumentException("Integer value does not exist for " + key);
		}

		return getSharedPreferences().getInt(key, (Integer)dataType);
	}

	public void setLong(final Object dataType, final String key, long value) {
		if (!(dataType instanceof Long)) {
			throw new IllegalArgumentException("Can not store Long value in " + key);
		}
		getEditor().putLong(key, value).commit();
	}

	public long getLong(final Object dataType, final String key) {
		// Boxing matters here: a literal 0 boxes to Integer and throws, so callers must pass 0L.
		if (!(dataType instanceof Long)) {
			throw new IllegalArgumentException("Long value does not exist for " + key);
		}

		return getSharedPreferences().getLong(key, (Long) dataType);
	}

	public void setString(final Object dataType, final String key, String value) {
		// Unlike the other types, a null dataType is accepted here and in getString, which then
		// returns null for a missing key.
		if (dataType != null && !(dataType instanceof String)) {
			throw new IllegalArgumentException("Can not store String value in " + key);
		}
		getEditor().putString(key, value).commit();
	}

	public String getString(final Object dataType, final String key) {
		if (dataType != null && !(dataType instanceof String)) {
			throw new IllegalArgumentException("String value does not exist for " + key);
		}

		return getSharedPreferences().getString(key, (String) dataType);
	}

	public void setStringSet(String key, Set<String> value) {
		getEditor().putStringSet(key, value).commit();
	}

	public Set<String> getStringSet(String key) {
		return getSharedPreferences().getStringSet(key, null);
	}

	private String serialize(final Object object) {
		Gson gson = new Gson();
		return gson.toJson(object);
	}

	private <T> T deSerialization(final String str, Class<T> classType) {
		T obj = null;
		try {
			Gson gson = new Gson();
			// A parse failure is printed and turned into a null result; a missing key whose
			// fallback string is null also ends up as null.
			obj = gson.fromJson(str, classType);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	public void setObjectParam(final Object dataType, final String key, Object object) {
		// dataType only guards the type here; the stored value is always the JSON text of object.
		setString(dataType, key, serialize(object));
	}

	public <T> T getObjectParam(final Object dataType, final String key, Class<T> classType) {
		String strObject = getString(dataType, key);
		return deSerialization(strObject, classType);
	}
}
