package app.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;

import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.R;

public final class ClearSearchClickListener implements View.OnClickListener {
    public final ChannelEditDialog dialog;

    public ClearSearchClickListener(ChannelEditDialog dialog) {
        this.dialog = dialog;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View it) {
        ChannelEditDialog editDialog = this.dialog;
        editDialog.getClass();
        // Clicks within 100 ms of the previous one are dropped. The timestamp is shared with the
        // details toggle on the same dialog.
        if (SystemClock.elapsedRealtime() - editDialog.lastTimeMillis >= 100) {
            editDialog.lastTimeMillis = SystemClock.elapsedRealtime();
            ((EditText) editDialog.findViewById(R.id.et_search_channel_edit)).setText("");
            // 8 is View.GONE, so the clear icon hides once the search text is empty.
            editDialog.findViewById(R.id.iv_clear_channel_edit).setVisibility(8);
        }
    }
}
