/*
 * One click listener class serves three dialogs, chosen by kind. Kind 0 closes an EpgDialog, and
 * kind 1 asks before deleting all lists from a ClearDatabaseDialog. Any other kind acts on a
 * ChannelOptionsDialog's channel. The owner must be the dialog type its kind expects, or the cast
 * throws. The first two cases drop clicks that come too soon after the last accepted one, using a
 * timestamp kept on the dialog.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ClearDatabaseDialog;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.TVStreamsApplication;

// Shared dialog click listeners.
public final class DialogClickListener implements View.OnClickListener {
    public final int kind;
    public final Dialog owner;

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                // EPG close button.
                EpgDialog epgDialog = (EpgDialog) this.owner;
                // A click is accepted only when 500 ms or more have passed since the last accepted
                // one. For example, clicks at 1000 and 1300 ms accept only the first.
                if (SystemClock.elapsedRealtime() - epgDialog.lastClickTime >= 500) {
                    epgDialog.lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        epgDialog.dismiss();
                        return;
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "b1");
                        return;
                    }
                }
                return;
            case 1:
                // Asks before deleting all lists.
                ClearDatabaseDialog clearDatabaseDialog = (ClearDatabaseDialog) this.owner;
                // The same guard with a 100 ms window. The positive button hands the actual
                // deletion to ClearListsListener.
                if (SystemClock.elapsedRealtime() - clearDatabaseDialog.lastClickTime >= 100) {
                    clearDatabaseDialog.lastClickTime = SystemClock.elapsedRealtime();
                    new AlertDialog.Builder(clearDatabaseDialog.activity, 2131951822).setTitle("Delete lists").setMessage("Are you sure you want to delete all lists?").setPositiveButton(17039379, new ClearListsListener(clearDatabaseDialog)).setNegativeButton(17039369, new ConstantReadClickListener()).setIcon(17301543).show();
                    return;
                }
                return;
            default:
                ChannelOptionsDialog channelOptionsDialog = (ChannelOptionsDialog) this.owner;
                // The stream status is changed in the database first. Reference bookkeeping
                // follows only when prefUseReferences is on, and its default comes from a
                // resource.
                channelOptionsDialog.database.changeStreamStatus(channelOptionsDialog.channel, false);
                if (TVStreamsApplication.instance.userPrefs.getBoolean("prefUseReferences", channelOptionsDialog.owner.getResources().getBoolean(2131034147))) {
                    SourceState reference = channelOptionsDialog.channel.getReference();
                    if (reference != null) {
                        // A non-negative retry count restarts at -1, and a negative one goes one
                        // lower: 2 becomes -1, and -1 becomes -2.
                        int err = reference.retry >= 0 ? -1 : reference.retry - 1;
                        long currentTimeMillis = System.currentTimeMillis();
                        // The in-memory retry and expire values change only when the database
                        // update reports success, so memory never runs ahead of storage.
                        if (channelOptionsDialog.database.updateReferenceStatus(reference.index, err, currentTimeMillis)) {
                            reference.retry = err;
                            reference.expire = currentTimeMillis;
                        }
                    }
                    AppUtils.syncStreamReference(channelOptionsDialog.channel, null, null, 1, 2);
                }
                // The listener is cast to MainActivityListener and told about the status change
                // before the dialog closes.
                ChannelOptionsDialog.DismissListener dismissListener = channelOptionsDialog.listener;
                if (dismissListener != null) {
                    StreamItem streamItem = channelOptionsDialog.channel;
                    ((MainActivityListener) dismissListener).onStatusChanged(streamItem);
                }
                channelOptionsDialog.hasStreamChanged = false;
                channelOptionsDialog.dismissSafely();
                return;
        }
    }

    public DialogClickListener(Dialog dialog, int kind) {
        this.kind = kind;
        this.owner = dialog;
    }
}
