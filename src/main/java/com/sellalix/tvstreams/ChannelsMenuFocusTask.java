package com.sellalix.tvstreams;

import android.widget.ActionMenuView;

import kotlin.jvm.internal.Intrinsics;

// Runs one of several deferred actions; kind selects which one.
public final class ChannelsMenuFocusTask implements Runnable {
    public final int kind;
    public final Object target;

    /**
     * The target comes first here, though kind is stored first.
     */
    public ChannelsMenuFocusTask(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        // target must be a ChannelsEditActivity or the cast throws ClassCastException.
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
