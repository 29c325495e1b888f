/*
 * Forwards a long press on a channel row to the adapter's item listener as an item action with the
 * flag true, after finding the StreamItem for the pressed view. Presses within 500 ms of the
 * adapter's last accepted click are ignored.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelListAdapter;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityLongClickCallback;

public final class ItemLongClickListener2 implements View.OnLongClickListener {
    public final ChannelListAdapter owner;

    @Override
    public final boolean onLongClick(View v) {
        ChannelListAdapter adapter = owner;
        adapter.getClass();
        if (SystemClock.elapsedRealtime() - adapter.lastClickTime >= 500) {
            adapter.lastClickTime = SystemClock.elapsedRealtime();
            StreamItem streamItem = ChannelListAdapter.findStreamForView(v);
            if (adapter.itemListener != null && streamItem != null) {
                ((MainActivityLongClickCallback) adapter.itemListener).onItemAction(streamItem, true);
            }
        }
        // Returning true consumes the long press even when it was ignored or no item was found, so
        // no ordinary click follows it.
        return true;
    }

    public ItemLongClickListener2(ChannelListAdapter owner) {
        this.owner = owner;
    }
}
