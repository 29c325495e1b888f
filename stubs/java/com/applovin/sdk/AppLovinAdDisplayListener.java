// Stand-in for the AppLovin SDK (outside ad service): ad shown/hidden events.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
