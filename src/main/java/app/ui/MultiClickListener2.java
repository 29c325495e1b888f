/*
 * One click handler with five behaviours picked by kind, each casting target to its own type. Kind
 * 0 closes a channel edit dialog, and kind 1 asks a ChannelsEditAdapter's listener to edit the
 * clicked channel. Kind 2 closes a stream app chooser dialog, and kind 3 shows a stream's HTML in
 * a dialog. Any other kind sets the checks of a stream extract activity's streams from its EPG
 * check box. Each path keeps its last accepted click time on its target.
 */
package app.ui;

import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.Iterator;

public final class MultiClickListener2 implements View.OnClickListener {

    public final int kind;
    public final Object target;

    public MultiClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0:
                ChannelEditDialog dialog = (ChannelEditDialog) target;
                dialog.getClass();
                // ChannelFormClickListener's save path reads and writes the same retryDelayMillis
                // field, so on one dialog, a save click and a close click less than 500 ms apart
                // count as one.
                if (!((SystemClock.elapsedRealtime() - dialog.retryDelayMillis) < 500L)) {
                    dialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    try {
                        // A failing dismiss is logged and otherwise ignored.
                        dialog.dismiss();
                    } catch (Exception e) {
                        Log.e("AppError", "e", e);
                    }
                }
                return;
            case 1:
                ChannelsEditAdapter adapter = (ChannelsEditAdapter) target;
                int i = ChannelsEditAdapter.DEFAULT_STATE;
                if (!((SystemClock.elapsedRealtime() - adapter.lastToggleTime) < 500L)) {
                    adapter.lastToggleTime = SystemClock.elapsedRealtime();
                    // lastToggleTime is also the stamp for the logo clear handler, so clicks on
                    // either button less than 500 ms apart are dropped.
                    Channel channel = ChannelsEditAdapter.findChannelForView(view);
                    ChannelsEditAdapter.ChannelActionListener actionListener = adapter.listener;
                    if (!(actionListener == null || channel == null)) {
                        actionListener.onEdit(channel);
                    }
                }
                return;
            case 2:
                StreamAppChooserDialog chooserDialog = (StreamAppChooserDialog) target;
                int i2 = StreamAppChooserDialog.DEFAULT_TYPE;
                chooserDialog.getClass();
                // Ignored while mainStage is below 4.
                if (!(TVStreamsApplication.instance.mainStage < 4 || SystemClock.elapsedRealtime() - chooserDialog.lastClickTime < 500)) {
                    // The stamp is set only after both the stage check and the 500 ms check pass.
                    chooserDialog.lastClickTime = SystemClock.elapsedRealtime();
                    try {
                        chooserDialog.dismiss();
                    } catch (Exception e2) {
                        Log.e("AppError", "a5", e2);
                    }
                }
                return;
            case 3:
                StreamInfoDialog streamInfoDialog = (StreamInfoDialog) target;
                int flags = StreamInfoDialog.defaultFlag;
                streamInfoDialog.getClass();
                if (!((SystemClock.elapsedRealtime() - streamInfoDialog.lastShown) < 500L)) {
                    streamInfoDialog.lastShown = SystemClock.elapsedRealtime();
                    ((TextView) streamInfoDialog.htmlDialog.findViewById(R.id.html_content)).setText(streamInfoDialog.stream.getHtml());
                    streamInfoDialog.htmlDialog.show();
                }
                return;
            default:
                StreamsExtractActivity activity = (StreamsExtractActivity) target;
                int i3 = StreamsExtractActivity.startIndex;
                activity.getClass();
                // The check box uses a shorter 100 ms window than the other paths.
                if (!((SystemClock.elapsedRealtime() - activity.lastEpgClickTime) < 100L)) {
                    activity.lastEpgClickTime = SystemClock.elapsedRealtime();
                    boolean checked = activity.epgBox.isChecked();
                    // With no adapter, no stream flags are changed at all.
                    if (activity.streamAdapter != null) {
                        // only streams with status 0 follow the check box
                        Iterator it = activity.visibleStreams.iterator();
                        while (it.hasNext()) {
                            StreamItem stream = (StreamItem) it.next();
                            if (stream.getStatus() == 0) {
                                stream.setChecked(checked);
                            }
                        }
                        // A single notify after the loop redraws every row at once.
                        activity.streamAdapter.notifyDataSetChanged();
                    }
                }
        }
    }

}
