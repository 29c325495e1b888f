package app.ui;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

import events.ListenerList;
import player.PlayerEventListener;

/**
 * Serves two roles: the AppLovin init callback, where target must be an AdManager, and a list
 * event that calls onEvent on each entry.
 */
public final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener, ListenerList.Event {
    public final Object target;

    public AppLovinInitListener(Object target) {
        this.target = target;
    }

    // SdkInitializationListener implementation
    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        AdManager adManager = (AdManager) this.target;
        // Clears the in-progress flag and marks the SDK as ready.
        adManager.appLovinInitializing = false;
        adManager.appLovinInitialized = true;
    }

    // ListenerList.Event implementation
    @Override
    public final void invoke(Object p0) {
        ((PlayerEventListener) p0).onEvent();
    }
}
