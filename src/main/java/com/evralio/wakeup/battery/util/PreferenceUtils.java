/*
 * Reads and writes booleans in the app's default SharedPreferences, with three battery-lock checks
 * built on the same getter.
 */
package com.evralio.wakeup.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtils {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each call returns a new editor whose changes persist only after commit or apply.
     */
    public static SharedPreferences.Editor getPreferenceEditor(Context context) {
        return getDefaultPreferences(context).edit();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getDefaultPreferences(context);
        return preferences.getBoolean(key, defaultValue);
    }

    public static void putBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor preferencesEditor = getPreferenceEditor(context);
        preferencesEditor.putBoolean(key, value);
        // commit writes synchronously, and its success result is discarded.
        preferencesEditor.commit();
    }

    /**
     * The two lock checks read one key and differ only when it was never stored: this one defaults
     * to true, the next to false.
     */
    public static boolean isBatteryLockEnabled(Context context) {
        return getBooleanPreference(context, "settings_battery_lock_key", true);
    }

    public static boolean isBatteryLockEnabledByDefaultOff(Context context) {
        return getBooleanPreference(context, "settings_battery_lock_key", false);
    }

    public static boolean isBatteryLockSettingEnabled(Context context) {
        return getBooleanPreference(context, "settings_battery_lock_key_setting", true);
    }
}
