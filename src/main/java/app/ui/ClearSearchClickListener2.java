/*
 * Clear button for a channel's EPG source in ChannelEditDialog. It empties the source field,
 * removes the channel's EPG module and hides itself.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.R;

public final class ClearSearchClickListener2 implements View.OnClickListener {
    public final ChannelEditDialog dialog;

    public ClearSearchClickListener2(ChannelEditDialog dialog, int kind) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        ChannelEditDialog editDialog = this.dialog;
        editDialog.getClass();
        // lastTimeMillis is shared with the dialog's More/Less toggle in ViewActionClickListener,
        // so a click within 100 ms of either one is dropped.
        if (SystemClock.elapsedRealtime() - editDialog.lastTimeMillis >= 100) {
            editDialog.lastTimeMillis = SystemClock.elapsedRealtime();
            ((EditText) editDialog.findViewById(R.id.channel_epg_source)).setText("");
            editDialog.channel.setEpgModule(null);
            // 8 is View.GONE, so the clear button hides once the module is empty.
            editDialog.findViewById(R.id.button_clear_channel_epg).setVisibility(8);
        }
    }
}
