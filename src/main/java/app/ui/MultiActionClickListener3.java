/*
 * Handles four click actions, chosen by actionId. 0 opens a region picker and starts a
 * RegionLoadTask that reports to a ChannelGroupSelectListener. 1 asks to confirm deleting all EPG.
 * 2 opens a ListEditDialog for the tapped playlist row. Any other id opens a StreamInfoDialog for
 * the options dialog's channel. Each branch casts target to its owner type and ignores clicks
 * inside a gap stored on that owner: 100 ms for action 1 and 500 ms for the rest. Actions 2 and
 * the default also need an application stage of 4 or higher.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelGroupSelectListener;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.PlaylistAdapter;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class MultiActionClickListener3 implements android.view.View.OnClickListener {
    public final int actionId;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch(actionId) {
            case 0: {
                ChannelEditDialog dialog = (ChannelEditDialog)target;
                // An early click returns without moving the timestamp, which
                // DialogActionClickListener's region-clear button also uses.
                if (SystemClock.elapsedRealtime() - dialog.retryDelayMillis < 500L) return;
                dialog.retryDelayMillis = SystemClock.elapsedRealtime();
                // The picker is shown before loading starts, so it is on screen while regions
                // load.
                PickerDialog picker = new PickerDialog(dialog.activity, "Select Region");
                picker.show();
                RegionLoadTask task = new RegionLoadTask(dialog.activity, 9);
                // The listener gets both the edit dialog and the picker, and it is set before
                // execute so it is in place when the task reports.
                task.listener = new ChannelGroupSelectListener(dialog, picker);
                task.execute(new String[0]);
                break;
            }
            case 1: {
                ClearDatabaseDialog dialog = (ClearDatabaseDialog)target;
                // This branch uses a 100 ms gap, unlike the 500 ms of the other branches.
                if (SystemClock.elapsedRealtime() - dialog.lastClickTime < 100L) return;
                dialog.lastClickTime = SystemClock.elapsedRealtime();
                AlertDialog.Builder builder = new AlertDialog.Builder(dialog.activity, R.style.AppCompatAlertDialogStyle_Dark);
                builder.setTitle("Delete epg")
                       .setMessage("Are you sure you want to delete all epg?")
                       .setPositiveButton(android.R.string.yes, new DialogOkListener(dialog))
                       .setNegativeButton(android.R.string.no, new ConstantReadClickListener())
                       .setIcon(android.R.drawable.ic_dialog_alert)
                       .show();
                break;
            }
            case 2: {
                PlaylistAdapter adapter = (PlaylistAdapter)target;
                if (SystemClock.elapsedRealtime() - adapter.lastUpdateTime < 500L) return;
                // The timestamp moves even when there is no itemListener or the stage is too low.
                adapter.lastUpdateTime = SystemClock.elapsedRealtime();
                if (adapter.itemListener != null) {
                    // The row view's tag must be its StreamSource, or the cast throws.
                    StreamSource list = (StreamSource)view.getTag();
                    // itemListener must be a ListItemHandler.
                    ListsEditActivity.ListItemHandler listener = (ListsEditActivity.ListItemHandler)adapter.itemListener;
                    ListsEditActivity activity = listener.hostActivity;
                    // Editing opens only at listsEditStage 4 or higher.
                    if (TVStreamsApplication.instance.listsEditStage >= 4) {
                        try {
                            // The new dialog replaces activity.editDialog, and an exception from
                            // building or showing it is logged instead of thrown.
                            activity.editDialog = new ListEditDialog(activity, list);
                            activity.editDialog.show();
                        } catch (Exception ex) {
                            AnalyticsLogger.logError(ex, ex, "AppError", "ListsEditActivity");
                        }
                    }
                }
                break;
            }
            default: {
                ChannelOptionsDialog dialog = (ChannelOptionsDialog)target;
                // Both mainStage of 4 or more and the 500 ms gap are required. The timestamp
                // moves only when both pass.
                if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - dialog.startTime >= 500L) {
                    dialog.startTime = SystemClock.elapsedRealtime();
                    try {
                        // The dialog is kept in favoritesDialog, and failures are logged under
                        // "t0".
                        dialog.favoritesDialog = new StreamInfoDialog(dialog.owner, dialog.channel);
                        dialog.favoritesDialog.show();
                    } catch (Exception ex) {
                        AnalyticsLogger.logError(ex, ex, "AppError", "t0");
                    }
                }
                break;
            }
        }
    }

    public MultiActionClickListener3(Object owner, int actionId) {
        this.actionId = actionId;
        this.target = owner;
    }
}
