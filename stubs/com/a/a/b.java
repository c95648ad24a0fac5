/* Stand-in for the request queue com.a.a.b: the app never adds a request, so there is nothing to cancel or
 * release. */
package com.a.a;

public class b {
    b() {
    }

    /** Cancels the requests tagged with tag. */
    public void cancel(Object tag) {
    }

    /** Releases what was held for owner. */
    public void release(Object owner) {
    }
}
