/*
 * Static helpers over the default shared preferences with no caching: each call reads or writes
 * the store directly. enableScreenLock and disableScreenLock pair the preference write with
 * starting or stopping WakeupService. The write comes first so that the service's own check in
 * onStartCommand sees the new value.
 */
package com.evralio.wakeup.splash;

import android.content.Context;
import android.content.Intent;

import com.evralio.wakeup.battery.util.PreferenceUtils;
import com.evralio.wakeup.service.WakeupService;

/**
 * Switches read across the app: stored counters, the online config switches, the Facebook-first ad
 * choice and the battery lock setting. The lock setting is the "settings_battery_lock_key" of
 * PreferenceUtils, which WakeupService reads too.
 */
public class AdEnabledChecker {

    /**
     * 0 when nothing is stored.
     */
    public static long getLong(Context context, String key) {
        return PreferenceUtils.getDefaultPreferences(context).getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        // commit writes synchronously, so the value is stored before this method returns.
        PreferenceUtils.getPreferenceEditor(context).putLong(key, value).commit();
    }

    /**
     * Value of an online config switch, "" when it is unset. The app fetches no config, so the
     * switches answer "" (app wall shown, no forced update) unless a value was stored.
     */
    public static String getConfigValue(Context context, String key) {
        return PreferenceUtils.getDefaultPreferences(context).getString(key, "");
    }

    /**
     * Facebook ads are tried first; their error callbacks fall back to AdMob.
     */
    public static boolean shouldUseFacebookAds(Context context) {
        // Fixed answer that ignores the context and any stored value.
        return true;
    }

    /**
     * The battery lock setting (on when unset).
     */
    public static boolean isScreenLockEnabled(Context context) {
        return PreferenceUtils.isBatteryLockEnabled(context);
    }

    public static void enableScreenLock(Context context) {
        // Written before startService so that the service's start check reads true.
        PreferenceUtils.putBooleanPreference(context, "settings_battery_lock_key", true);
        context.startService(new Intent(context, WakeupService.class));
    }

    public static void disableScreenLock(Context context) {
        // Stopping the service runs its onDestroy, which unregisters the battery receiver.
        PreferenceUtils.putBooleanPreference(context, "settings_battery_lock_key", false);
        context.stopService(new Intent(context, WakeupService.class));
    }
}
