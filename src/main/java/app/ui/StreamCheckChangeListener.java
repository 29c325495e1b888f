package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.ChannelListAdapter2;

/**
 * Copies a row checkbox's state onto the StreamItem bound to that row and redraws the row, so the
 * checked flags that ConfirmClickListener deletes by match what the user sees.
 */
public final class StreamCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final ChannelListAdapter2 adapter;

    public StreamCheckChangeListener(ChannelListAdapter2 adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton v, boolean isChecked) {
        final StreamItem stream = ChannelListAdapter2.findChannelForView(v);
        // A view with no bound stream gives null, and the change is ignored.
        if (stream != null) {
            stream.setChecked(isChecked);
            adapter.refreshChannelView(stream);
        }
    }
}
