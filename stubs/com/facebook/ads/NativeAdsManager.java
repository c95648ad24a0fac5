/* Stand-in for the Facebook Audience Network SDK's NativeAdsManager: ads never fill. loadAds reports NO_FILL
 * through the listener's onAdError on the main thread after the call returns; there is never a next ad. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {
    private Listener listener;

    /**
     * placementId and count are unused here, while the SDK's manager requests up to count ads for
     * the placement.
     */
    public NativeAdsManager(Context context, String placementId, int count) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(AdError.NO_FILL);
                }
            }
        });
    }

    /** Shrunk name of nextNativeAd. */
    public NativeAd b() {
        return null;
    }

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }
}
