/*
 * Static string get and set over a preferences file named LogoPreferences. Every call goes to one
 * shared PreferencesHelper created when the class loads, with null passed as its first argument.
 */
package com.ixdario.philipstvapp2.utils;
import com.ixdario.philipstvapp2.TVEngine.Utils.PreferencesHelper;

public class LogoPreferences
{
    private static final String FILENAME_SHAREDPREFS = "LogoPreferences";
    private static final PreferencesHelper PREFERENCES_HELPER = new PreferencesHelper(
            FILENAME_SHAREDPREFS);

    public static void setString(final String key, final String value)
    {
        PREFERENCES_HELPER.setString(null, key, value);
    }

    public static String getString(final String key)
    {
        return PREFERENCES_HELPER.getString(null, key);
    }
}
