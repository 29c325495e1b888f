package com.sellalix.tvstreams;

/**
 * The interstitial show request of MainActivity, kept in InterstitialAdManager.pendingCallback
 * while the ad is on screen.
 */
public final class MainActivityLoadCallback implements InterstitialAdManager.LoadCallback {
    public final MainActivity activity;

    public MainActivityLoadCallback(MainActivity activity) {
        this.activity = activity;
    }
}
