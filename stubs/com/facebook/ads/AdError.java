/* Stand-in for the Facebook Audience Network SDK's AdError; here every load ends in NO_FILL. */
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError(1001, "No fill");

    private final int code;
    private final String message;

    AdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getErrorCode() {
        return code;
    }

    public String getErrorMessage() {
        return message;
    }

    /** Shrunk name of getErrorCode. */
    public int a() {
        return getErrorCode();
    }

    /** Shrunk name of getErrorMessage. */
    public String b() {
        return getErrorMessage();
    }
}
