/*
 * Checked-change listener chosen by kind. Kind 0 copies the state into the channel's EPG auto flag
 * and asks the adapter's listener to save it. Any other kind feeds the state into an export
 * dialog's export button.
 */
package app.ui;

import android.widget.CompoundButton;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelsEditAdapter;

public final class MultiCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0: {
                ChannelsEditAdapter channelsEditAdapter = (ChannelsEditAdapter) target;
                Channel channel = ChannelsEditAdapter.findChannelForView(compoundButton);
                // Views with no matching channel are ignored, so nothing is saved.
                if (channel != null) {
                    channel.setEpgAuto(checked);
                    ChannelsEditAdapter.ChannelActionListener listener = channelsEditAdapter.listener;
                    if (listener != null) {
                        listener.onCategoryEdit(channel);
                    }
                }
                return;
            }
            default: {
                ExportXmlDialog channelEditDialog = (ExportXmlDialog) target;
                // The button follows the box before updateExportEnabled runs, so that method sees
                // the button already set.
                channelEditDialog.exportButton.setEnabled(checked);
                channelEditDialog.updateExportEnabled();
                return;
            }
        }
    }

    /**
     * Any kind other than 0 needs an ExportXmlDialog as its target, or the cast in the default
     * branch throws.
     */
    public MultiCheckChangeListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
