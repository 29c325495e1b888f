/*
 * Handles a dialog button: drops all EPG tables, calls resetChannelEpgTimes, reloads the channel
 * list, then sets result code 304 with an update-streams flag for the caller.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.ChannelsEditActivity;

public final class SaveClickListener implements DialogInterface.OnClickListener {
    public final ChannelsEditActivity activity;

    public SaveClickListener(ChannelsEditActivity activity) { this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        DatabaseHelper databaseHelper = this.activity.databaseHelper;
        databaseHelper.dropAllEpgTables();

        DatabaseHelper database = this.activity.databaseHelper;
        database.resetChannelEpgTimes();

        this.activity.loadChannels();
        this.activity.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        this.activity.setResult(304, this.activity.resultIntent);
    }
}
