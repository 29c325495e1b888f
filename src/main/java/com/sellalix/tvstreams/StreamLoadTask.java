/*
 * Loads stream items from the application database on a background thread and reports to a
 * StreamLoadListener: onStart first, then either the items or an error message, then onFinished.
 * Callers set groupName, sortColumn, listener, application and progressDialog before execute. With
 * no groupName it loads every stream sorted by name. A cancelled task calls only onFinished and
 * leaves the dialog alone.
 */
package com.sellalix.tvstreams;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import app.ui.StreamItem;

import java.util.List;

public final class StreamLoadTask extends AsyncTask<Context, Integer, List<StreamItem>>
{
    public ProgressDialog progressDialog = null;
    public final boolean exactMatch;
    public String groupName = null;
    public String sortColumn = null;
    public StreamLoadListener listener;
    public Application application = null;

    public StreamLoadTask(boolean exactMatch)
    {
        this.exactMatch = exactMatch;
    }

    @Override
    public final void onPreExecute() {
        if (listener != null)
            listener.onStart();
    }

    @Override
    public final List<StreamItem> doInBackground(Context... context)
    {
        List<StreamItem> channels = null;

        // With a group, the caller's sortColumn and exactMatch apply. Without one, the query is
        // fixed to "ALL", sorted by stream_name with exact matching off.
        if (groupName != null)
        {
            channels = TVStreamsApplication.instance.getDatabase().getStreams(groupName, sortColumn, exactMatch, true);
        }
        else
        {
            channels = TVStreamsApplication.instance.getDatabase().getStreams("ALL", "stream_name", false, false);
        }

        if (application != null && channels != null)
        {
            for (StreamItem channel : channels)
            {
                // The result of the label check is not used.
                TextUtils.isEmpty(channel.getChannelLabel());
            }
        }
        return channels;
    }

    @Override
    public final void onPostExecute(List<StreamItem> channels)
    {
        // null means the query failed and an empty list means no rows, and each case has its own
        // message. onFinished follows in every case, while onComplete is never called here.
        if (listener != null)
        {
            if (channels == null)
            {
                listener.showError("Database Error!");
            }
            else
            {
                if (channels.size() > 0)
                {
                    listener.onStreamsLoaded(channels);
                }
                else
                    listener.showError("No streams in database");
            }

            listener.onFinished();
        }

        // The dialog is dismissed after the listener calls, even when no listener is set, and only
        // if it is still showing.
        if (progressDialog != null && progressDialog.isShowing())
        {
            progressDialog.dismiss();
        }

    }

    @Override
    public final void onCancelled()
    {
        if (this.listener != null)
        {
            this.listener.onFinished();
        }
    }

    public interface StreamLoadListener
    {
        void showError(String message);
        void onFinished();
        void onStreamsLoaded(List<StreamItem> list);
        void onStart();
        void onComplete();
    }
}
