/*
 * Handles clicks for two dialogs, with action choosing which one. Action 0 casts the dialog to
 * ChannelEditDialog and the payload to an Activity, then opens a file picker or first requests
 * storage read permission. Any other action casts them to StreamAppChooserDialog and StreamItem
 * and clears the stream's assigned player. Each path drops clicks that come within 500 ms of the
 * last accepted one, using a timestamp stored on the dialog.
 */
package app.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.TVStreamsApplication;

import androidx.core.content.ContextCompat;

public final class ActionClickListener3 implements View.OnClickListener {
    public final int action;
    public final Dialog dialog;
    public final Object payload;

    @Override
    public final void onClick(View v) {
        int action = this.action;
        Object payload = this.payload;
        Dialog dialog = this.dialog;
        switch (action) {
        case 0:
            ChannelEditDialog d = (ChannelEditDialog) dialog;
            Activity activity = (Activity) payload;
            d.getClass();
            // retryDelayMillis holds the time of the last accepted click. For example, after an
            // accepted click at 1000 ms, a click at 1300 ms is ignored and one at 1600 ms passes.
            long clockElapsedRealtime = SystemClock.elapsedRealtime();
            long lastTime = d.retryDelayMillis;
            if (clockElapsedRealtime - lastTime >= 500) {
                d.retryDelayMillis = SystemClock.elapsedRealtime();
                // Runtime permission checks exist only from API 23, so older devices go straight
                // to the picker.
                if (Build.VERSION.SDK_INT >= 23
                        && ContextCompat.checkSelfPermission(activity,
                        "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                    d.requestStoragePermission(3);
                } else {
                    d.showFilePicker(1);
                }
            }
            break;
        default:
            StreamAppChooserDialog chooser = (StreamAppChooserDialog) dialog;
            StreamItem item = (StreamItem) payload;
            int defaultType = StreamAppChooserDialog.DEFAULT_TYPE;
            chooser.getClass();
            // Nothing happens while mainStage is below 4, and repeat clicks within 500 ms are
            // dropped.
            if (TVStreamsApplication.instance.mainStage < 4
                    || SystemClock.elapsedRealtime() - chooser.lastClickTime < 500) {
                break;
            }
            chooser.lastClickTime = SystemClock.elapsedRealtime();
            ContentUpdateTask contentUpdateTask = new ContentUpdateTask();

            // The null value clears the stored player for this stream id, and setPlayer(null)
            // keeps the in-memory item matching.
            contentUpdateTask.values.put("assigned_player", (String) null);
            contentUpdateTask.execute(item.getStreamId());
            item.setPlayer(null);
            try {
                chooser.dismiss();
            } catch (Exception th) {
                AnalyticsLogger.logError(th, th, "AppError", "a5");
            }
            break;
        }
    }

    public ActionClickListener3(Dialog dialog, Object payload, int action) {
        this.action = action;
        this.dialog = dialog;
        this.payload = payload;
    }
}
