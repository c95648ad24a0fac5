/* Stand-in for MobTools' logger base com.mob.tools.a.d: a logger named by its tag. */
package com.mob.tools.a;

public abstract class d {
    /** The tag this logger writes under. */
    protected abstract String a();

    /** The logger for tag. */
    public static d a(final String tag, boolean cache) {
        return new d() {
            @Override
            protected String a() {
                return tag;
            }
        };
    }
}
