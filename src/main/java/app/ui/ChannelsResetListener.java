/*
 * Dialog button handler that resets the channel list. It deletes channels with the argument 1,
 * removes the stored channels database version preference, reloads the list, and sets result code
 * 304 with a flag asking the caller to update categories.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ChannelsResetListener implements DialogInterface.OnClickListener {
    public final ChannelsEditActivity activity;

    public ChannelsResetListener(ChannelsEditActivity channelsEditActivity) {
        this.activity = channelsEditActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        ChannelsEditActivity channelsEditActivity = this.activity;
        int defaultIndex = ChannelsEditActivity.DEFAULT_INDEX;
        DatabaseHelper databaseHelper = channelsEditActivity.databaseHelper;
        databaseHelper.deleteChannels(1);
        TVStreamsApplication.instance.appPrefs.edit().remove("prefDatabaseChannelsVersion").apply();
        channelsEditActivity.loadChannels();
        channelsEditActivity.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
        // setResult only records the result; the caller receives it when the activity finishes.
        channelsEditActivity.setResult(304, channelsEditActivity.resultIntent);
    }
}
