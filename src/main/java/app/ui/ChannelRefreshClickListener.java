/*
 * Handles a click for a ChannelOptionsDialog. It uses the same stage and 500 ms gate as the play
 * button, then checks the network and clears hasStreamChanged. It then asks the main activity to
 * update the next logo for the dialog's channel and dismisses the dialog. It reads and writes the
 * dialog's startTime, which the play listener also uses.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ChannelRefreshClickListener implements View.OnClickListener {
    public final ChannelOptionsDialog controller;

    public ChannelRefreshClickListener(ChannelOptionsDialog channelOptionsDialog) {
        this.controller = channelOptionsDialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChannelOptionsDialog channelOptionsDialog = this.controller;
        channelOptionsDialog.getClass();
        // Same gate as the play button: mainStage must be at least 4 and 500 ms must have passed
        // since startTime, which both buttons update.
        if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - channelOptionsDialog.startTime >= 500) {
            // The time is stamped before the network check, so a click rejected for lack of
            // network still starts a new 500 ms window.
            channelOptionsDialog.startTime = SystemClock.elapsedRealtime();
            if (!AppUtils.isNetworkAvailable(channelOptionsDialog.owner)) {
                AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
                return;
            }
            // The play listener sets this true when it keeps the dialog open; it is cleared here
            // before dismissal.
            channelOptionsDialog.hasStreamChanged = false;
            ChannelOptionsDialog.DismissListener dismissListener = channelOptionsDialog.listener;
            if (dismissListener != null) {
                long channelId = channelOptionsDialog.channel.getChannelId();
                // The cast requires the listener to be a MainActivityListener; any other
                // DismissListener would throw ClassCastException.
                MainActivityListener mainActivityListener = (MainActivityListener) dismissListener;
                int i = MainActivity.uiScale;
                Channel findChannel = mainActivityListener.mainActivity.adapter.findChannelById(channelId);
                // The id may no longer be in the adapter; then no logo update happens, but the
                // dialog still closes.
                if (findChannel != null) {
                    mainActivityListener.mainActivity.updateNextLogo(findChannel);
                }
            }
            channelOptionsDialog.dismissSafely();
        }
    }
}
