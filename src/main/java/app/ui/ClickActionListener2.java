/*
 * Handles clicks for three owners, chosen by actionId: 0 asks a ChannelsEditAdapter's listener to
 * clear EPG for the clicked row's channel, 1 fills and shows a StreamInfoDialog's HTML dialog, and
 * any other id copies the SOP checkbox state onto the visible streams of StreamsExtractActivity.
 * Each branch casts target to its owner type. It drops clicks that come too soon after the last
 * accepted one, and it keeps that time in a field on the owner.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsExtractActivity;


public final class ClickActionListener2 implements android.view.View.OnClickListener {
    /**
     * Picks the branch, and target must be of the type that branch casts to, or the click throws
     * ClassCastException.
     */
    public final int actionId;
    public final Object target;

    @Override
    public final void onClick(View v16) {
        switch (actionId) {
            case 0: {
                ChannelsEditAdapter adapter = (ChannelsEditAdapter) target;
                // The 100 ms gap is measured on elapsedRealtime, which only moves forward. For
                // example, after a click accepted at 1000 ms, a click at 1080 is dropped and one
                // at 1100 passes.
                if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 100L) {
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                    // A null channel means the listener is not called, although the timestamp has
                    // already moved.
                    Channel channel = ChannelsEditAdapter.findChannelForView(v16);
                    ChannelsEditAdapter.ChannelActionListener listener = adapter.listener;
                    if (listener != null && channel != null) {
                        listener.onEpgClear(channel);
                    }
                }
                break;
            }
            case 1: {
                StreamInfoDialog dialog = (StreamInfoDialog) target;
                if (SystemClock.elapsedRealtime() - dialog.lastShown >= 500L) {
                    dialog.lastShown = SystemClock.elapsedRealtime();
                    TextView textView = dialog.htmlDialog.findViewById(R.id.html_content);
                    String html = dialog.stream.getHtmlExtra();
                    // If html is null, replaceAll throws. Each ";" gets a newline after it and
                    // each "{" is put on its own line, so "a{b;c" becomes "a\n{\nb;\nc". The brace
                    // is escaped because replaceAll takes a regex.
                    String cleaned = html.replaceAll(";", ";\n").replaceAll("\\{", "\n{\n");
                    textView.setText(cleaned);
                    dialog.htmlDialog.show();
                }
                break;
            }
            default: {
                StreamsExtractActivity activity = (StreamsExtractActivity) target;
                if (SystemClock.elapsedRealtime() - activity.lastEpgClickTime >= 100L) {
                    activity.lastEpgClickTime = SystemClock.elapsedRealtime();
                    // The checkbox is read once, so every stream gets the same value.
                    boolean checked = activity.sopBox.isChecked();
                    if (activity.streamAdapter != null) {
                        for (StreamItem stream : activity.visibleStreams) {
                            // Only streams with a negative status follow the checkbox; a status of
                            // 0 or above keeps its check state.
                            if (stream.getStatus() >= 0) continue;
                            stream.setChecked(checked);
                        }
                        // The list redraws once, after all streams are changed.
                        activity.streamAdapter.notifyDataSetChanged();
                    }
                }
                break;
            }
        }
    }

    public ClickActionListener2(Object owner, int actionId) {
        this.actionId = actionId;
        this.target = owner;
    }
}
