/*
 * Saves a playlist row's category toggle. The checked state goes onto the StreamSource tagged on
 * the button and is written to the database, and then the hosting lists edit activity gets result
 * 303 with a flag asking for categories to be refreshed.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.CompoundButton;

import com.sellalix.tvstreams.ListsEditActivity;
import com.sellalix.tvstreams.PlaylistAdapter;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class CategoryCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final PlaylistAdapter owner;

    public CategoryCheckedListener(PlaylistAdapter owner) {
        this.owner = owner;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean selected) {
        PlaylistAdapter owner = this.owner;
        StreamSource streamSource = (StreamSource) compoundButton.getTag();
        // The flag is set on the object first and the stored value is read back from it, so the
        // object and the row agree.
        streamSource.setEncrypted(selected);
        ContentValues contentValues = new ContentValues();
        // The row key comes from getDuration on the source.
        contentValues.put("list_id", Long.valueOf(streamSource.getDuration()));
        contentValues.put("list_is_category", Integer.valueOf(streamSource.isEncrypted() ? 1 : 0));
        TVStreamsApplication.instance.getDatabase().updateListValues(contentValues);
        PlaylistAdapter.ItemListener itemListener = owner.itemListener;
        // With no item listener, the database still changes but no activity result is set.
        if (itemListener != null) {
            ListsEditActivity.ListItemHandler listItemHandler = (ListsEditActivity.ListItemHandler) itemListener;
            Intent intent = new Intent();
            intent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
            listItemHandler.hostActivity.setResult(303, intent);
        }
    }
}
