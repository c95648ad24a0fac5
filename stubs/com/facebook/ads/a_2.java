/* Stand-in for the Facebook Audience Network SDK's ad type under its shrunk name. */
package com.facebook.ads;

public interface a_2 {
    /** The ad's placement id. */
    String a();
}
