/*
 * Callback that NativeAdPresenter fires each time its AdMob request loads or fails with an error
 * code.
 */
package com.evralio.wakeup.battery.util;

public interface AdLoadCallback {
    public void onAdLoaded();

    public void onAdFailed(int errorCode);
}
