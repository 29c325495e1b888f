// Stand-in for the AppLovin SDK (outside ad service): configuration handed over at start-up.
package com.applovin.sdk;

public interface AppLovinSdkConfiguration {
}
