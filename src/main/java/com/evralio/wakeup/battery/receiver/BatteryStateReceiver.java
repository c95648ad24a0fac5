/*
 * Connects system broadcasts to a BatteryStateListener. The constructor builds one receiver for
 * battery, clock-tick, time-zone and close-system-dialog broadcasts, sends the current formatted
 * time and date to the listener, then registers with the given context. Each broadcast maps to a
 * listener callback. A null listener is allowed, and broadcasts are then received and ignored.
 * Callers pair construction with unregister.
 */
package com.evralio.wakeup.battery.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.evralio.wakeup.battery.util.BatteryTimeUtils;

public class BatteryStateReceiver {

    private BroadcastReceiver receiver;

    public BatteryStateReceiver(final Context context, final BatteryStateListener listener){
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Time tick and time-zone change share one branch, so the listener gets both the
                // time and the date strings either way. The date is resent each minute even when
                // it has not changed.
                switch (intent.getAction()) {
                    case Intent.ACTION_TIMEZONE_CHANGED:
                    case Intent.ACTION_TIME_TICK:
                        if (listener != null) {
                            listener.onTimeChanged(BatteryTimeUtils.formatCurrentTime(context));
                            listener.onDateChanged(BatteryTimeUtils.formatCurrentDate(context));
                        }
                        break;
                    case Intent.ACTION_BATTERY_CHANGED:
                        if (listener != null) {
                            listener.onBatteryChanged(intent);
                        }
                        break;
                    case Intent.ACTION_CLOSE_SYSTEM_DIALOGS:
                        if(listener != null){
                            String reason = intent.getStringExtra("reason");
                            // Only a reason extra equal to homekey counts as a Home press; any
                            // other reason, or a missing extra, is dropped.
                            if ("homekey".equals(reason)) {
                                listener.onHomeKeyPressed();
                            }
                        }
                        break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIME_TICK);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        intentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Sent before registering, so the listener has a time to show at once instead of waiting
        // up to a minute for the first tick.
        if (listener != null) {
            listener.onTimeChanged(BatteryTimeUtils.formatCurrentTime(context));
            listener.onDateChanged(BatteryTimeUtils.formatCurrentDate(context));
        }
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * The receiver must still be registered on this context; Android throws
     * IllegalArgumentException for one that is not, so call this once.
     */
    public void unregister(Context context){
        if(receiver != null){
            context.unregisterReceiver(receiver);
        }
    }

}
