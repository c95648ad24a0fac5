/* Stand-in for the Facebook Audience Network SDK's banner AdView: ads never fill. A load reports NO_FILL through
 * the listener's onError on the main thread after the call returns, so the app's fallbacks run. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String placementId;
    private AdListener listener;

    public AdView(Context context, String placementId, AdSize adSize) {
        // adSize is not used here, while the SDK's banner takes its size from it.
        super(context);
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Shrunk name of loadAd. */
    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(AdView.this, AdError.NO_FILL);
                }
            }
        });
    }

    @Override
    public String a() {
        return placementId;
    }
}
