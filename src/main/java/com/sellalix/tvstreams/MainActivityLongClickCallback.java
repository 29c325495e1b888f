package com.sellalix.tvstreams;

import app.ui.StreamItem;

/**
 * MainActivity's listener of the stream rows: a tap plays the stream or opens its options.
 */
public abstract class MainActivityLongClickCallback implements ChannelListAdapter.ItemListener {
    public final MainActivity activity;

    public MainActivityLongClickCallback(MainActivity activity) {
        this.activity = activity;
    }

    public abstract void onItemAction(StreamItem stream, boolean useSop);
}
