/*
 * A long press on a row calls assignSelected with that row's view. Returning true marks the long
 * press as consumed.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.sellalix.tvstreams.ChannelsAssignActivity;

public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final ChannelsAssignActivity activity;

    public ItemLongClickListener(ChannelsAssignActivity activity) {
        this.activity = activity;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        this.activity.assignSelected(view);
        return true;
    }
}
