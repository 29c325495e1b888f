package com.applovin.exoplayer2.m.a;

import android.widget.ActionMenuView;

import com.sellalix.tvstreams.AdMediationOgury$AdListener;
import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.AppUtils;

import callbacks.InterstitialCallbacks;
import listeners.InterstitialListener;
import config.AppBrainConfig;

// Runs one of several deferred actions; c selects which one, d is its target.
public final class j_2 implements Runnable {
    public final int c;
    public final Object d;

    /**
     * The target comes first here, though c is stored first.
     */
    public j_2(Object target, int kind) {
        this.c = kind;
        this.d = target;
    }

    @Override
    public final void run() {
        int kind = this.c;
        Object target = this.d;
        // Any kind other than 0 or 1 takes the default branch, so d must then be a
        // ChannelsEditActivity or the cast throws ClassCastException.
        switch (kind) {
            case 0:
                i_2.a((i_2) target);
                return;
            case 1:
                InterstitialListener listener = ((AdMediationOgury$AdListener) target).this$0.interstitialListener;
                // With no listener set, this run does nothing. A listener that is not an
                // InterstitialCallbacks fails the cast.
                if (listener != null) {
                    ((InterstitialCallbacks) listener).handleAdEvent();
                    return;
                }
                return;
            default:
                ChannelsEditActivity activity = (ChannelsEditActivity) target;
                int defaultIndex = ChannelsEditActivity.DEFAULT_INDEX;
                AppBrainConfig.checkNotNullParameter(activity, "this$0");
                ChannelsEditActivity hostActivity = activity.activity;
                AppBrainConfig.checkNotNull(hostActivity);
                ActionMenuView view = AppUtils.findActionMenuView(hostActivity, 2131362359);
                // If no view is found, nothing is updated.
                if (view != null) {
                    AppUtils.updateMenuView(view);
                    return;
                }
                return;
        }
    }
}
