/*
 * Handles a dialog button that calls DatabaseHelper.deleteChannels(2), reloads the activity's
 * channel list, marks EXTRA_UPDATE_CATEGORIES true in the result intent and sets result code 304.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ChannelsEditActivity;

public final class CategoryResetListener implements DialogInterface.OnClickListener {
    public final ChannelsEditActivity activity;

    public CategoryResetListener(ChannelsEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChannelsEditActivity activity = this.activity;
        DatabaseHelper database = activity.databaseHelper;
        database.deleteChannels(2);
        // Reloading after the delete makes the list show only the remaining channels.
        activity.loadChannels();
        activity.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        activity.setResult(304, activity.resultIntent);
    }
}
