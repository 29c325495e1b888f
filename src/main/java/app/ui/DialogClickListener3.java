/*
 * Handles a dialog button click by actionId: id 0 clears the EPG module name field of an
 * EpgModuleDialog, and any other id dismisses a ListEditDialog, each behind a time gate.
 */
package app.ui;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.sellalix.tvstreams.EpgModuleDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.R;

public final class DialogClickListener3 implements View.OnClickListener {

    public final int actionId;
    public final Dialog dialog;

    @Override
    public final void onClick(View view) {
        switch (this.actionId) {
            case 0:
                EpgModuleDialog ctx = (EpgModuleDialog) dialog;
                // Ignores taps within 100 ms of the last accepted one on the elapsedRealtime
                // clock.
                if (SystemClock.elapsedRealtime() - ctx.lastSaveTime < 100L) return;

                ctx.lastSaveTime = SystemClock.elapsedRealtime();
                EditText input = ctx.findViewById(R.id.txtEpgModuleName);
                input.setText("");
                break;
            default:
                ListEditDialog epgDialog = (ListEditDialog) dialog;

                // Returns when less than 500 ms have passed since the dialog's lastClickTime.
                if (SystemClock.elapsedRealtime() - epgDialog.lastClickTime < 500L) return;
                epgDialog.lastSaveTime = SystemClock.elapsedRealtime();

                try {
                    // Any exception from dismiss is logged to analytics rather than propagated.
                    epgDialog.dismiss();
                } catch (Exception e) {
                    AnalyticsLogger.logError(e, e, "AppError", "b0");
                }
                break;
        }
    }

    public DialogClickListener3(Dialog dialog, int actionId) {
        this.actionId = actionId;
        this.dialog = dialog;
    }
}
