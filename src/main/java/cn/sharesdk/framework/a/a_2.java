/*
 * Subclass whose a() returns "SHARESDK"; b() calls the static a(String, boolean) with that tag and
 * true.
 */
package cn.sharesdk.framework.a;

import com.mob.tools.a.d;

public class a_2 extends d {
	@Override
	protected String a() {
        return "SHARESDK";
	}

	public static d b() {
		return a("SHARESDK", true);
	}
}
