// Stand-in for Facebook Audience Network (outside ad service): why a load failed.
package com.facebook.ads;

public final class AdError {
    /** NO_FILL_ERROR_CODE: the network had no ad for the request. */
    public static final AdError NO_FILL = new AdError(1001, "No Fill");

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
