package app.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.DetailsDialog;
import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.PlaylistAdapter;
import com.sellalix.tvstreams.StreamListDialog;
import com.sellalix.tvstreams.TVStreamsApplication;

/**
 * Click handler chosen by kind. 0 confirms deleting all streams, 1 edits a playlist, 2 marks a
 * stream's state, and any other value closes a DetailsDialog.
 */
public final class DialogActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                StreamListDialog streamListDialog = (StreamListDialog) this.target;
                if (SystemClock.elapsedRealtime() - streamListDialog.lastClickTime >= 100L) {
                    streamListDialog.lastClickTime = SystemClock.elapsedRealtime();
                    // Nothing is deleted here. Deletion happens only from the positive button of
                    // the confirmation.
                    new AlertDialog.Builder(streamListDialog.context, 2131951822).setTitle("Delete streams")
                            .setMessage("Are you sure you want to delete all streams?")
                            .setPositiveButton(android.R.string.yes, new DeleteStreamsConfirmListener(streamListDialog))
                            .setNegativeButton(android.R.string.no, new DismissDialogListener())
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                return;
            }
            case 1: {
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.target;
                int defaultId = PlaylistAdapter.DEFAULT_ID;
                if (SystemClock.elapsedRealtime() - playlistAdapter.lastUpdateTime >= 500L) {
                    playlistAdapter.lastUpdateTime = SystemClock.elapsedRealtime();
                    if (playlistAdapter.itemListener != null) {
                        // The clicked view's tag must hold the StreamSource of its row.
                        StreamSource streamSource = (StreamSource) view.getTag();
                        ListsEditActivity.ListItemHandler listItemHandler = (ListsEditActivity.ListItemHandler) playlistAdapter.itemListener;
                        int listRequest = ListsEditActivity.LIST_REQUEST;
                        listItemHandler.this$0.editList(streamSource);
                    }
                }
                return;
            }
            case 2: {
                ChannelOptionsDialog channelOptionsDialog = (ChannelOptionsDialog) this.target;
                // This kind has no click gate, so every click writes the stream state.
                channelOptionsDialog.database.updateStreamState(channelOptionsDialog.stream, true);
                if (TVStreamsApplication.instance.preferences.getBoolean("prefUseReferences",
                        channelOptionsDialog.owner.getResources().getBoolean(2131034147))) {
                    SourceState sourceState = channelOptionsDialog.stream.getSourceState();
                    if (sourceState != null) {
                        int retryCount;
                        // A negative count restarts at 1, and any other count goes up by one: 0
                        // becomes 1, 3 becomes 4.
                        if (sourceState.retry >= 0) {
                            retryCount = sourceState.retry + 1;
                        } else {
                            retryCount = 1;
                        }
                        long currentTimeMillis = System.currentTimeMillis();
                        // Keyed by the hash of the stream URL. The in-memory state changes only if
                        // the database update succeeds, which keeps the two in step.
                        if (channelOptionsDialog.database.updateReference(channelOptionsDialog.stream.getUrl().hashCode(), retryCount, currentTimeMillis)) {
                            sourceState.retry = retryCount;
                            sourceState.expire = currentTimeMillis;
                        }
                    }
                    // The sync runs whenever references are on, even if the state was null or the
                    // update failed.
                    AppUtils.syncStreamReference(channelOptionsDialog.stream, null, null, 1, 2);
                }
                ChannelOptionsDialog.DismissListener dismissListener = channelOptionsDialog.listener;
                if (dismissListener != null) {
                    StreamItem streamItem = channelOptionsDialog.stream;
                    ((MainActivity.OptionsListener) dismissListener).onStreamChanged(streamItem);
                }
                channelOptionsDialog.hasStreamChanged = false;
                channelOptionsDialog.dismissSafely();
                return;
            }
            default: {
                DetailsDialog detailsDialog = (DetailsDialog) this.target;
                int defaultState = DetailsDialog.DEFAULT_STATE;
                // 500 ms gate against repeated clicks.
                if (SystemClock.elapsedRealtime() - detailsDialog.lastClickTime >= 500L) {
                    detailsDialog.lastClickTime = SystemClock.elapsedRealtime();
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
