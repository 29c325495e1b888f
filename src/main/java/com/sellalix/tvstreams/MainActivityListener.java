package com.sellalix.tvstreams;

import app.ui.StreamItem;

/**
 * MainActivity's listener of the stream options dialog: the dialog's buttons report changed, deleted
 * and edited streams through it.
 */
public abstract class MainActivityListener implements ChannelOptionsDialog.DismissListener {
    public final MainActivity activity;
    public final MainActivity mainActivity;

    public MainActivityListener(MainActivity activity) {
        this.activity = activity;
        this.mainActivity = activity;
    }

    public abstract void onStatusChanged(StreamItem changed);

    public abstract void onStreamDeleted(long streamId);

    public abstract void onStreamEdited(StreamItem edited, boolean saved);
}
