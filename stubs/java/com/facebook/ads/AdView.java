// Stand-in for Facebook Audience Network (outside ad service): a banner view whose every load answers "no fill".
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public final class AdView extends RelativeLayout implements Ad {
    private final String placementId;
    private AdListener adListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
    }

    @Override
    public String getPlacementId() {
        return placementId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdViewLoadConfigBuilder buildLoadAdConfig() {
        return new AdViewLoadConfigBuilder();
    }

    public void loadAd(AdViewLoadConfig config) {
        if (config.listener != null) adListener = config.listener;
        // Every load here fails with NO_FILL on the main thread; Audience Network would request a
        // real ad.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adListener != null) adListener.onError(this, AdError.NO_FILL);
        });
    }

    public void destroy() {
        adListener = null;
    }

    public static final class AdViewLoadConfig {
        private final AdListener listener;

        private AdViewLoadConfig(AdListener listener) {
            this.listener = listener;
        }
    }

    public static final class AdViewLoadConfigBuilder {
        private AdListener listener;

        public AdViewLoadConfigBuilder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        public AdViewLoadConfig build() {
            return new AdViewLoadConfig(listener);
        }
    }
}
