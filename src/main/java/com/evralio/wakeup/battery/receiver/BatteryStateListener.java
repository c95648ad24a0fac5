/*
 * Contract through which a receiver pushes clock text, date text, battery intents and home-key
 * presses to one listener, such as WakeupService.
 */
package com.evralio.wakeup.battery.receiver;

import android.content.Intent;

/**
 * Receives what BatteryStateReceiver hears: clock text, date text, battery state and the home key.
 */
public interface BatteryStateListener {
    public void onTimeChanged(String time);

    public void onDateChanged(String date);

    public void onBatteryChanged(Intent intent);

    public void onHomeKeyPressed();
}
