/* Stand-in for the Facebook Audience Network SDK's native ad under its shrunk name (a NativeAd). */
package com.facebook.ads;

import android.content.Context;

public class j extends NativeAd {
    public j(Context context, String placementId) {
        super(context, placementId);
    }
}
