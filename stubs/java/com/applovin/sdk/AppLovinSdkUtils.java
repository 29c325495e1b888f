// Stand-in for the AppLovin SDK (outside ad service): size helpers.
package com.applovin.sdk;

import android.content.Context;

public final class AppLovinSdkUtils {
    private AppLovinSdkUtils() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static final class Size {
        private final int height;

        /**
         * Width is dropped in this stub; the real Size keeps it.
         */
        public Size(int width, int height) {
            this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }
}
