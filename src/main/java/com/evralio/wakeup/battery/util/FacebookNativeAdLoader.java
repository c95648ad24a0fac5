/*
 * Sends one native ad request per call and turns the SDK's callbacks into AdCallbackListener
 * calls. A successful load becomes a filled bean, an error is passed through unchanged, and clicks
 * and impressions both arrive as the same generic event. Nothing is kept in static state. After
 * load returns, the NativeAd stays reachable only through the anonymous listener and, on success,
 * inside the bean.
 */
package com.evralio.wakeup.battery.util;

import android.content.Context;

import com.evralio.wakeup.battery.model.FacebookNativeAdBean;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Loads one Facebook native ad and hands it to the listener as a FacebookNativeAdBean. The SDK
 * calls back on the main thread after load returns; errors, clicks and impressions are passed on.
 */
public class FacebookNativeAdLoader {

    public static void load(Context context, String placementId, final AdCallbackListener listener) {
        final NativeAd nativeAd = new NativeAd(context, placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError adError) {
                if (listener != null) listener.onAdError(adError);
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load callback for any ad other than the one created here is ignored. With no
                // listener there is nobody to receive the bean, so none is built.
                if (ad != nativeAd || listener == null) return;
                FacebookNativeAdBean bean = new FacebookNativeAdBean();
                bean.title = nativeAd.g();
                bean.body = nativeAd.i();
                bean.callToAction = nativeAd.j();
                bean.socialContext = nativeAd.k();
                // The two URL fields keep their bean defaults when the getter returns null.
                if (nativeAd.e() != null) bean.iconImageUrl = nativeAd.e().getUrl();
                if (nativeAd.f() != null) bean.coverImageUrl = nativeAd.f().getUrl();
                // The NativeAd itself travels in the bean, so the receiver can still use it after
                // the load.
                bean.nativeAd = nativeAd;
                listener.onNativeAdLoaded(bean);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (listener != null) listener.onAdEvent(ad);
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (listener != null) listener.onAdEvent(ad);
            }
        });
        nativeAd.loadAd();
    }
}
