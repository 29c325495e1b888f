/*
 * Plays the dialog's stream through the main activity. It then either closes the dialog, or keeps
 * it open with the pressed button disabled and a task posted for 2 seconds later. It shares
 * startTime with the refresh listener and sets hasStreamChanged, which that listener clears.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Play button in ChannelOptionsDialog. Clicks are ignored while mainStage is under 4, and within
 * 500 ms of the last accepted click.
 */
public final class ThrottledClickListener implements View.OnClickListener {
    public final boolean forceEnable;
    public final ChannelOptionsDialog controller;

    public ThrottledClickListener(ChannelOptionsDialog channelOptionsDialog, boolean forceEnable) {
        this.controller = channelOptionsDialog;
        this.forceEnable = forceEnable;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChannelOptionsDialog channelOptionsDialog = this.controller;
        channelOptionsDialog.getClass();
        if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - channelOptionsDialog.startTime >= 500) {
            channelOptionsDialog.startTime = SystemClock.elapsedRealtime();
            ChannelOptionsDialog.DismissListener dismissListener = channelOptionsDialog.listener;
            StreamItem streamItem = channelOptionsDialog.channel;
            // Playback needs both a listener and a stream; without them, the dialog still closes
            // or stays open as decided below.
            if (dismissListener != null) {
                MainActivityListener mainActivityListener = (MainActivityListener) dismissListener;
                if (streamItem != null) {
                    int i = MainActivity.uiScale;
                    mainActivityListener.mainActivity.playStream(streamItem, false);
                }
            }
            // The dialog closes when it has no focus buttons, or when forceEnable and
            // fromMainScreen are both false and the stream id is positive. Example:
            // hasFocusButtons true, forceEnable false, fromMainScreen false and id 5 closes it,
            // while id 0 keeps it open.
            if (!channelOptionsDialog.hasFocusButtons || (!this.forceEnable && !channelOptionsDialog.fromMainScreen && streamItem.getStreamId() > 0)) {
                channelOptionsDialog.dismissSafely();
            } else {
                view.setEnabled(false);
                // The disabled view is handed to DeferredTask2 with kind 2, which is posted on the
                // dialog's static uiHandler to run after 2000 ms.
                ChannelOptionsDialog.uiHandler.postDelayed(new DeferredTask2(view, 2), 2000);
                // Marks that a stream was played while the dialog stayed open.
                channelOptionsDialog.hasStreamChanged = true;
            }
        }
    }
}
