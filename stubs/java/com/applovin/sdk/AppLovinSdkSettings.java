// Stand-in for the AppLovin SDK (outside ad service): SDK settings.
package com.applovin.sdk;

import java.util.List;

public final class AppLovinSdkSettings {
    private List<String> testDeviceAdvertisingIds;

    AppLovinSdkSettings() {
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = ids;
    }
}
