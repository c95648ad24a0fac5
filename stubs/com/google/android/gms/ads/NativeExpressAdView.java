/* Stand-in for Google Mobile Ads' NativeExpressAdView: ads never fill, and no ad has video. */
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {
    private final VideoController videoController = new VideoController();
    private String adUnitId;
    private AdSize adSize;
    private VideoOptions videoOptions;

    public NativeExpressAdView(Context context) {
        super(context, null);
    }

    public void setAdUnitId(String adUnitId) {
        // The unit id is only kept, and no ad is ever requested for it.
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setVideoOptions(VideoOptions videoOptions) {
        this.videoOptions = videoOptions;
    }

    public VideoController getVideoController() {
        return videoController;
    }
}
