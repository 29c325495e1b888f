package com.applovin.exoplayer2.m.a;

import android.widget.ActionMenuView;

import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.AppUtils;

import kotlin.jvm.internal.Intrinsics;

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
        // d must be a ChannelsEditActivity or the cast throws ClassCastException.
        switch (kind) {
            default:
                ChannelsEditActivity activity = (ChannelsEditActivity) target;
                Intrinsics.checkNotNullParameter(activity, "this$0");
                ChannelsEditActivity hostActivity = activity.activity;
                Intrinsics.checkNotNull(hostActivity);
                ActionMenuView view = AppUtils.findActionMenuView(hostActivity, 2131362359);
                // If no view is found, nothing is updated.
                if (view != null) {
                    AppUtils.fixActionMenuFocus(view);
                    return;
                }
                return;
        }
    }
}
