package com.evralio.wakeup.battery.util;

import com.evralio.wakeup.battery.model.FacebookNativeAdBean;

/**
 * Callback that receives a FacebookNativeAdBean for each battery event.
 */
public interface BatteryListener {
    public void onBatteryEvent(FacebookNativeAdBean bean);
}
