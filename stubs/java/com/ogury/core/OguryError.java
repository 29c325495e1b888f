// Stand-in for the Ogury SDK (outside ad service): why a load failed.
package com.ogury.core;

public final class OguryError extends Exception {
    /** AD_NOT_AVAILABLE: the network had no ad for the request. */
    public static final int AD_NOT_AVAILABLE = 2008;

    private final int errorCode;

    public OguryError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
