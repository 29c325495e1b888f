package com.sellalix.tvstreams;

/**
 * MainActivity's interstitial callback: told when the interstitial is over.
 */
public final class MainActivityShowCallback implements InterstitialAdManager.ShowCallback {
    public final MainActivity activity;

    public MainActivityShowCallback(MainActivity activity) {
        this.activity = activity;
    }
}
