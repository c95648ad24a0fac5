/* Stand-in for the analytics agent com.b.a.b (shrunk names as called): records nothing. */
package com.b.a;

import android.content.Context;

import java.util.Map;

public class b {
    /** Scenario types. */
    public enum a_2 {
        E_UM_NORMAL
    }

    /** Start with a scenario type. */
    public static void a(Context context, a_2 type) {
    }

    /** Catch-exceptions switch. */
    public static void a(boolean enabled) {
    }

    /** Session resume (onResume). */
    public static void b(Context context) {
    }

    /** Session pause (onPause). */
    public static void a(Context context) {
    }

    /** An event with its parameters. */
    public static void a(Context context, String eventId, Map<String, String> params) {
    }

    /** Before the process is killed. */
    public static void c(Context context) {
    }
}
