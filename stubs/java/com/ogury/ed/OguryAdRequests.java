// Stand-in for the Ogury SDK (outside ad service): request-wide settings.
package com.ogury.ed;

public final class OguryAdRequests {
    private static String adContentThreshold;

    private OguryAdRequests() {
    }

    public static void setAdContentThreshold(String threshold) {
        adContentThreshold = threshold;
    }
}
