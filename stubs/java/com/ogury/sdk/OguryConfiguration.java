// Stand-in for the Ogury SDK (outside ad service): start-up configuration.
package com.ogury.sdk;

import android.content.Context;

/**
 * The builder ignores the context; only the asset key is kept.
 */
public final class OguryConfiguration {
    final String assetKey;

    private OguryConfiguration(String assetKey) {
        this.assetKey = assetKey;
    }

    public static final class Builder {
        private final String assetKey;

        public Builder(Context context, String assetKey) {
            this.assetKey = assetKey;
        }

        public OguryConfiguration build() {
            return new OguryConfiguration(assetKey);
        }
    }
}
