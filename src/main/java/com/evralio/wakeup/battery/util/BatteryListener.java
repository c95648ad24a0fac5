package com.evralio.wakeup.battery.util;

import com.evralio.wakeup.battery.model.FacebookNativeAdBean;

/**
 * Callback that receives a FacebookNativeAdBean for each native ad loaded.
 */
public interface BatteryListener {
    public void onNativeAdLoaded(FacebookNativeAdBean bean);
}
