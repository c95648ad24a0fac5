package com.evralio.wakeup.battery.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes the default shared preferences for the battery lock settings.
 */
public class PreferenceUtils {

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static SharedPreferences.Editor getPreferenceEditor(Context context) {
        return getDefaultPreferences(context).edit();
    }

    public static boolean getBooleanPreference(Context context, String key, boolean defaultValue) {
        SharedPreferences preferences = getDefaultPreferences(context);
        boolean value = preferences.getBoolean(key, defaultValue);
        return value;
    }

    public static void putBooleanPreference(Context context, String key, boolean value) {
        SharedPreferences.Editor preferencesEditor = getPreferenceEditor(context);
        preferencesEditor.putBoolean(key, value);
        // commit writes synchronously; its success result is ignored.
        preferencesEditor.commit();
    }

    /**
     * Same key as the method below, but an unset value counts as enabled here.
     */
    public static boolean isBatteryLockEnabled(Context context) {
        boolean enable = getBooleanPreference(context, "settings_battery_lock_key", true);
        return enable;
    }

    /**
     * Same key, but an unset value counts as disabled.
     */
    public static boolean isBatteryLockEnabledByDefaultOff(Context context) {
        boolean enabled = getBooleanPreference(context, "settings_battery_lock_key", false);
        return enabled;
    }

    /**
     * A separate key from the lock switch, enabled when unset.
     */
    public static boolean isBatteryLockSettingEnabled(Context context) {
        boolean enabled = getBooleanPreference(context, "settings_battery_lock_key_setting", true);
        return enabled;
    }
}
