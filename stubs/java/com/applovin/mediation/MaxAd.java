// Stand-in for the AppLovin MAX SDK (outside ad service): a loaded ad.
package com.applovin.mediation;

import com.applovin.sdk.AppLovinSdkUtils;

public interface MaxAd {
    AppLovinSdkUtils.Size getSize();

    String getAdUnitId();
}
