/* Stand-in for the Facebook Audience Network SDK's NativeAd: ads never fill. A load reports NO_FILL through the
 * listener's onError on the main thread after the call returns, so the app's fallbacks run; an ad that never
 * loaded has no texts or images. */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError(NativeAd.this, AdError.NO_FILL);
                }
            }
        });
    }

    /** Shrunk name of loadAd. */
    public void c() {
        loadAd();
    }

    @Override
    public String a() {
        return placementId;
    }

    /** Title. */
    public String g() {
        return null;
    }

    /** Body. */
    public String i() {
        return null;
    }

    /** Call to action. */
    public String j() {
        return null;
    }

    /** Social context. */
    public String k() {
        return null;
    }

    /** Icon. */
    public Image e() {
        return null;
    }

    /** Cover image. */
    public Image f() {
        return null;
    }

    /**
     * This leaves the view as it is, while the SDK loads the image into it.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
    }

    /** Shrunk name of downloadAndDisplayImage. */
    public static void a(Image image, ImageView imageView) {
        downloadAndDisplayImage(image, imageView);
    }

    /**
     * This registers nothing, so no click or impression is ever reported, while the SDK ties the
     * view to the ad.
     */
    public void registerViewForInteraction(View view) {
    }

    /** Shrunk name of registerViewForInteraction. */
    public void a(View view) {
        registerViewForInteraction(view);
    }

    /** An image of a loaded ad. */
    public static class Image {
        /** Address of the image; an ad that never loaded has none. */
        public String getUrl() {
            return null;
        }
    }
}
