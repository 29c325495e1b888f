/*
 * Dispatches clicks by kind. Kind 0 treats the target as a ChannelEditDialog and calls
 * applyPickedValue(1, null) on it. Any other kind treats the target as a ChannelsEditAdapter,
 * finds the channel behind the clicked view and passes it to the adapter's listener as a delete.
 * Both paths drop clicks that arrive within 500 ms of the last accepted one, keeping that time in
 * a field on the target.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditAdapter;

public final class ClickHandler implements View.OnClickListener {
    /**
     * Selects the branch in onClick, so the target must be the type that the kind expects or the
     * cast throws.
     */
    public final int kind;
    public final Object target;

    public ClickHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        switch (kind) {
            case 0: {
                ChannelEditDialog dialog = (ChannelEditDialog) target;
                // Ignore clicks that follow the previous one within 500 ms
                if ((SystemClock.elapsedRealtime() - dialog.retryDelayMillis) >= 500L) {
                    // Here retryDelayMillis holds the time of the last accepted click. It is
                    // stored before the action runs, so taps made while the action is running are
                    // dropped.
                    dialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    dialog.applyPickedValue(1, null);
                }
                break;
            }
            default: {
                ChannelsEditAdapter adapter = (ChannelsEditAdapter) target;
                // A single timestamp on the adapter guards every row, so a delete on one row also
                // blocks a click on another row for 500 ms.
                if ((SystemClock.elapsedRealtime() - adapter.lastToggleTime) >= 500L) {
                    adapter.lastToggleTime = SystemClock.elapsedRealtime();
                    Channel channel = ChannelsEditAdapter.findChannelForView(v);
                    ChannelsEditAdapter.ChannelActionListener listener = adapter.listener;
                    // When there is no listener or the view maps to no channel, nothing is
                    // deleted, but the click still starts a new 500 ms window.
                    if (listener != null && channel != null) {
                        listener.onDelete(channel);
                    }
                }
                break;
            }
        }
    }
}
