/*
 * Handles a toggle on a channel list row. It finds the row's StreamItem, tells the adapter's
 * callback, and refreshes the row. When the item has a URL, it also sets the item's enabled flag
 * and writes stream_enabled to storage through a ContentUpdateTask keyed by stream id. A toggle
 * with no matching item does nothing.
 */
package app.ui;

import android.text.TextUtils;
import android.widget.CompoundButton;

import com.sellalix.tvstreams.ChannelListAdapter2;

public final class StreamToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final ChannelListAdapter2 adapter;

    public StreamToggleListener(ChannelListAdapter2 adapter) {
        this.adapter = adapter;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ChannelListAdapter2 listAdapter = this.adapter;
        ChannelListAdapter2.ChannelListCallback callback;
        StreamItem value = ChannelListAdapter2.findChannelForView(buttonView);
        if(value != null) {
            callback = listAdapter.listener;
            // The adapter's listener is optional, so a null listener is skipped.
            if(callback != null) {
                callback.onChanged();
            }
            // An item with an empty URL changes nothing in memory or storage; it is only
            // refreshed.
            if(!TextUtils.isEmpty(value.getUrl())) {
                value.setEnabled(isChecked);
                ContentUpdateTask task = new ContentUpdateTask();
                // The boolean is stored as the integer 1 or 0 in the stream_enabled column.
                Integer enabled = isChecked ? 1 : 0;
                task.values.put("stream_enabled", enabled);
                task.execute(new Long[]{value.getStreamId()});
            }
            listAdapter.refreshChannelView(value);
        }
    }
}
