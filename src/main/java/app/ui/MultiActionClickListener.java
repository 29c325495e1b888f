/*
 * Click handler for three screens, with kind picking the behaviour. Kind 0 calls
 * assignSelected(null) on ChannelsAssignActivity. Kind 1 dismisses a FavoriteEditDialog. Any other
 * kind opens an EpgDialog for a ChannelOptionsDialog's active channel. Kind 1 and the default kind
 * act only at main stage 4 or above, and they drop clicks within 500 ms of the last accepted one.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ChannelsAssignActivity;
import com.sellalix.tvstreams.FavoriteEditDialog;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class MultiActionClickListener implements View.OnClickListener {
    public final Object target;

    public final int kind;

    public MultiActionClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ((ChannelsAssignActivity) this.target).assignSelected(null);
                break;
            case 1:
                FavoriteEditDialog favoriteDialog = (FavoriteEditDialog) this.target;
                // Below the main screen's stage 4 the click does nothing at all.
                if (TVStreamsApplication.instance.mainStage >= 4) {
                    // This debounce uses the dialog's lastTime and is updated only when a click is
                    // accepted.
                    if (SystemClock.elapsedRealtime() - favoriteDialog.lastTime < 500) {
                        break;
                    }
                    favoriteDialog.lastTime = SystemClock.elapsedRealtime();
                    try {
                        favoriteDialog.dismiss();
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "x");
                    }
                }
                break;
            default:
                ChannelOptionsDialog optionsDialog = (ChannelOptionsDialog) this.target;
                if (TVStreamsApplication.instance.mainStage >= 4) {
                    if (SystemClock.elapsedRealtime() - optionsDialog.startTime < 500) {
                        break;
                    }
                    optionsDialog.startTime = SystemClock.elapsedRealtime();
                    // The id falls back to the reference's source_id when the channel id is 0 or
                    // below. For example, a channel id of 0 with source_id 42 gives 42.
                    long id = optionsDialog.channel.getChannelId();
                    SourceState source = optionsDialog.channel.getReference();
                    if (id <= 0 && source != null) {
                        id = source.source_id;
                    }
                    // If there is still no positive id (SourceState starts source_id at -1), or no
                    // active channel, nothing opens. startTime has already been updated, so the
                    // next 500 ms of clicks are still dropped.
                    if (id <= 0 || optionsDialog.channel.getActiveChannel() == null) {
                        break;
                    }
                    try {
                        // The EPG dialog is kept in infoDialog. Errors are logged with tag "t0".
                        optionsDialog.infoDialog = new EpgDialog(optionsDialog.owner, optionsDialog.channel.getActiveChannel());
                        optionsDialog.infoDialog.show();
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "t0");
                    }
                }
                break;
        }
    }
}
