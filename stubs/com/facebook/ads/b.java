/* Stand-in for the Facebook Audience Network SDK's AdChoicesView under its shrunk name. */
package com.facebook.ads;

import android.content.Context;

public class b extends AdChoicesView {
    public b(Context context, NativeAd nativeAd, boolean expandable) {
        super(context, nativeAd, expandable);
    }
}
