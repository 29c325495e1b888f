/*
 * Routes a click to one of six targets, chosen by kind, and drops clicks that come too close
 * together. Each branch reads a last-accepted timestamp stored on its target and compares it with
 * SystemClock.elapsedRealtime(). The action runs only if the gap is at least the branch's window,
 * 500 ms or 100 ms, and the stored time is updated first. Kinds 0 to 4 each expect one target
 * type. Every other value falls to the default branch, which opens a list editor for the playlist
 * chosen in the activity's spinner.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;

// Debounced click handler; kind selects the type of the target object.
public final class ClickDispatcher implements View.OnClickListener {
    /**
     * Picks the branch: 0 channel edit dialog, 1 channels edit adapter, 2 module list adapter, 3
     * list edit dialog, 4 stream info dialog, anything else the streams extract activity.
     */
    public final int kind;
    /**
     * Cast without a check to the type that kind selects, so a mismatched pair throws
     * ClassCastException on the first click.
     */
    public final Object target;

    public ClickDispatcher(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ChannelEditDialog channelEditDialog = (ChannelEditDialog) target;
                // elapsedRealtime is monotonic, so wall-clock changes do not affect the window.
                // Example: last accepted at 10,000 ms, a click at 10,300 is ignored (300 < 500),
                // and a click at 10,600 runs the picker.
                if (SystemClock.elapsedRealtime() - channelEditDialog.retryDelayMillis >= 500L) {
                    // Storing the time before the action means a second tap, arriving while the
                    // picker is still opening, is already rejected.
                    channelEditDialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    channelEditDialog.showLanguagePicker(1);
                }
                return;
            }
            case 1: {
                ChannelsEditAdapter channelsEditAdapter = (ChannelsEditAdapter) target;
                // This branch uses a 100 ms window, so rows in the channel list stay quicker to
                // tap than the 500 ms dialog actions.
                if (SystemClock.elapsedRealtime() - channelsEditAdapter.lastClickTime >= 100L) {
                    channelsEditAdapter.lastClickTime = SystemClock.elapsedRealtime();
                    // If no channel maps to the tapped view, or no listener is registered, the
                    // accepted click does nothing but still resets the timer.
                    Channel channel = ChannelsEditAdapter.findChannelForView(view);
                    ChannelsEditAdapter.ChannelActionListener listener = channelsEditAdapter.listener;
                    if (listener != null && channel != null) {
                        listener.onEpgShow(channel);
                    }
                }
                return;
            }
            case 2: {
                EpgModulesEditActivity.ModuleListAdapter moduleListAdapter = (EpgModulesEditActivity.ModuleListAdapter) target;
                long elapsedRealtime = SystemClock.elapsedRealtime();
                // The timestamp is kept on the outer activity, so every row of the module list
                // shares one debounce window.
                EpgModulesEditActivity activity = moduleListAdapter.outer;
                if (elapsedRealtime - activity.lastUpdate >= 500L) {
                    activity.lastUpdate = SystemClock.elapsedRealtime();
                    // The clicked view's tag must hold a ListItemInfo, because it is cast
                    // directly.
                    activity.showEditDialog((ListItemInfo) view.getTag());
                }
                return;
            }
            case 3: {
                ListEditDialog listEditDialog = (ListEditDialog) target;
                if (SystemClock.elapsedRealtime() - listEditDialog.lastClickTime >= 100L) {
                    listEditDialog.lastClickTime = SystemClock.elapsedRealtime();
                    // Passes the current state of the groups checkbox, read after the click
                    // has toggled it.
                    listEditDialog.updateGroupsToggle(((CheckBox) listEditDialog.findViewById(R.id.groupsCheckbox)).isChecked());
                }
                return;
            }
            case 4: {
                StreamInfoDialog streamInfoDialog = (StreamInfoDialog) target;
                if (SystemClock.elapsedRealtime() - streamInfoDialog.lastShown >= 500L) {
                    streamInfoDialog.lastShown = SystemClock.elapsedRealtime();
                    try {
                        // A failed dismiss is logged instead of thrown, so the click cannot crash
                        // the UI thread.
                        streamInfoDialog.dismiss();
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "t5");
                    }
                }
                return;
            }
            default: {
                // Default catches kind 5 and any other unlisted value.
                StreamsExtractActivity activity = (StreamsExtractActivity) target;
                if (SystemClock.elapsedRealtime() - activity.lastClickTime >= 500L) {
                    activity.lastClickTime = SystemClock.elapsedRealtime();
                    // The list editor opens only once streamsExtractStage has reached 4. Before that,
                    // accepted clicks do nothing.
                    if (TVStreamsApplication.instance.streamsExtractStage >= 4) {
                        ArrayList playlists = activity.playlists;
                        StreamSource playlist;
                        if (playlists != null && playlists.size() > 0) {
                            // The spinner position indexes the same list of playlists. If the list
                            // is null or empty, playlist stays null and nothing opens.
                            int selectedItemPosition = activity.listSpinner.getSelectedItemPosition();
                            if (activity.playlists.size() >= selectedItemPosition) {
                                playlist = activity.playlists.get(selectedItemPosition);
                            } else {
                                playlist = null;
                            }
                        } else {
                            playlist = null;
                        }
                        if (playlist != null) {
                            try {
                                ListEditDialog listEditDialog = new ListEditDialog(activity.activity, playlist);
                                // The dialog is kept on the activity in fileDialog, and its
                                // listener is attached before show() so no callback is missed.
                                activity.fileDialog = listEditDialog;
                                listEditDialog.listener = new CallbackAdapter(activity);
                                listEditDialog.show();
                            } catch (Exception e) {
                                AnalyticsLogger.logError(e, e, "AppError", "StreamsExtractActivity");
                            }
                        }
                    }
                }
                return;
            }
        }
    }
}
