// Stand-in for Facebook Audience Network (outside ad service): privacy settings sent with requests.
package com.facebook.ads;

public final class AdSettings {
    private static String[] dataProcessingOptions;

    private AdSettings() {
    }

    public static void setDataProcessingOptions(String[] options) {
        dataProcessingOptions = options;
    }
}
