/*
 * Handles clicks for three screens, chosen by the action code given at construction: 0 confirms
 * clearing all stream references, 1 confirms removing one playlist, and any other value applies a
 * channel option. The owner must match the action, since each branch casts it without a check.
 * Each branch drops repeated taps using a timestamp stored on its owner.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.PlaylistAdapter;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DialogActionListener implements View.OnClickListener {
    public final Object owner;
    public final int action;

    public DialogActionListener(Object owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        int action = this.action;
        switch (action) {
            case 0:
                ClearDatabaseDialog d = (ClearDatabaseDialog) this.owner;
                // Taps within 100 ms of the previous accepted tap are dropped. The timestamp moves
                // only on accepted taps, so a burst of fast taps opens a single dialog.
                if (SystemClock.elapsedRealtime() - d.lastClickTime < 100) {
                    return;
                }
                d.lastClickTime = SystemClock.elapsedRealtime();
                (new AlertDialog.Builder(d.activity, R.style.AlertDialogCustom)).setTitle("Delete stream references")
                        .setMessage("Are you sure you want to delete all stream references?")
                        .setPositiveButton(android.R.string.yes, new ClearDatabaseDialogListener(d))
                        .setNegativeButton(android.R.string.no, new ConstantReadClickListener())
                        .setIcon(android.R.drawable.ic_dialog_alert).show();
                return;
            case 1:
                PlaylistAdapter a = (PlaylistAdapter) this.owner;
                if(SystemClock.elapsedRealtime() - a.lastClickTime < 500) {
                    return;
                }
                a.lastClickTime = SystemClock.elapsedRealtime();
                // The clicked view's tag must hold the StreamSource to remove. The removal itself
                // runs only if the user confirms, in ListRemoveClickListener.
                StreamSource list = (StreamSource)view.getTag();
                (new AlertDialog.Builder(a.context, R.style.AlertDialogCustom)).setTitle("Confirm")
                        .setMessage("Do you really want to remove the list " + list.getName() + '?')
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new ListRemoveClickListener(a, list))
                        .setNegativeButton(android.R.string.no, null).show();
                return;
            default:
                ChannelOptionsDialog o = (ChannelOptionsDialog) this.owner;
                // The option is ignored until mainStage reaches 4, and also for clicks within
                // 500 ms of the last one.
                if (TVStreamsApplication.instance.mainStage < 4 || SystemClock.elapsedRealtime() - o.startTime < 500) {
                    return;
                }
                o.startTime = SystemClock.elapsedRealtime();
                o.hasStreamChanged = false;
                // The listener is cast to MainActivityListener without a check and is called with
                // false before the dialog is dismissed.
                if (o.listener != null) {
                    ((MainActivityListener) o.listener).onStreamEdited(o.channel, false);
                }
                o.dismissSafely();
                return;
        }
    }
}
