// Stand-in for Facebook Audience Network (outside ad service): SDK start-up, which succeeds at once.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Start-up here always succeeds at once, unlike Audience Network, which initializes in the
         * background.
         */
        public void initialize() {
            initialized = true;
            if (listener != null) new Handler(Looper.getMainLooper()).post(() -> listener.onInitialized(() -> true));
        }
    }
}
