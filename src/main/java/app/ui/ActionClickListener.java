/*
 * Handles one button click and picks one of three actions by actionId, casting target to the
 * screen type that action expects. Id 0 clears a channel's EPG tag, id 1 appends a named LINK
 * capture group to a list pattern, and any other id starts a batch stream test. The cast throws if
 * target does not match the id.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsExtractActivity;

public final class ActionClickListener implements View.OnClickListener {

    /**
     * Selects the switch branch; any value other than 0 or 1 takes the default branch, so target
     * must then be a StreamsExtractActivity.
     */
    public final int actionId;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (actionId) {
            case 0:
                ChannelEditDialog ctx = (ChannelEditDialog) target;
                // Ignores taps that come within 500 ms of the last accepted one, timed on the
                // monotonic elapsedRealtime clock; the stamp is updated only when a tap passes.
                if (SystemClock.elapsedRealtime() - ctx.retryDelayMillis < 500L) return;
                ctx.retryDelayMillis = SystemClock.elapsedRealtime();
                EditText input = ctx.findViewById(R.id.channel_epg_tag);
                input.setText(null);
                ctx.channel.setEpgId(null);
                break;
            case 1:
                ListEditDialog dialog = (ListEditDialog) target;
                String pattern = dialog.nameInput.getText().toString();
                // The pattern may hold at most one LINK group, so a second tap after appending
                // only shows a message and leaves the text unchanged.
                if (pattern.contains("(?<LINK>")) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Only one (?<LINK>.*?) group can exist!");
                } else {
                    pattern = pattern.concat("(?<LINK>.*?)");
                    dialog.nameInput.setText(pattern);
                }
                break;
            default:
                StreamsExtractActivity streamsExtractActivity = (StreamsExtractActivity) target;
                int i = StreamsExtractActivity.startIndex;
                if (SystemClock.elapsedRealtime() - streamsExtractActivity.lastClickTime < 500L) {
                    return;
                }

                streamsExtractActivity.lastClickTime = SystemClock.elapsedRealtime();
                String message;
                if (!AppUtils.isNetworkAvailable(streamsExtractActivity.activity)) {
                    message = "Network not available!";
                    AppUtils.showMessage(Toast.LENGTH_SHORT, message);
                } else {
                    streamsExtractActivity.epgBox.setChecked(false);
                    streamsExtractActivity.sopBox.setChecked(false);
                    streamsExtractActivity.autoSaveBox.setChecked(false);

                    if (streamsExtractActivity.streamAdapter == null && streamsExtractActivity.activity == null) {
                        return;
                    }

                    // Hides the batch button (4 is View.INVISIBLE) and shows the progress bar (0
                    // is View.VISIBLE) before the first test; when no stream is selected they stay
                    // that way and only a message is shown.
                    streamsExtractActivity.batchButton.setVisibility(4);
                    streamsExtractActivity.batchProgress.setVisibility(0);
                    StreamItem channel = streamsExtractActivity.findNextStream();
                    if (channel != null) {
                        streamsExtractActivity.runStreamTest(channel, true);
                    } else {
                        message = "Please select streams";
                        AppUtils.showMessage(Toast.LENGTH_LONG, message);
                    }
                }
                break;
        }
    }

    public ActionClickListener(Object target, int actionId) {
        this.actionId = actionId;
        this.target = target;
    }
}
