/* Stand-in for the Facebook Audience Network SDK's Ad: one loadable ad of a placement. */
package com.facebook.ads;

public interface Ad extends a_2 {
}
