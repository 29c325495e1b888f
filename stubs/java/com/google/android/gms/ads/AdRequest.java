// Stand-in for the Google Mobile Ads SDK (outside ad service): an ad request with network extras.
package com.google.android.gms.ads;

import android.os.Bundle;

public final class AdRequest {
    /** ERROR_CODE_NO_FILL: the network had no ad for the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private final Bundle networkExtras;

    private AdRequest(Builder builder) {
        networkExtras = builder.networkExtras;
    }

    public static final class Builder {
        private final Bundle networkExtras = new Bundle();

        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            networkExtras.putBundle(adapterClass.getName(), extras);
            return this;
        }

        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
