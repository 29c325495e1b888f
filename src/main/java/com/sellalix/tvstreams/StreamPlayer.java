/*
 * Tests whether a stream's URL yields tracks, using a headless ExoPlayer with audio and video
 * disabled. start posts a timeout on the main looper, skips acestream and html hosts and offline
 * networks, then prepares the URL. PlayerEventListener decides the outcome from tracks or errors
 * and calls release. release tears down the player and, when the stream changed, stamps the tested
 * time, reports the result and posts follow-up work to the worker thread. playbackListener gets
 * onStart and then onFinished, unless that work was posted.
 */
package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.ui.DeferredTask3;
import app.ui.StreamItem;
import app.ui.TimedFlag;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import tasks.DispatchRunnable;

public final class StreamPlayer {
    /**
     * Delay in milliseconds before the timeout task runs on the main looper (10000 here).
     */
    public final int timeoutMs;
    public final boolean postOnRelease;
    public final boolean shouldReport;
    @NonNull
    public final Handler mainHandler;
    @Nullable
    public final HandlerThread workerThread;
    @Nullable
    public final Handler workerHandler;
    @Nullable
    public final PlayerEventListener eventListener;
    @NonNull
    public final StreamItem stream;
    @Nullable
    public TimedFlag playbackResult;
    @Nullable
    public ExoPlayer player;
    @Nullable
    public ProgressDialog progressDialog;
    @Nullable
    public PlaybackListener playbackListener;
    /**
     * Set by PlayerEventListener whenever it changes the stream. It gates the tested-time stamp,
     * the sync call and the posting of the worker task in release.
     */
    public boolean hasResult;
    public boolean isPrepared;
    public boolean isPlaying;

    public interface PlaybackListener {
		void onStart();
		void onFinished(boolean playbackCheckExecuted);
        void onResult(final TimedFlag playbackResult);
    }

    public StreamPlayer(@NonNull final Activity activity, @NonNull final StreamItem stream) {
        mainHandler = new Handler(Looper.getMainLooper());
        this.stream = stream;
        postOnRelease = true;
        shouldReport = true;
        timeoutMs = 10000;
        eventListener = new PlayerEventListener(this);
        workerThread = new HandlerThread("db-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        final DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(activity);
        // Live streams target 5000 ms behind the live edge.
        mediaSourceFactory.setLiveTargetOffsetMs(5000L);
        player = new ExoPlayer.Builder(activity).setMediaSourceFactory(mediaSourceFactory).build();
        // Only the tracks are tested: audio and video are not rendered.
        player.setTrackSelectionParameters(player.getTrackSelectionParameters().buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, true).setTrackTypeDisabled(C.TRACK_TYPE_VIDEO, true).build());
        // register the event listener with the player
        player.addListener(eventListener);
    }

    /**
     * The player is nulled after release, so a second call skips the teardown. The later steps
     * still run again.
     */
    public final void release() {
        if (player != null) {
            player.removeListener(eventListener);
            player.release();
            player = null;
        }
        if (hasResult) {
            stream.setTestedTime(System.currentTimeMillis());
        }
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        boolean released = false;
        // The sync call passes 5 when the result flag is set and 1 otherwise.
        if (hasResult && shouldReport) {
            if (playbackResult.checked != null) {
                AppUtils.syncStreamReference(null, playbackResult, null, playbackResult.isSet() ? 5 : 1, 1);
            }
        }
        // When a task is posted, onFinished is not called below.
        if (hasResult && postOnRelease) {
            workerHandler.post(new DeferredTask3(this, 1));
            released = true;
        }
        // quitSafely still runs messages already due, so the task posted just above runs before
        // the thread ends.
        if (workerThread != null) workerThread.quitSafely();
        if (!released && playbackListener != null) {
            playbackListener.onFinished(hasResult);
            playbackListener = null;
        }
    }

    public final void start() {
        if (player == null) return;
        // The timeout is posted before the early returns below, so it stays pending even when the
        // test is skipped.
        mainHandler.postDelayed(new DispatchRunnable(this, 2), timeoutMs);
        if (playbackListener != null) playbackListener.onStart();
        boolean isStopped = false;
        // The host is read under the stream's lock, which guards it against concurrent changes to
        // the stream.
        synchronized (stream) {
            final String host = stream.resolveHost();
            isStopped = "acestream".equals(host) || "html".equals(host);
        }
        // acestream and html streams are not checked by the player
        if (isStopped) {
            if (playbackListener != null) playbackListener.onFinished(false);
            return;
        }
        if (!AppUtils.isNetworkAvailable(TVStreamsApplication.instance)) {
            if (playbackListener != null) playbackListener.onFinished(false);
            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network is offline");
            return;
        }
        // The result is keyed by the URL's hash code, so equal URLs share a key.
        playbackResult = new TimedFlag(stream.getUrl().hashCode());
        try {
            MediaItem mediaItem = new MediaItem.Builder().setUri(Uri.parse(stream.getUrl()))
                    .setLiveConfiguration(new MediaItem.LiveConfiguration.Builder().setMaxPlaybackSpeed(1.02F).build())
                    .build();
            player.setMediaItem(mediaItem);
            player.prepare();
            player.play();
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }
}
