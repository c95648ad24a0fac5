/* Stand-in for the Facebook Audience Network SDK's AdSize. */
package com.facebook.ads;

public class AdSize {
    /** The banner size. */
    public static final AdSize c = new AdSize();

    private AdSize() {
    }
}
