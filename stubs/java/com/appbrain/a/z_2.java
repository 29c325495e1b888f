// Stand-in for the outside AppBrain SDK: opens its offer wall, which is not here, so nothing opens.
package com.appbrain.a;

import android.app.Activity;

import ads.ui.InterstitialOptions;
import messages.ClickSource;

public final class z_2 {
    public static final class b_2 {
        public boolean e;

        public b_2(InterstitialOptions options, ClickSource source) {
        }
    }

    public static void d(Activity activity, b_2 request) {
    }
}
