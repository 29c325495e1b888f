/*
 * Click handler for the channel edit dialog that clears the channel's logo file and logo and
 * empties an EditText found in that dialog.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;

public final class ClearSearchClickListener implements View.OnClickListener {

    public final ChannelEditDialog dialog;

    public final Channel channel;

    public ClearSearchClickListener(ChannelEditDialog channelEditDialog, Channel channel) {
        this.dialog = channelEditDialog;
        this.channel = channel;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        ChannelEditDialog channelEditDialog = this.dialog;
        // Clicks less than 100 ms after the previous one are ignored; the time is stored on the
        // dialog, not on this listener, so it outlives the listener.
        if (SystemClock.elapsedRealtime() - channelEditDialog.lastClickTime < 100) {
            return;
        }
        channelEditDialog.lastClickTime = SystemClock.elapsedRealtime();
        Channel channel = this.channel;
        channel.setLogoFile("");
        channel.setLogo(null);
        ((EditText) channelEditDialog.findViewById(2131362001)).setText("");
    }
}
