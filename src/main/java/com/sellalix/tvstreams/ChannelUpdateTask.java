/*
 * Scans a list of stream items on a background thread, brings in their saved references, channel
 * logos, program guide data and codec logos, and collects four work queues: channels needing a
 * guide fetch, channels needing a logo download, streams whose reference is stale, and streams due
 * for a status probe. The constructor captures all preference values and the current network type
 * once, so a task always works with the settings in force when it was created. The queue methods
 * are called only from doInBackground. onPostExecute then hands the queues to the owning activity
 * and rebinds the visible rows.
 */
package com.sellalix.tvstreams;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;

import app.ui.DatabaseHelper;
import app.ui.MediaMetadata;
import app.ui.SourceState;
import app.ui.StreamItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import app.ui.AnalyticsLogger;

public final class ChannelUpdateTask extends AsyncTask<String, StreamItem,
        Boolean> {
    /**
     * Carries no methods; onPostExecute and onProgressUpdate cast any listener to
     * MainActivity.UpdateCallback to reach the activity, so a listener of another type throws
     * ClassCastException.
     */
    public interface ChannelUpdateListener { }

    public final Application app;
    public final SharedPreferences prefs;
    public final int maxPrograms;
    public final boolean epgOnMobile;
    public final boolean autoEpg;
    public final boolean useReferences;
    public final boolean autoUpdateReferences;
    /**
     * Days from the preference multiplied by 86,400,000; "7" gives 604,800,000 ms, and -1 if the
     * value fails to parse, which turns off every check that requires a positive interval.
     */
    public final long referencesIntervalMs;
    public final boolean autoUpdateStatus;
    public final long statusIntervalMs;
    /**
     * Channels whose guide data should be fetched, each added at most once by queueEpgUpdate when
     * it has a program list.
     */
    public final ArrayList channelEpgQueue =
            new ArrayList<Channel>();
    public final ArrayList logoQueue
            = new ArrayList<Channel>();
    /**
     * Streams chosen by queueStatusCheck for a status probe; onPostExecute passes this list to
     * probeNextStream.
     */
    public final ArrayList skipped
            = new ArrayList<StreamItem>();
    public final ArrayList staleQueue
            = new ArrayList<StreamItem>();
    public final ArrayList channels
            = new ArrayList<StreamItem>();

    /**
     * ConnectivityManager network type of the active connected network, or -1 when nothing is
     * connected.
     */
    public final int networkType;
    /**
     * True from onPreExecute until the task finishes or is cancelled.
     */
    public boolean running = false;
    public volatile boolean forceRefresh = false;
    public ChannelUpdateListener listener;

    public ChannelUpdateTask(MainActivity activity, ArrayList channels) {
        this.app = activity.getApplication();
        this.channels.addAll(channels);
        prefs = activity.getSharedPreferences(
                        "com.sellalix.tvstreams.user",
                        Context.MODE_PRIVATE);
        activity.getSharedPreferences("com.sellalix.tvstreams.app",
                        Context.MODE_PRIVATE);

        this.maxPrograms = AppUtils.getMaxPrograms(prefs);
        epgOnMobile = prefs.getBoolean("prefAutoEpgMobile",
                app.getResources().getBoolean(R.bool.prefAutoEpgMobile_default));
        autoEpg = prefs.getBoolean("prefAutoEpg", app.getResources().getBoolean(R.bool
                .prefAutoEpg_default));
        useReferences = prefs.getBoolean("prefUseReferences", app.getResources().getBoolean(R.bool
                .pref_defaults_use_references));
        autoUpdateReferences = prefs.getBoolean("prefAutoUpdateReferences",
                app.getResources().getBoolean(R.bool.pref_defaults_auto_update_references));
        autoUpdateStatus = prefs.getBoolean("prefAutoUpdateStatus", app.getResources()
                .getBoolean(R.bool.prefAutoUpdateStatus_default));
        long time = -1;
        try {
            // A parse failure is caught and logged, leaving time at -1.
            time = Integer.parseInt(prefs.getString(
                            "prefAutoUpdateStatusInterval",app.getResources()
                            .getString(R.string.prefAutoUpdateStatusInterval_default)))
                    * 24 * 60 * 60 * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        statusIntervalMs = time;
        time = -1;
        try {
            time = Integer.parseInt(prefs.getString(
                            "prefAutoUpdateReferencesInterval",app.getResources()
                            .getString(R.string.prefAutoUpdateReferencesInterval_default)))
                    * 24 * 60 * 60 * 1000L;
        } catch (Exception e) {
            e.printStackTrace();
        }
        referencesIntervalMs = time;
        ConnectivityManager connManager = (ConnectivityManager)
                app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = (connManager != null) ?
                connManager.getActiveNetworkInfo() : null;
        networkType = ((networkInfo != null) && networkInfo.isConnected()) ?
                networkInfo.getType() :-1;
    }

    /**
     * Adds the channel to channelEpgQueue unless it was fetched within the last 12 hours
     * (43,200,000 ms) or checked within the last 10 minutes (600,000 ms). A channel fetched 5
     * hours ago is skipped; a never-fetched channel has -1, so the difference is large and it
     * passes. These checks and the id check only run when the channel already has a program list;
     * a channel with null programs is added without them.
     */
    public final void queueEpgUpdate(final Channel channel) {

        // queue the channel for epg update
        boolean cancelTest = (System.currentTimeMillis() - channel.lastEpgFetchTime)
                < 12 * 60 * 60 * 1000L || System.currentTimeMillis()
                - channel.lastEpgCheck < 10 * 60 * 1000L;
        List programs = channel.programs;
        if(programs != null) {
            // Also skipped when the list already holds maxPrograms entries, guide auto-update is
            // off for the channel or globally, the network is mobile and mobile fetching is
            // disabled, or there is no connection.
            if(programs.size() >= maxPrograms || cancelTest || !channel.epgAuto ||
                    !autoEpg || (!epgOnMobile && networkType == ConnectivityManager
                    .TYPE_MOBILE) || networkType < 0 || channelEpgQueue.contains(channel))
                return;

            // skip channels already queued under the same id
            for(Iterator it = channelEpgQueue.iterator();
                it.hasNext();) {
                Channel channelValue = (Channel) it.next();
                if(channelValue.channelId == channel.channelId)
                    return;
            }
        }
        channelEpgQueue.add(channel);
    }

    /**
     * Queues a logo download only for a channel with no scheduled nextUpdate, a non-empty logo
     * file name, and no queued channel sharing that file name. Two channels using the same file
     * therefore trigger a single download.
     */
    public final void queueLogoDownload(final Channel channel) {
        boolean cancelTest = (channel.nextUpdate > 0 || logoQueue.contains(channel));
        if(!cancelTest) {
            String logoFile = channel.logoFile;
            cancelTest = TextUtils.isEmpty(logoFile);
            if(!cancelTest) {

                // skip channels already queued with the same logo file
                boolean contains = false;
                for (Iterator it = logoQueue.iterator();
                     it.hasNext(); ) {
                    Channel channelValue = (Channel) it.next();
                    if (logoFile.equals(channelValue.logoFile)) {
                        contains = true;
                        break;
                    }
                }
                cancelTest = contains;
            }
        }
        if(!cancelTest)
            logoQueue.add(channel);
    }

    /**
     * Skips streams whose reference was attempted within the last 2 hours (7,200,000 ms) or that
     * are already queued as stale. A reference older than referencesIntervalMs goes to staleQueue;
     * a missing reference counts as last updated at time 0. Otherwise the newest of the tested
     * time, metadata time and stored reference metadata time is used. When auto status is on and
     * both that time and the reference update are older than statusIntervalMs, the stream goes to
     * the probe list.
     */
    public final void queueStatusCheck(final StreamItem stream) {
        long updateTime = stream.getReferenceAttemptTime();
        boolean cancelTest = (System.currentTimeMillis() - updateTime) < 2L * 60 * 60 * 1000;
        if(!cancelTest)
            cancelTest = staleQueue.contains(stream);
        if(!cancelTest) {
            updateTime = 0;
            SourceState reference = stream.getReference();
            if (reference != null)
                updateTime = reference.last_updated;
            long delta = System.currentTimeMillis() - updateTime;
            if (referencesIntervalMs > 0 && delta > referencesIntervalMs)
                staleQueue.add(stream);
            else {
                long time = stream.getTestedTime();
                MediaMetadata metadata = stream.getMetadata();
                if (metadata != null) {
                    if (metadata.getTime() > time)
                        time = metadata.getTime();
                }
                if (reference != null) {
                    MediaMetadata sourceInfo = reference.store;
                    if (sourceInfo != null) {
                        if (sourceInfo.getTime() > time)
                            time = sourceInfo.getTime();
                    }
                }
                if (time != 0) {
                    delta = System.currentTimeMillis() - time;
                    if (autoUpdateStatus && statusIntervalMs > 0 && delta >
                            statusIntervalMs && System.currentTimeMillis() -
                            updateTime > statusIntervalMs)
                        skipped.add(stream);
                }
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... param) {
        if (this.app == null)
            return false;

        boolean ok = false;
        try {
            DatabaseHelper db = TVStreamsApplication.instance.getDatabase();
            for (final Iterator it =
                 channels.iterator();
                 it.hasNext(); ) {

                StreamItem stream = (StreamItem)it.next();
                // Cancellation is checked before each stream and again after the status check, so
                // a cancel takes effect between database calls.
                if (isCancelled())
                    break;

                // Reference work only runs when references are used and auto-updated, and at least
                // one of the reference or status intervals is enabled.
                if(useReferences && autoUpdateReferences && (referencesIntervalMs > 0 ||
                        (autoUpdateStatus && statusIntervalMs > 0))) {
                    // The database lookup is keyed by the hash code of the stream URL and happens
                    // only once per stream, guarded by the checked flag passed as true.
                    if (stream.getReference() == null && !stream.isDbChannelChecked()) {
                        stream.setReference(db.getReference(stream.getUrl().hashCode()),
                                true);
                        ok = true;
                    }
                    queueStatusCheck(stream);
                    if (isCancelled())
                        break;
                }

                // look up the stream channel instance if not available
                long channelId = stream.getChannelId();
                // Falls back to the reference's source id when the stream carries no channel id of
                // its own.
                if (channelId <= 0 && stream.getReference() != null)
                    channelId = stream.getReference().source_id;
                if (channelId > 0) {
                    if (stream.getActiveChannel() == null) {
                        Channel channel = AppUtils.findChannel(channelId, channels);
                        if (channel != null) {
                            ok = true;
                            if(channel.logo == null)
                                channel.loadLogo();
                        }
                    }
                }

                // refresh epg program and logo if they are stale
                Channel channel = stream.getActiveChannel();
                if (channel != null) {
                    boolean epgOk = false;
                    if (!TextUtils.isEmpty(channel.epgModule)) {

                        // Guide data is reloaded when the channel has no programs, fewer than 3,
                        // or its second program has already started, meaning the first entry is
                        // out of date.
                        boolean update = (channel.programs == null) ||
                                (channel.programs.size() < 3 ||
                                        channel.programs.get(1).startTime < System.currentTimeMillis());
                        if (update) {
                            epgOk = db.loadChannelEpg(stream.getActiveChannel
                                    (), maxPrograms);
                            ok = ok || (epgOk);
                            queueEpgUpdate(channel);
                        }
                    }
                    // With forceRefresh set, the progress bar value is recomputed even when no new
                    // guide data was loaded.
                    if (!epgOk && forceRefresh) {
                        channel.updateProgress();
                        ok = true;
                    }
                    if (channel.logo == null)
                        channel.loadLogo();
                    // A download is queued only if loading from disk gave nothing and the logo was
                    // not already marked as loaded.
                    if ((channel.logo == null) && !TextUtils.isEmpty(channel.logoFile)
                            &&!Boolean.TRUE.equals(channel.logoLoaded)) {
                        queueLogoDownload(channel);
                    }
                }

                // load video codec logo
                MediaMetadata metadata = stream.getMetadata();
                if (metadata != null) {
                    String codec = metadata.getVideoCodec();
                    // A codec logo is loaded at most once, while the metadata has neither a logo
                    // nor the loaded flag.
                    if (codec != null && !TextUtils.isEmpty(codec)) {
                        if (metadata.getLogo() == null &&
                                !metadata.isLogoLoaded()) {
                            metadata.loadLogo();
                            ok = true;
                        }
                    }
                }
            }
        } catch(Exception e) {
            AnalyticsLogger.logError(e, e, "AppError", "d1");
        }
        return ok;
    }

    @Override
    protected void onPostExecute(final Boolean ok) {
        ChannelUpdateListener listener = this.listener;
        if (listener != null) {
            MainActivity activity = ((MainActivity.UpdateCallback) listener).activity;
            // Work is skipped if the activity is finishing or the application's main stage is 0.
            // The queues are read through activity.updateTask, so this task must be the activity's
            // current update task.
            if (!activity.isFinishing() && TVStreamsApplication.instance.mainStage != 0) {
                if (AppUtils.isNetworkAvailable(activity.getApplication())) {
                    // Each queue is handed over only when the activity is not busy with that kind
                    // of work; logo downloads start whenever a network is available.
                    if (!activity.epgBusy) {
                        activity.epgQueue = activity.updateTask.channelEpgQueue;
                        activity.updateNextEpg(null);
                    }
                    if (!activity.referencesBusy)
                        activity.probeNextStream(activity.updateTask.skipped);
                    if (!activity.reloadStreams) {
                        activity.referenceQueue = activity.updateTask.staleQueue;
                        MainActivity.scheduleReferenceUpdate(activity);
                    }
                    activity.logoQueue = activity.updateTask.logoQueue;
                    activity.updateNextLogo(null);
                }

                // rebind the channel info of the visible stream rows
                ChannelListAdapter streamList = activity.adapter;
                if (streamList.listView != null) {
                    // Only rows currently attached to the list view are rebound, each using the
                    // holder stored under a second tag key on the row.
                    for (int i = 0; i < streamList.listView.getChildCount(); i++) {
                        View childAt = streamList.listView.getChildAt(i);
                        if (childAt != null && childAt.getTag() instanceof StreamItem) {
                            ChannelListAdapter.ChannelViewHolder holder =
                                    (ChannelListAdapter.ChannelViewHolder) childAt.getTag(2131362681);
                            StreamItem stream = (StreamItem) childAt.getTag();
                            if (stream != null) {
                                Channel channel = stream.getActiveChannel();
                                if (holder != null && channel != null)
                                    ChannelListAdapter.bindChannel(holder, streamList.itemListener, channel);
                            }
                        }
                    }
                }
            }
        }
        running = false;
    }

    @Override
    protected void onProgressUpdate(final StreamItem... result) {
        // Only a single non-null stream per update is handled.
        if(result != null && result.length == 1) {
            StreamItem stream = result[0];
            if (stream != null) {
                ChannelUpdateListener listener = this.listener;
                if (listener != null) {
                    MainActivity activity = ((MainActivity.UpdateCallback) listener).activity;
                    if (!activity.isFinishing() && TVStreamsApplication.instance.mainStage != 0)
                        activity.adapter.refreshStreamViews(stream);
                }
            }
        }
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        running = false;
    }

    @Override
    protected void onPreExecute() {
        running = true;
    }
}
