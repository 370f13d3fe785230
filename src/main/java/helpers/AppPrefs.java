/*
 * Stores strings in the same package-named preferences file as AppConfig. getInstance sets the
 * static preferences on each call, so it must run before getString or putString, which otherwise
 * find prefs null.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's shared preferences, read and written through static calls once
 * getInstance has bound the preferences to a context.
 */
public class AppPrefs {
    private static final AppPrefs instance = new AppPrefs();
    private static SharedPreferences prefs;

    public static AppPrefs getInstance(Context context) {
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        return instance;
    }

    /**
     * An unset key reads "".
     */
    public static String getString(String key) {
        return prefs.getString(key, "");
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }
}
