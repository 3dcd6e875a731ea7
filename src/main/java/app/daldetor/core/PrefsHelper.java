/*
 * Gives static typed access to the one preferences file. Each call looks the file up again through
 * the given context, and each write opens its own editor.
 */
package app.daldetor.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * All helpers share one private file, daldetor.prefs. Reading a key with a getter of a different
 * type than it was written with throws ClassCastException.
 */
public abstract class PrefsHelper {

    /**
     * MODE_PRIVATE keeps the file readable only by this app.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("daldetor.prefs", Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns defValue when the key has never been written.
     */
    public static boolean getBoolPref(Context context, String key, boolean defValue) {
        return getPrefs(context).getBoolean(key, defValue);
    }
    public static int getIntPref(Context context, String key, int defValue) {
        return getPrefs(context).getInt(key, defValue);
    }

    public static long getLongPref(Context context, String key, long defValue) {
        return getPrefs(context).getLong(key, defValue);
    }

    /**
     * The stored string comes back as is; a null defValue means an absent key yields null.
     */
    public static String getStringPref(Context context, String key, String defValue) {
        return getPrefs(context).getString(key, defValue);
    }

    /**
     * apply updates the in-memory copy at once, so a read straight after sees the value, but it
     * writes to disk in the background and reports no failure.
     */
    public static void putBoolPref(Context context, String key, boolean value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putIntPref(Context context, String key, int value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putLongPref(Context context, String key, long value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putStringPref(Context context, String key, String value) {
        SharedPreferences preferences = getPrefs(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

}
