/*
 * Adds ad-event and AdError callbacks to the native-ad loaded callback.
 */
package com.evralio.wakeup.battery.util;

import com.facebook.ads.a_2;
import com.facebook.ads.AdError;

public interface AdCallbackListener extends BatteryListener {
    public void onAdEvent(a_2 ad);
    public void onAdError(AdError adError);
}
