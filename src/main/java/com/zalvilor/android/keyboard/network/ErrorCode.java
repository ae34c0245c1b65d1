package com.zalvilor.android.keyboard.network;

/**
 * Network error code
 */
public class ErrorCode {
    /**
     * Codes are not contiguous: 2 is unused, so do not index arrays by these values.
     */
    public static final int NO_ERROR = 0;
    public static final int ERROR_NET = 1;
    public static final int ERROR_REQFREQ = 3; // Request too frequent
    public static final int ERROR_OTHER = 4;
    public static final int ERROR_REQUEST = 5; // Request failed
    public static final int ERROR_FORMAT = 6; // Format error
    public static final int ERROR_TOKEN = 7;
}
