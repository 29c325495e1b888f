/*
 * Handles clicks for two actions. 0 asks a ChannelsEditAdapter's listener to edit the name of the
 * clicked row's channel, passing the holder's category view. Any other id fills a
 * StreamInfoDialog's HTML dialog with the holder's MediaMetadata text and shows it. Owner, holder
 * and actionId are fixed at construction. Clicks are dropped inside a 100 ms or 500 ms gap kept on
 * the owner.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.R;

/**
 * The holder's type depends on actionId: a ViewHolder for 0 and MediaMetadata otherwise.
 */
public final class RowClickListener implements android.view.View.OnClickListener {
    public final int actionId;
    public final Object owner;
    public final Object holder;

    @Override
    public final void onClick(View v16) {
        switch(actionId) {
            case 0: {
                ChannelsEditAdapter adapter = (ChannelsEditAdapter) owner;
                ChannelsEditAdapter.ViewHolder viewHolder = (ChannelsEditAdapter.ViewHolder) holder;
                // The same lastClickTime is used by ClickActionListener2's EPG-clear action, so a
                // name-edit click within 100 ms of it is dropped too.
                if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 100L) {
                    adapter.lastClickTime = SystemClock.elapsedRealtime();
                    // When the view has no channel, nothing is called, though the timestamp has
                    // already moved.
                    Channel channel = ChannelsEditAdapter.findChannelForView(v16);
                    ChannelsEditAdapter.ChannelActionListener listener = adapter.listener;
                    if (listener != null && channel != null) {
                        listener.onNameEdit(channel, viewHolder.getCategoryView());
                    }
                }
                break;
            }
            default: {
                StreamInfoDialog dialog = (StreamInfoDialog) owner;
                MediaMetadata metadata = (MediaMetadata) holder;
                // lastShown is shared with ClickActionListener2's HTML action. Here the text is
                // shown as it is, without the inserted newlines.
                if (SystemClock.elapsedRealtime() - dialog.lastShown < 500L) return;
                dialog.lastShown = SystemClock.elapsedRealtime();
                ((TextView) dialog.htmlDialog.findViewById(R.id.html_content))
                        .setText(metadata.getMetadata());
                dialog.htmlDialog.show();
                break;
            }
        }
    }

    public RowClickListener(Object owner, int actionId, Object holder) {
        this.actionId = actionId;
        this.owner = owner;
        this.holder = holder;
    }
}
