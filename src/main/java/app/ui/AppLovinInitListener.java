/*
 * Once the SDK reports it is ready, this clears the AdManager's appLovinInitializing flag and sets
 * appLovinInitialized, so checks of those flags see initialization as finished.
 */
package app.ui;

import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;

/**
 * The AppLovin init callback; target must be an AdManager.
 */
public final class AppLovinInitListener implements AppLovinSdk.SdkInitializationListener {
    public final Object target;

    public AppLovinInitListener(Object target) {
        this.target = target;
    }

    // SdkInitializationListener implementation
    @Override
    public final void onSdkInitialized(AppLovinSdkConfiguration configuration) {
        AdManager adManager = (AdManager) this.target;
        adManager.appLovinInitializing = false;
        adManager.appLovinInitialized = true;
    }
}
