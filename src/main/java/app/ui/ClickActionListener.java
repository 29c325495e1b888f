/*
 * Routes clicks from several screens through one listener, with clickId choosing both how target
 * is cast and what happens. Id 0 opens a language picker on a channel dialog, and 1 opens details
 * for a tapped module row. Id 2 fills a list dialog's pattern field with a default expression, and
 * any other id sets the checked state of the streams activity's visible items. Each branch first
 * drops clicks that arrive too soon after the last accepted one.
 */
package app.ui;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ClickActionListener implements View.OnClickListener {
    public final Object target;
    public final int clickId;

    public ClickActionListener(Object target, int clickId) {
        this.clickId = clickId;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        StreamItem channel;
        switch (clickId) {
            case 0:
                ChannelEditDialog ch = (ChannelEditDialog) target;
                // The stamp is updated only on accepted clicks, so a click 300 ms after the last
                // accepted one is dropped against the 500 ms window without extending it.
                if (SystemClock.elapsedRealtime() - ch.retryDelayMillis < 500L) return;
                ch.retryDelayMillis = SystemClock.elapsedRealtime();
                ch.showLanguagePicker(2);
                break;
            case 1:
                EpgModulesEditActivity.ModuleListAdapter ma = (EpgModulesEditActivity.ModuleListAdapter)target;
                if (SystemClock.elapsedRealtime() - ma.outer.lastUpdate < 500L) return;
                ma.outer.lastUpdate = SystemClock.elapsedRealtime();
                // The row's data comes from the tag set on the clicked view.
                ListItemInfo item = (ListItemInfo)v.getTag();
                EpgModulesEditActivity editActivity = ma.outer;
                // The dialog opens only for an item with a file name and at epgModulesEditStage 4 or more.
                if (TVStreamsApplication.instance.epgModulesEditStage >= 4 && !TextUtils.isEmpty(item.fileName)) {
                    try {
                        (editActivity.deleteDialog = new EpgModuleDetailsDialog(editActivity, item)).show();
                    } catch (Exception e) {
                        // A failure to show the dialog is logged instead of propagating out of the
                        // click handler.
                        AnalyticsLogger.logError(e, e, "AppError", "EpgModulesEditActivity");
                    }
                }
                break;
            case 2:
                ListEditDialog ld = (ListEditDialog) target;
                if (SystemClock.elapsedRealtime() - ld.lastClickTime < 100L) return;
                ld.lastClickTime = SystemClock.elapsedRealtime();
                AppUtils.showMessage(Toast.LENGTH_SHORT, "Note: The default regex does not capture http streams!");
                ld.epgUrlInput.setText("(?<STREAM>rt[sm]pe?://[^\"'>< ]*|mmsh?://[^\"'>< ]*|sop://[^\"'>< ]*|acestream://[^\"'>< ]*)");
                break;
            default:
                StreamsExtractActivity activity = (StreamsExtractActivity) target;
                if (SystemClock.elapsedRealtime() - activity.lastEpgClickTime < 100L) return;
                activity.lastEpgClickTime = SystemClock.elapsedRealtime();

                // The checkbox state becomes the new checked state, but only for items whose
                // status is above zero.
                boolean selectAll = activity.autoSaveBox.isChecked();
                if (activity.streamAdapter != null) {
                    for (StreamItem aChannel : activity.visibleStreams) {
                        channel = aChannel;
                        if (channel.getStatus() > 0) channel.setChecked(selectAll);
                    }
                    activity.streamAdapter.notifyDataSetChanged();
                }
        }
    }
}
