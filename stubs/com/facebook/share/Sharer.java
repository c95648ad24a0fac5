/* Stand-in for the Facebook SDK's Sharer: only its Result type is used. */
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
