/*
 * Holds app-wide values as mutable static fields, which go back to these initial values whenever
 * the process starts again. It also wraps the app's shared preferences for ints and booleans. The
 * preferences file is named after the package, the same file AppPrefs uses for strings, so both
 * classes share one key space.
 */
package helpers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App-wide settings: links and flags the screens share, and int and boolean values kept in the
 * app's shared preferences.
 */
public class AppConfig {
    public static String acLink = "market://search?q=pub:Pelleza";
    public static String privacyLink = "http://moreapps.example/privacy.html";
    /**
     * The app's key on the more-apps server, used in "splash_9/" + splashKey.
     */
    public static String splashKey = "invitationcardmaker";
    /**
     * A mutable static flag with no preference behind it, so it starts false in every process.
     */
    public static boolean exitRequested = false;
    /**
     * Folder under external storage that saved cards go to.
     */
    public static String appFolderName = "InvitationCardMaker";
    /**
     * True when the app starts; the rate dialog's buttons clear it.
     */
    public static boolean showRateDialog = true;
    /**
     * Base address of the more-apps server. Runs and tests point it at the stand-in on this machine.
     */
    public static String serverUrl = "http://moreapps.example/";
    /**
     * Base address of the host the exit screen loads its app icons from.
     */
    public static String cdnUrl = "http://cdn.example/";

    private static SharedPreferences prefs(Context context) {
        // The preferences are looked up on every call. Private mode limits the file to this app.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * An unset value reads 1, so a fresh install starts the rate cycle at "dialog_count" 1.
     */
    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 1);
    }

    public static void putInt(Context context, String key, int value) {
        // commit writes synchronously, so the caller waits until the value is stored.
        prefs(context).edit().putInt(key, value).commit();
    }

    public static boolean getBoolean(Context context, String key) {
        // An unset key reads false.
        return prefs(context).getBoolean(key, false);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).commit();
    }
}
