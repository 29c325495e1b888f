/*
 * Click listener whose action is chosen by kind, with target cast to match. Kind 0 asks for
 * confirmation before deleting all streams, and kind 1 opens the edit dialog for the clicked
 * playlist row. Kind 2 changes a channel's stream status, raises its reference retry count and
 * closes the options dialog. Any other kind closes a stream dialog. Kinds 0 and 1 and the default
 * ignore repeat clicks inside their time window; kind 2 has no such check.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.SaveStreamDialog;
import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.PlaylistAdapter;
import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DialogActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ClearDatabaseDialog streamListDialog = (ClearDatabaseDialog) this.target;
                // Clicks within 100 ms of the last accepted one are ignored, so one press cannot
                // open two confirmation dialogs.
                if (SystemClock.elapsedRealtime() - streamListDialog.lastClickTime >= 100L) {
                    streamListDialog.lastClickTime = SystemClock.elapsedRealtime();
                    new AlertDialog.Builder(streamListDialog.activity, 2131951822).setTitle("Delete streams")
                            .setMessage("Are you sure you want to delete all streams?")
                            .setPositiveButton(android.R.string.yes, new ClearStreamsListener2(streamListDialog))
                            .setNegativeButton(android.R.string.no, new ConstantReadClickListener())
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                return;
            }
            case 1: {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.target;
                int defaultId = PlaylistAdapter.DEFAULT_ID;
                // 500 ms window. The time is stamped even when no item listener is set, and the
                // clicked view must carry its StreamSource as its tag.
                if (SystemClock.elapsedRealtime() - playlistAdapter.lastUpdateTime >= 500L) {
                    playlistAdapter.lastUpdateTime = SystemClock.elapsedRealtime();
                    if (playlistAdapter.itemListener != null) {
                        StreamSource streamSource = (StreamSource) view.getTag();
                        ListsEditActivity.ListItemHandler listItemHandler = (ListsEditActivity.ListItemHandler) playlistAdapter.itemListener;
                        listItemHandler.hostActivity.showEditDialog(streamSource);
                    }
                }
                return;
            }
            case 2: {
                ChannelOptionsDialog channelOptionsDialog = (ChannelOptionsDialog) this.target;
                channelOptionsDialog.database.changeStreamStatus(channelOptionsDialog.channel, true);
                // The reference step runs only when the prefUseReferences preference is on. When
                // the preference is unset, a boolean resource supplies the default.
                if (TVStreamsApplication.instance.userPrefs.getBoolean("prefUseReferences",
                        channelOptionsDialog.owner.getResources().getBoolean(2131034147))) {
                    SourceState sourceState = channelOptionsDialog.channel.getReference();
                    if (sourceState != null) {
                        int retryCount;
                        // A negative retry count restarts at 1; otherwise it goes up by one.
                        // Example: -1 gives 1, and 2 gives 3.
                        if (sourceState.retry >= 0) {
                            retryCount = sourceState.retry + 1;
                        } else {
                            retryCount = 1;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // Rows are keyed by the hash of the channel URL. The in-memory retry and
                        // expire values change only when the database update reports success, so
                        // memory does not run ahead of storage.
                        if (channelOptionsDialog.database.updateReferenceStatus(channelOptionsDialog.channel.getUrl().hashCode(), retryCount, currentTimeMillis)) {
                            sourceState.retry = retryCount;
                            sourceState.expire = currentTimeMillis;
                        }
                    }
                    // The sync runs whether or not a reference object existed or the update
                    // succeeded.
                    AppUtils.syncStreamReference(channelOptionsDialog.channel, null, null, 1, 2);
                }
                ChannelOptionsDialog.DismissListener dismissListener = channelOptionsDialog.listener;
                if (dismissListener != null) {
                    StreamItem streamItem = channelOptionsDialog.channel;
                    ((MainActivityListener) dismissListener).onStatusChanged(streamItem);
                }
                channelOptionsDialog.hasStreamChanged = false;
                channelOptionsDialog.dismissSafely();
                return;
            }
            default: {
                SaveStreamDialog detailsDialog = (SaveStreamDialog) this.target;
                // 500 ms window before the dialog is closed.
                if (SystemClock.elapsedRealtime() - detailsDialog.lastTime >= 500L) {
                    detailsDialog.lastTime = SystemClock.elapsedRealtime();
                    detailsDialog.dismiss();
                }
                return;
            }
        }
    }

    public DialogActionClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
