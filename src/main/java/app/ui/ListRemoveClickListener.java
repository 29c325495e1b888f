/*
 * Runs when the user confirms removing a playlist. It starts a background DeleteListTask for the
 * list, then drops the list from the adapter's items and refreshes the view at once, without
 * waiting for the task.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.PlaylistAdapter;

public final class ListRemoveClickListener implements DialogInterface.OnClickListener {
    public final PlaylistAdapter adapter;
    public final StreamSource list;

    public ListRemoveClickListener(PlaylistAdapter adapter, StreamSource list) {
        this.adapter = adapter;
        this.list = list;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        PlaylistAdapter adapter = this.adapter;
        StreamSource tag = this.list;
        // Only encrypted lists set result 303 with EXTRA_UPDATE_CATEGORIES; the cast requires
        // itemListener to be a ListItemHandler.
        if (tag.isEncrypted()) {
            PlaylistAdapter.ItemListener itemListener = adapter.itemListener;
            if (itemListener != null) {
                ListsEditActivity.ListItemHandler listEditListener = (ListsEditActivity.ListItemHandler) itemListener;
                Intent intent = new Intent();
                intent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
                listEditListener.hostActivity.setResult(303, intent);
            }
        }
        (new PlaylistAdapter.DeleteListTask(adapter.context, tag)).execute(new Void[0]);
        // The same object that was shown is removed, so the entry leaves the on-screen list even
        // before the delete task finishes.
        adapter.listItems.remove(tag);
        adapter.notifyDataSetChanged();
    }
}
