/*
 * Single click listener that picks its behaviour by an action code given at construction, casting
 * the shared target to the type that code expects. Code 0 asks for confirmation before deleting
 * all channels, 1 dismisses an info dialog, 2 opens a stream info dialog from the channel options
 * dialog, and any other code plays the stream bound to the clicked view. Debounce times are kept
 * on the target objects, not on this listener.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelListAdapter;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityLongClickCallback;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DispatchClickListener2 implements View.OnClickListener {

    public final int action;

    /**
     * Its runtime type must match the action code, or the cast on click throws ClassCastException.
     */
    public final Object target;

    public DispatchClickListener2(Object obj, int i) {
        this.action = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.action;
        Object obj = this.target;
        switch (i) {
            case 0: {
                ClearDatabaseDialog clearDialog = (ClearDatabaseDialog) obj;
                // 100 ms debounce; nothing is deleted here, since deletion happens only if the
                // user presses yes, through ResetDataDialogListener.
                if (SystemClock.elapsedRealtime() - clearDialog.lastClickTime >= 100) {
                    clearDialog.lastClickTime = SystemClock.elapsedRealtime();
                    new AlertDialog.Builder(clearDialog.activity, 2131951822).setTitle("Delete channels")
                            .setMessage("Are you sure you want to delete all channels?")
                            .setPositiveButton(android.R.string.yes, new ResetDataDialogListener(clearDialog))
                            .setNegativeButton(android.R.string.no, new ConstantReadClickListener())
                            .setIcon(android.R.drawable.ic_dialog_alert).show();
                }
                return;
            }
            case 1: {
                Dialog dialog = (InfoDialog) obj;
                dialog.dismiss();
                return;
            }
            case 2: {
                ChannelOptionsDialog optionsDialog = (ChannelOptionsDialog) obj;
                // Requires mainStage of at least 4 and a 500 ms debounce. A failure while building
                // the info dialog is logged instead of crashing the click.
                if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - optionsDialog.startTime >= 500) {
                    optionsDialog.startTime = SystemClock.elapsedRealtime();
                    try {
                        (optionsDialog.favoritesDialog = new StreamInfoDialog(optionsDialog.owner, optionsDialog.channel)).show();
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "t0");
                    }
                }
                return;
            }
            default: {
                ChannelListAdapter adapter = (ChannelListAdapter) obj;
                // 500 ms debounce on the adapter; nothing happens if no StreamItem is bound to the
                // clicked view or the adapter has no item listener.
                if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 500) {
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                    StreamItem streamItem = ChannelListAdapter.findStreamForView(view);
                    ChannelListAdapter.ItemListener callback = adapter.itemListener;
                    if (callback != null && streamItem != null) {
                        // Assumes the listener is a MainActivityLongClickCallback; the stream's
                        // views are refreshed before playback starts, and a finishing activity is
                        // skipped.
                        MainActivity activity = ((MainActivityLongClickCallback) callback).activity;
                        if (!activity.isFinishing()) {
                            activity.adapter.refreshStreamViews(streamItem);
                            activity.playStream(streamItem, false);
                        }
                    }
                }
                return;
            }
        }
    }
}
