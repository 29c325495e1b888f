package com.sellalix.tvstreams;

import app.ui.StreamItem;

/**
 * MainActivity's listener of the save stream dialog: the stream to save and whether it came from
 * another app.
 */
public final class MainActivityDialogListener implements SaveStreamDialog.DialogListener {
    public final MainActivity activity;
    public final StreamItem stream;
    public final boolean flag;

    public MainActivityDialogListener(MainActivity activity, StreamItem stream, boolean flag) {
        this.activity = activity;
        this.stream = stream;
        this.flag = flag;
    }
}
