package com.sellalix.tvstreams;

import android.app.Activity;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.StreamItem;
import app.ui.TimedFlag;

import tasks.DispatchRunnable;

/**
 * Test-plays one stream on a player object and records whether it played, its metadata and the
 * test time. Each instance owns a worker thread and one player. Call start() once; release() may
 * be called more than once.
 */
public final class StreamPlayer {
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
    public e2.i0_2 player;
    @Nullable
    public ProgressDialog progressDialog;
    @Nullable
    public PlaybackListener playbackListener;
    public boolean hasResult;
    public boolean isPrepared;
    public boolean isPlaying;

    public interface PlaybackListener {
		void onStart();
		void onFinished(boolean playbackCheckExecuted);
        void onResult(final TimedFlag playbackResult);
    }

    public StreamPlayer(@NonNull final Activity activity, @NonNull final StreamItem stream) {
        // Posts to the main looper, so the playback timeout runs on the UI thread.
        mainHandler = new Handler(Looper.getMainLooper());
        this.stream = stream;
        postOnRelease = true;
        shouldReport = true;
        // Time allowed, in milliseconds, before the delayed timeout runnable posted by start()
        // fires.
        timeoutMs = 10000;
        eventListener = new PlayerEventListener(this);
        workerThread = new HandlerThread("db-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        final e2.x_2 customBuilder = new e2.x_2(activity);
        final g3.m_2 trackSelector = new g3.m_2(activity);
        trackSelector.d = 5000L;
        d4.a_2.e(!customBuilder.r);
        customBuilder.d = new e2.q_2(trackSelector);
        d4.a_2.e(!customBuilder.r);
        customBuilder.r = true;
        player = new e2.i0_2(customBuilder);
        player.P();
        player.J(player.h.a().a().f(1).f(2).a());
        // register the event listener with the player
        final d4.o_2 listeners = player.l;
        synchronized (listeners.g) {
            if (!listeners.h) {
                listeners.d.add(new d4.o_2.c_2<>(eventListener));
            }
        }
    }

    /**
     * Detaches and frees the player first and clears the field. A second call therefore skips this
     * block, and start() returns at once.
     */
    public final void release() {
        if (player != null) {
            player.G(eventListener);
            player.F();
            player = null;
        }
        if (hasResult) {
            stream.setTestedTime(System.currentTimeMillis());
        }
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        // Only one path notifies playbackListener.onFinished. When the result is posted to the
        // worker, released stays true and it is not called here.
        boolean released = false;
        if (hasResult && shouldReport) {
            if (playbackResult.checked != null) {
                AppUtils.notifyResult(null, playbackResult, null, playbackResult.isSet() ? 5 : 1, 1);
            }
        }
        // The post is queued before quitSafely, which still runs messages already queued, so the
        // posted result is not dropped.
        if (hasResult && postOnRelease) {
            workerHandler.post(new androidx.activity.b_2(this, 3));
            released = true;
        }
        if (workerThread != null) workerThread.quitSafely();
        if (!released && playbackListener != null) {
            playbackListener.onFinished(hasResult);
            playbackListener = null;
        }
    }

    public final void start() {
        if (player == null) return;
        // Scheduled before the early returns below, so it fires after 10 s even when no playback
        // is attempted.
        mainHandler.postDelayed(new DispatchRunnable(this, 2), timeoutMs);
        if (playbackListener != null) playbackListener.onStart();
        boolean isStopped = false;
        synchronized (stream) {
            final String host = stream.resolveHost();
            isStopped = "acestream".equals(host) || "html".equals(host);
        }
        // acestream and html streams are not checked by the player
        if (isStopped) {
            if (playbackListener != null) playbackListener.onFinished(false);
            return;
        }
        if (!AppUtils.isNetworkAvailable()) {
            if (playbackListener != null) playbackListener.onFinished(false);
            AppUtils.showMessage(0, "Network is offline");
            return;
        }
        // The result is keyed by the hash of the URL that is being tested.
        playbackResult = new TimedFlag(stream.getUrl().hashCode());
        try {
            e2.b1_2.a_2 builder = new e2.b1_2.a_2();
            builder.b = Uri.parse(stream.getUrl());
            e2.b1_2.e_2 mediaConfig = new e2.b1_2.e_2(-9223372036854775807L,
                    -9223372036854775807L,
                    -9223372036854775807L,
                    -3.4028235E38F,
                    1.02F);
            e2.b1_2.e_2.a_2 mediaConfigBuilder = new e2.b1_2.e_2.a_2(mediaConfig);
            builder.k = mediaConfigBuilder;
            e2.b1_2 mediaItem = builder.a();
            player.t(mediaItem);
            player.E();
            player.P();
            final int playerState = player.i();
            final int playWhenReady = player.y.e(playerState, true);
            player.M(playWhenReady, playWhenReady == 1 ? 1 : 2, true);
        } catch (Exception e) {
            e.printStackTrace();
            release();
        }
    }
}
