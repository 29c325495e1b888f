// Stand-in for the Ogury SDK (outside ad service): SDK start-up.
package com.ogury.sdk;

public final class Ogury {
    private static OguryConfiguration configuration;

    private Ogury() {
    }

    public static void start(OguryConfiguration configuration) {
        Ogury.configuration = configuration;
    }
}
