/*
 * Imports channels, streams and lists into the app database on a background thread and shows a
 * horizontal progress dialog. Callers set the channels, streams and lists fields and useIdLimit,
 * call show to build the dialog, and then execute the task. Every item advances one shared
 * counter, and a phase token picks the dialog message. After the channels, the distinct country,
 * language and EPG language values are rebuilt into preferences. At the end the dialog closes and
 * the callback gets onSuccess or onError, then onFinished; a cancelled run only gets onFinished.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import app.ui.DatabaseHelper;
import app.ui.SourceState;
import app.ui.StreamItem;
import app.ui.StreamSource;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public final class ImportTask extends AsyncTask<Boolean, Object, String> {

    /**
     * These fields are volatile because the caller's thread sets them and the background thread
     * reads them; a null field skips its whole phase.
     */
    public volatile ArrayList<Channel> channels = null;
    public volatile ArrayList<StreamItem> streams = null;
    public volatile ArrayList<StreamSource> lists = null;
    /**
     * When true, channels with an id of 100000 or more are skipped, as well as those with a
     * non-positive id.
     */
    public volatile boolean useIdLimit = false;

    public interface ImportCallback {
        void onError(String message);
        void onSuccess();
        void onFinished();
    }

    public ProgressDialog progressDialog;
    public ImportCallback callback;

    public ImportTask() {
        progressDialog = null;
        callback = null;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public String doInBackground(Boolean... params) {
        final DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
        int count = 0;

        if (channels != null) {
            for (Channel item : channels) {
                if (isCancelled()) return null;
                // Skipped channels still advance the counter below, so progress still reaches the
                // dialog maximum; a failed insert, shown by row id -1, is only logged.
                if (item.channelId > 0 && (!useIdLimit || item.channelId < 100000L)) {
                    long rowId = db.insertChannel(item);
                    if (rowId == -1)
                        Log.e("i1", "Error importing channel: " + item.name + " at " + count);
                }
                publishProgress(++count, 1);
            }
            // Locking on the helper keeps this preference rebuild apart from any other block that
            // locks the same object.
            synchronized (db) {
                final SharedPreferences.Editor editor = TVStreamsApplication.instance.appPrefs.edit();
                final SQLiteDatabase sqLiteDatabase = db.getWritableDb();
                if (sqLiteDatabase != null) {
                    String columnName = "channel_country";
                    // The distinct query grouped by the column returns each stored country once.
                    // Empty strings are dropped and "Not Set" is always added, so a table with no
                    // countries still yields a one-element set.
                    Cursor cursor = sqLiteDatabase.query(true, "channels", new String[] { columnName },
                            columnName + " NOT NULL", null, columnName, null, null, null);
                    Set<String> items = new HashSet<>();
                    items.add("Not Set");
                    while (cursor.moveToNext()) {
                        String result = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                        if (TextUtils.isEmpty(result)) continue;
                        items.add(result);
                    }
                    editor.putStringSet("prefChannelAllCountry", items);
                    cursor.close();
                    columnName = "channel_language";
                    // The language and EPG language sets are built the same way, with
                    // channel_country NOT NULL as their where clause.
                    cursor = sqLiteDatabase.query(true, "channels", new String[] { columnName },
                            "channel_country NOT NULL", null, columnName, null, null, null);
                    items = new HashSet<>();
                    items.add("Not Set");
                    while (cursor.moveToNext()) {
                        String result = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                        if (TextUtils.isEmpty(result)) continue;
                        items.add(result);
                    }
                    editor.putStringSet("prefChannelAllLanguages", items);
                    cursor.close();
                    columnName = "epg_language";
                    cursor = sqLiteDatabase.query(true, "channels", new String[] { columnName },
                            "channel_country NOT NULL", null, columnName, null, null, null);
                    items = new HashSet<>();
                    items.add("Not Set");
                    while (cursor.moveToNext()) {
                        String result = cursor.getString(cursor.getColumnIndexOrThrow(columnName));
                        if (TextUtils.isEmpty(result)) continue;
                        items.add(result);
                    }
                    editor.putStringSet("prefChannelAllEpgLanguages", items);
                    cursor.close();
                    // apply saves all three sets together; releaseDatabase runs only when a
                    // writable database was obtained.
                    editor.apply();
                    db.releaseDatabase();
                }
            }
        }

        if (streams != null) {
            for (StreamItem item : streams) {
                if (isCancelled()) return null;
                // A stream without a channel looks up a stored reference keyed by the hashCode of
                // its URL. If one exists, its source_id becomes the stream's channel id, so the
                // step below can load that channel. A stream that already has a channel records
                // its reference instead.
                if (item.getChannelId() <= 0) { // NO CHANNEL ASSIGNED
                    SourceState hls = db.getReference(item.getUrl().hashCode());
                    item.setReference(hls, true);
                    if (hls != null)
                        item.setChannelId(hls.source_id);
                } else db.recordStreamReference(item);
                // The id returned by saveStream is stored back on the item.
                item.setStreamId(db.saveStream(item));
                // Only a positive, unverified channel id triggers a database lookup of the
                // channel.
                if (item.getChannelId() > 0 && !item.isChannelVerified()) {
                    Channel c = db.getChannel(item.getChannelId());
                    item.setChannel(c, true);
                }
                publishProgress(++count, 2);
            }
        }

        if (lists != null) {
            for (StreamSource item : lists) {
                if (isCancelled()) return null;
                // A list with a non-positive duration gets a row id from findOrCreateListId by uri
                // and name, kept in the duration field before saving.
                if (item.getDuration() <= 0) {
                    long rowId = db.findOrCreateListId(item.getUri(), item.getName());
                    item.setDuration(rowId);
                }
                db.saveList(item);
                publishProgress(++count, 3);
            }
        }

        // Always returns null, which onPostExecute treats as success; a cancelled run goes to
        // onCancelled instead of onPostExecute.
        return null;
    }

    @Override @SuppressWarnings("unchecked")
    public void onProgressUpdate(Object... values) {
        // values[0] is the running count across all phases and values[1] is the phase token.
        // Without a dialog, updates are dropped, and an unknown token keeps the current message.
        // Example: 3 channels followed by 2 streams shows progress 4 with the STREAMS message on
        // the fourth item, out of a maximum of 5.
        if (progressDialog != null) {
            try {
                progressDialog.setProgress((Integer) values[0]);
                final int token = (Integer) values[1];
                switch (token) {
                    case 1:
                        progressDialog.setMessage("Importing XML ... CHANNELS");
                        break;

                    case 2:
                        progressDialog.setMessage("Importing XML ... STREAMS");
                        break;

                    case 3:
                        progressDialog.setMessage("Importing XML ... LISTS");
                        break;

                    case 4:
                        progressDialog.setMessage("Importing XML ... EPG MODULES");
                        break;

                    case 5:
                        progressDialog.setMessage("Importing XML ... STREAMS ARCHIVE");
                        break;

                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPostExecute(String result) {
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The error branch runs only for a non-null result, and onFinished follows either outcome.
        if (callback != null) {
            if (result == null)
                callback.onSuccess();
            else callback.onError(result);
            callback.onFinished();
        }
    }

    @Override
    public void onCancelled() {
        // Cancellation reports onFinished only, never onSuccess or onError.
        if (callback != null)
            callback.onFinished();
        if (progressDialog != null) {
            try {
                progressDialog.cancel();
                progressDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Must run after the data fields are set, because the maximum is fixed here. For example, 10
     * channels, 5 streams and no lists give a maximum of 15. The user cannot cancel the dialog.
     */
    public void show(Activity activity) {
        int size = 0;
        if (channels != null)
            size += channels.size();
        if (streams != null)
            size += streams.size();
        if (lists != null)
            size += lists.size();

        progressDialog = new ProgressDialog(activity, 2131951822);
        progressDialog.setMessage("Importing XML ...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setMax(size);
        progressDialog.show();
    }
}
