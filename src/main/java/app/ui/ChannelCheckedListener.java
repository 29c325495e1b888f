package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsEditAdapter;

public final class ChannelCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final ChannelsEditAdapter owner;

    public ChannelCheckedListener(ChannelsEditAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
        ChannelsEditAdapter owner = this.owner;
        // Views with no matching channel are ignored. The enabled flag is set before the listener
        // is asked to save it, so the listener sees the new value.
        Channel channel = ChannelsEditAdapter.findChannelForView(compoundButton);
        if (channel != null) {
            channel.setEnabled(selected);
            ChannelsEditAdapter.ChannelActionListener listener = owner.listener;
            if (listener != null) {
                listener.onCategoryEdit(channel);
            }
        }
    }
}
