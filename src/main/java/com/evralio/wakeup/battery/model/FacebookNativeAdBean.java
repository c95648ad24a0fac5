/*
 * Plain data holder for one loaded Facebook native ad: its texts, image URLs and the NativeAd
 * object. toString prints only the title, cover URL, icon URL and body.
 */
package com.evralio.wakeup.battery.model;

import com.facebook.ads.NativeAd;

public class FacebookNativeAdBean {
    public String title;
    public String iconImageUrl;
    public String coverImageUrl;
    public String body;//描述
    public String callToAction;
    /**
     * NativeAdPresenter shows this field, not body, in its body text view.
     */
    public String socialContext;
    public NativeAd nativeAd;
    @Override
    public String toString() {
        return "FacebookNativeAdBean:[title:"+title+" coverImgUrl:"+coverImageUrl+" iconForAdUrl:"+iconImageUrl+" body:"+body+"]";
    }
}
