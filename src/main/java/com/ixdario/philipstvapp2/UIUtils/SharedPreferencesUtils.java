/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed setter
 * or getter from the runtime class of the value or default. setParam writes synchronously with
 * commit. The typed getters go through getParam, which reads with the given default, and then
 * re-parse its result from text. Objects are kept as Gson JSON strings through the same string
 * path.
 */
package com.ixdario.philipstvapp2.UIUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.ixdario.philipstvapp2.TVEngine.Utils.TLog;

public class SharedPreferencesUtils {
    public static final String TAG = SharedPreferencesUtils.class.getSimpleName();
    /**
     * Name of the preferences file that every read and write here uses.
     */
    private static final String FILE_NAME = "share_date";

    public static void setParam(Context context, String key, Object object) {
        // A null value is ignored rather than removing the key.
        if (object == null) return;
        String type = object.getClass().getSimpleName();
        TLog.d(TAG, " type = " + type);
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // Dispatch compares the simple class name, so only the five boxed types below are written;
        // any other type leaves the editor empty and the commit changes nothing.
        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        // commit writes before returning, so a read right after sees the value.
        editor.commit();
    }

    public static int getIntParam(Context context, String key, int defaultValue) {
        // The default is boxed to Integer, so getParam reads with getInt and the text round trip
        // below gives back the same number.
        Object o = getParam(context, key, defaultValue);
        try {
            String content = "" + o;
            return Integer.valueOf(content);
        } catch (Exception e) {
            TLog.d("devtag", e.getMessage());
        }
        return defaultValue;
    }

    public static long getLongParam(Context context, String key, long defaultValue) {
        Object value = getParam(context, key, defaultValue);
        try {
            String content = "" + value;
            return Long.valueOf(content);
        } catch (Exception e) {
            TLog.d("devtag", e.getMessage());
        }
        return defaultValue;
    }

    public static boolean getBooleanParam(Context context, String key, boolean defaultValue) {
        Object o = getParam(context, key, defaultValue);
        String v = "" + o;
        try {
            // Boolean.valueOf yields true only for the text "true" in any letter case.
            return Boolean.valueOf(v);
        } catch (Exception e) {
            TLog.d("devtag", e.getMessage());
        }
        return defaultValue;
    }

    public static String getStringParam(Context context, String key, String defaultValue) {
        if (defaultValue == null) {
            // With a null default an empty string is read instead, and both an absent and an empty
            // stored value come back as null.
            String value = "" + getParam(context, key, "");
            return TextUtils.isEmpty(value) ? null : value;
        }
        return "" + getParam(context, key, defaultValue);
    }

    private static Object getParam(Context context, String key, Object defaultValue) {
        // Without a context, or with a null default or one of an unsupported type, the default is
        // returned without reading.
        if (context == null) return defaultValue;
        if (defaultValue != null) {
            String type = defaultValue.getClass().getSimpleName();
            SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
            if ("String".equals(type)) {
                return sp.getString(key, (String) defaultValue);
            } else if ("Integer".equals(type)) {
                return sp.getInt(key, (Integer) defaultValue);
            } else if ("Boolean".equals(type)) {
                return sp.getBoolean(key, (Boolean) defaultValue);
            } else if ("Float".equals(type)) {
                return sp.getFloat(key, (Float) defaultValue);
            } else if ("Long".equals(type)) {
                return sp.getLong(key, (Long) defaultValue);
            }
        }
        return defaultValue;
    }

    private static String serialize(Object object) {
        Gson gson = new Gson();
        return gson.toJson(object);
    }

    private static <T> T deSerialization(String jsonString, Class<T> cls) {
        try {
            Gson gson = new Gson();
            // Gson failures are logged and give null instead of throwing.
            return gson.fromJson(jsonString, cls);
        } catch (Exception e) {
            TLog.d("devtag", e.getMessage());
        }
        return null;
    }

    public static void setObjectParam(Context context, String key, Object object) {
        try {
            // The object becomes JSON text and is stored as an ordinary String under the key.
            String value = serialize(object);
            setParam(context, key, value);
        } catch (Exception e) {
            TLog.d("Exception", e.toString());
        }
    }

    public static <T> T getObjectParam(Context context, String key, Class<T> cls) {
        // An absent key reads as an empty string, which is handed straight to Gson.
        String value = getStringParam(context, key, "");
        return deSerialization(value, cls);
    }
}
