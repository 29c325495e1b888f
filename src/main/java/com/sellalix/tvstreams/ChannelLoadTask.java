/*
 * Loads the channel list in the background and reports it through LoadCallback. With fromDatabase
 * true it reads enabled channels straight from the channels table, one row per name, and builds
 * Channel objects with their categories and logo fields. Otherwise it asks the helper's
 * getFilteredChannels, using sortOrder. The callback gets onStart before loading, then
 * onChannelsLoaded or onError followed by onFinished, or only onFinished if the task is cancelled.
 * An optional dialog from showProgress is dismissed when a result arrives.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ui.DatabaseHelper;
import app.ui.TaskCancelListener2;

import java.util.ArrayList;
import java.util.List;

public final class ChannelLoadTask extends AsyncTask {
    public ProgressDialog progressDialog = null;
    public LoadCallback callback;
    public final boolean fromDatabase;
    /**
     * Used only on the getFilteredChannels path, so it must be set before the task runs.
     */
    public int sortOrder = 0;


    @Override
    public final Object doInBackground(Object[] params) {
        List channels;
        if(fromDatabase) {
            channels = new ArrayList();
            DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
            // Locking the helper serializes this read with other code that locks it;
            // releaseDatabase is paired with getWritableDb.
            synchronized (databaseHelper) {
                SQLiteDatabase sqLiteDatabase = databaseHelper.getWritableDb();
                if(sqLiteDatabase != null) {
                    // GROUP BY channel_name yields one row per distinct name among the enabled
                    // channels.
                    String queryString = "SELECT c.channel_name, c.channel_category, c.channel_logo_file, c.channel_logo_url, c.channel_big_logo_url, c.channel_enabled " +
                            "FROM channels AS c WHERE c.channel_enabled=1 GROUP BY c.channel_name";
                    if(!TextUtils.isEmpty("ALL")) {
                    }
                    Cursor cursor = sqLiteDatabase.rawQuery(queryString, null);
                    while (cursor.moveToNext()) {
                        String channelName = cursor.getString(cursor.getColumnIndexOrThrow("channel_name"));
                        // Rows with an empty or null name are skipped.
                        if(!TextUtils.isEmpty(channelName)) {
                            Channel channel = new Channel(channelName);
                            channel.setCategories(cursor.getString(cursor.getColumnIndexOrThrow("channel_category")));
                            channel.setLogoFile(Channel.LogoNames.logoFileName(cursor.getString(cursor.getColumnIndexOrThrow("channel_logo_file"))));
                            channel.setLogoUrl(cursor.getString(cursor.getColumnIndexOrThrow("channel_logo_url")));
                            channel.setLogoUrlLarge(cursor.getString(cursor.getColumnIndexOrThrow("channel_big_logo_url")));
                            channels.add(channel);
                        }
                    }
                    cursor.close();
                    databaseHelper.releaseDatabase();
                }
            }
        } else {
            // fromDatabase is always false in this branch, so the helper receives false.
            channels = TVStreamsApplication.instance.getDatabase().getFilteredChannels(sortOrder, "formatted_name", fromDatabase);
        }
        return channels;
    }

    @Override
    public final void onPostExecute(Object result) {
        List channels = (List) result;
        if(this.callback!=null) {
            // A null list is reported as a database error. An empty list gets a different message;
            // on the direct database path, a missing handle yields an empty list and so this
            // message.
            if(channels == null) {
                this.callback.onError("Database Error!");
            } else if (channels.size() <= 0) {
                callback.onError("No channels defined\nPlease update database");
            } else {
                callback.onChannelsLoaded(channels);
            }
            // onFinished follows both success and error, so callers can end their busy state in
            // one place.
            callback.onFinished();
        }
        if (progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public final void onPreExecute() {
        if(callback!=null) {
            callback.onStart();
        }
    }

    public ChannelLoadTask(boolean fromDatabase) {
        super();
        this.fromDatabase = fromDatabase;
    }

    /**
     * The dialog can be cancelled with back but not by touching outside it. Its cancel listener is
     * given this task.
     */
    public final void showProgress(Activity activity) {
        progressDialog = new ProgressDialog(activity, R.style.ProgressTheme);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Loading. Please wait...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(new TaskCancelListener2(this));
        progressDialog.show();
    }

    @Override
    public final void onCancelled() {
        if(callback!=null) {
            callback.onFinished();
        }
    }

    public interface LoadCallback {
        void onStart();
        void onDismissed();
        void onChannelsLoaded(List<Channel> list);
        void onError(String message);
        void onFinished();
    }
}
