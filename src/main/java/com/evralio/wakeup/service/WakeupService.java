/*
 * Started service whose job is to hold a BatteryStateReceiver for as long as it runs. It passes
 * itself as that receiver's listener, and for now each event is only logged. Every start is
 * checked against the battery lock preference, and the receiver is created once however many
 * starts arrive. onDestroy unregisters the receiver and drops the reference.
 */
package com.evralio.wakeup.service;

import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.IBinder;
import android.util.Log;

import com.evralio.wakeup.battery.receiver.BatteryStateListener;
import com.evralio.wakeup.battery.receiver.BatteryStateReceiver;
import com.evralio.wakeup.battery.util.PreferenceUtils;

/**
 * Runs while the battery lock setting is on and keeps the battery/clock receiver registered. When
 * started with the setting off it stops itself.
 */
public class WakeupService extends Service implements BatteryStateListener {

    private static final String TAG = "WakeupService";
    private BatteryStateReceiver batteryStateReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start with the setting off stops the service and asks the system not to restart it.
        if (!PreferenceUtils.isBatteryLockEnabled(this)) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // Repeated startService calls reuse the existing receiver, so only one is ever created per
        // service instance.
        if (batteryStateReceiver == null) {
            batteryStateReceiver = new BatteryStateReceiver(this, this);
        }
        // START_STICKY lets the system recreate the service after killing it, and that restart
        // goes through the preference check again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        if (batteryStateReceiver != null) {
            batteryStateReceiver.unregister(this);
            batteryStateReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onTimeChanged(String time) {
        Log.d(TAG, "time " + time);
    }

    @Override
    public void onDateChanged(String date) {
        Log.d(TAG, "date " + date);
    }

    @Override
    public void onBatteryChanged(Intent intent) {
        // Missing extras log as -1 for level and scale and as 0 for plugged.
        Log.d(TAG, "battery " + intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
                + "/" + intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
                + " plugged " + intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
    }

    @Override
    public void onHomeKeyPressed() {
        Log.d(TAG, "home key");
    }
}
