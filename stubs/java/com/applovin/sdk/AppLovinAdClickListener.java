// Stand-in for the AppLovin SDK (outside ad service): ad click events.
package com.applovin.sdk;

public interface AppLovinAdClickListener {
    void adClicked(AppLovinAd ad);
}
