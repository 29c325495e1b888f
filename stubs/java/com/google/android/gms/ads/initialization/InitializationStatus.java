// Stand-in for the Google Mobile Ads SDK (outside ad service): result of the SDK start-up.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
