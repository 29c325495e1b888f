/*
 * Clears the cached channel logos by deleting every regular file directly inside the app's
 * images/logos folder. If at least one file was deleted, it resets channel_logo_update_timestamp
 * to 0 for all channel rows and reloads the list. Either way, it sets result 304 with a flag
 * asking the caller to update streams.
 */
package app.ui;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.sellalix.tvstreams.ChannelsEditActivity;

import java.io.File;


public final class LogoCacheClearListener implements DialogInterface.OnClickListener {
    public final ChannelsEditActivity activity;

    public LogoCacheClearListener(ChannelsEditActivity channelsEditActivity) {
        this.activity = channelsEditActivity;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        File[] files;
        ChannelsEditActivity channelsEditActivity = this.activity;
        boolean deleted = false;
        int defaultIndex = ChannelsEditActivity.DEFAULT_INDEX;
        File file = new File(channelsEditActivity.getFilesDir().getAbsolutePath() + "/images/logos/");
        if (file.exists() && file.isDirectory() && (files = file.listFiles()) != null) {
            deleted = false;
            // Subfolders are skipped, not recursed into. deleted becomes true once any delete
            // succeeds and stays true after later failures.
            for (File logoFile : files) {
                if (!logoFile.isDirectory()) {
                    boolean delete = logoFile.delete();
                    if (delete || deleted) {
                        deleted = true;
                    }
                }
            }
        }
        if (deleted) {
            DatabaseHelper databaseHelper = channelsEditActivity.databaseHelper;
            // The update runs inside the helper's monitor, and the database is released only if
            // getWritableDb returned one.
            synchronized (databaseHelper) {
                SQLiteDatabase openWritable = databaseHelper.getWritableDb();
                if (openWritable != null) {
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("channel_logo_update_timestamp", 0);
                    // A null where clause and null arguments update every row of channels.
                    openWritable.update("channels", contentValues, null, null);
                    databaseHelper.releaseDatabase();
                }
            }
            channelsEditActivity.loadChannels();
        }
        // The streams flag and result are set even when no file was deleted.
        channelsEditActivity.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
        channelsEditActivity.setResult(304, channelsEditActivity.resultIntent);
    }
}
