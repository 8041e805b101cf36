/*
 * Gives typed access to a named private SharedPreferences file, fetched afresh from SingletonProxy
 * on every call. Each typed method uses its defValue argument as a type check: a wrong type throws
 * IllegalArgumentException, and in getters it is also the fallback when the key is absent. Setters
 * write through commit, which stores synchronously and whose boolean result is ignored. Objects
 * are stored as Gson JSON inside a string entry.
 */
package com.ixdario.philipstvapp2.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ixdario.philipstvapp2.SingletonProxy;

import java.util.Set;

/**
 * PreferencesHelper.
 * <p/>
 * Mainly to get preference of key value pair of different data types.
 */

public class PreferencesHelper {
    private final String mFileName;

    public PreferencesHelper(String fileName) {
        this.mFileName = fileName;
    }

    private SharedPreferences getSharedPreferences() {
        return SingletonProxy.getSharedPreferences(mFileName, Context.MODE_PRIVATE);
    }

    private SharedPreferences.Editor getEditor() {
        return getSharedPreferences().edit();
    }

    // Boolean data type getters and setters
    public void setBoolean(final Object defValue, final String KEY_NAME, final boolean value) {
        if (defValue instanceof Boolean)
            getEditor().putBoolean(KEY_NAME, value).commit();
        else
            throw new IllegalArgumentException("Can not store boolean value in " + KEY_NAME);
    }

    public boolean getBoolean(final Object defValue, final String KEY_NAME) {
        // Example: getBoolean(true, key) with no stored entry returns true, while getBoolean(1,
        // key) throws because an Integer is not a Boolean.
        if (defValue instanceof Boolean)
            return getSharedPreferences().getBoolean(KEY_NAME, (boolean) defValue);
        else
            throw new IllegalArgumentException("Boolean value does not exist for " + KEY_NAME);
    }

    // Integer data type getters and setters
    public void setInteger(final Object defValue, final String KEY_NAME, final int value) {
        if (defValue instanceof Integer)
            getEditor().putInt(KEY_NAME, value).commit();
        else
            throw new IllegalArgumentException("Can not store Integer value in " + KEY_NAME);
    }

    public int getInteger(final Object defValue, final String KEY_NAME) {
        if (defValue instanceof Integer)
            return getSharedPreferences().getInt(KEY_NAME, (int) defValue);
        else
            throw new IllegalArgumentException("Integer value does not exist for " + KEY_NAME);
    }

    // Long data type getters and setters
    public void setLong(final Object defValue, final String KEY_NAME, final long value) {
        // The check is on the boxed type, so an int default such as 0 autoboxes to Integer and is
        // rejected here; a long value such as 0L is required.
        if (defValue instanceof Long)
            getEditor().putLong(KEY_NAME, value).commit();
        else
            throw new IllegalArgumentException("Can not store Long value in " + KEY_NAME);
    }

    public long getLong(final Object defValue, final String KEY_NAME) {
        if (defValue instanceof Long)
            return getSharedPreferences().getLong(KEY_NAME, (long) defValue);
        else
            throw new IllegalArgumentException("Long value does not exist for " + KEY_NAME);
    }

    // String data type getters and setters
    public void setString(final Object defValue, final String KEY_NAME, final String value) {
        // A null defValue is accepted here and in getString, so a missing string can be read back
        // as null.
        if (defValue == null || defValue instanceof String)
            getEditor().putString(KEY_NAME, value).commit();
        else
            throw new IllegalArgumentException("Can not store String value in " + KEY_NAME);
    }

    public String getString(final Object defValue, final String KEY_NAME) {
        if (defValue == null || defValue instanceof String)
            return getSharedPreferences().getString(KEY_NAME, (String) defValue);
        else
            throw new IllegalArgumentException("String value does not exist for " + KEY_NAME);
    }

    public void setStringSet(final String KEY_NAME, final Set<String> values) {
        getEditor().putStringSet(KEY_NAME, values).commit();
    }

    public Set<String> getStringSet(final String KEY_NAME) {
        // Returns null when the key is absent, since no default can be passed.
        return getSharedPreferences().getStringSet(KEY_NAME, null);
    }

    private String serialize(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    private <T> T deSerialization(String object, Class<T> ClassName) {
        T newObj = null;
        try {
            Gson gson = new Gson();
            // A parsing failure is printed and yields null, and Gson returns null for null text,
            // so callers get null both for a missing entry and for unreadable JSON.
            newObj = gson.fromJson(object, ClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newObj;
    }

    /**
     * param only passes setString's type check and must be null or a String; the value stored is
     * the JSON of object.
     */
    public void setObjectParam(final Object param, final String KEY_NAME, final Object object) {
        setString(param, KEY_NAME, serialize(object));
    }

    public <T> T getObjectParam(final Object param, final String KEY_NAME, Class<T> ClassName) {
        // param is the fallback JSON text that getString returns when the key is absent, and it is
        // parsed just like stored text.
        return deSerialization(getString(param, KEY_NAME), ClassName);
    }

}
