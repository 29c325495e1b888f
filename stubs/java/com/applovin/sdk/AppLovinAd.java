// Stand-in for the AppLovin SDK (outside ad service): a received ad.
package com.applovin.sdk;

public interface AppLovinAd {
    String getZoneId();
}
