/* Stand-in for the request queue factory com.a.a.a_2. */
package com.a.a;

import android.content.Context;

public class a_2 {
    /** A new request queue. */
    public static b a(Context context) {
        return new b();
    }
}
