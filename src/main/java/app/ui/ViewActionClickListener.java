/*
 * One click listener for three targets, chosen by kind. Kind 0 toggles ChannelEditDialog's details
 * panel, 1 forwards a click in ChannelsEditAdapter to its listener as a details request, and any
 * other kind dismisses an EpgModuleDialog. Each branch debounces on a timestamp stored in its
 * target: 100 ms for kind 0 and 500 ms for the others. The target must have the type its kind
 * casts to.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.Button;


import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.EpgModuleDialog;
import com.sellalix.tvstreams.R;

import kotlin.jvm.internal.Intrinsics;

public final class ViewActionClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ViewActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        View channelEditDetailsFrame;
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                ChannelEditDialog dialog = (ChannelEditDialog) obj;
                dialog.getClass();
                // lastTimeMillis is also read by ClearSearchClickListener2, so a clear click and a
                // toggle within 100 ms of each other block one another.
                if (SystemClock.elapsedRealtime() - dialog.lastTimeMillis >= 100) {
                    dialog.lastTimeMillis = SystemClock.elapsedRealtime();
                    channelEditDetailsFrame = dialog.findViewById(R.id.ll_details_channel_edit);
                    Button moreLessButtonChannelEdit = (Button) dialog.findViewById(R.id.button_channel_group);
                    // The button label names the next action: a hidden panel shows More, an open
                    // one shows Less.
                    if (channelEditDetailsFrame.getVisibility() == View.VISIBLE) {
                        channelEditDetailsFrame.setVisibility(8);
                        moreLessButtonChannelEdit.setText("More");
                        break;
                    } else {
                        channelEditDetailsFrame.setVisibility(View.VISIBLE);
                        moreLessButtonChannelEdit.setText("Less");
                        break;
                    }
                }
                break;
            case 1:
                ChannelsEditAdapter adapter = (ChannelsEditAdapter) obj;
                Intrinsics.checkNotNullParameter(adapter, "this$0");
                // Throws if the clicked view is null, before the debounce timestamp changes.
                Intrinsics.checkNotNullParameter(it, "v18");
                if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 500) {
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                    Channel channel = ChannelsEditAdapter.findChannelForView(it);
                    // A null channel or a missing listener ends the click with no action.
                    if (channel != null) {
                        ChannelsEditAdapter.ChannelActionListener listener = adapter.listener;
                        if (listener != null) {
                            listener.onDetails(channel);
                        }
                    }
                }
                break;
            default:
                EpgModuleDialog epgDialog = (EpgModuleDialog) obj;
                int mode = EpgModuleDialog.DEFAULT_MODE;
                epgDialog.getClass();
                if (SystemClock.elapsedRealtime() - epgDialog.lastUpdateTime >= 500) {
                    epgDialog.lastUpdateTime = SystemClock.elapsedRealtime();
                    // Dismiss failures are caught and sent to AnalyticsLogger, so the click
                    // handler does not throw.
                    try {
                        epgDialog.dismiss();
                        break;
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "u");
                        break;
                    }
                }
                break;
        }
    }
}
