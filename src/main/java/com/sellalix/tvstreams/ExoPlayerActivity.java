/*
 * Plays one live or on-demand stream URL with ExoPlayer, drawing video into a SurfaceView and
 * captions into a SubtitleView that both go into the container inherited from BaseActivity.
 * onCreate builds the player and views, startPlayback loads the current StreamItem's URL, and
 * onDestroy tears everything down through releasePlayer. PlayerEventListener feeds the rest back:
 * cues go to the subtitle view, track changes pick a caption track from the user's language
 * preferences and record the stream as working, and errors either rejoin the live edge, are
 * ignored, or mark the stream as failing and close the screen. A main-thread Handler runs
 * hideRunnable once playback has been stopped for a minute.
 */
package com.sellalix.tvstreams;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import app.ui.DispatchRunnable2;
import app.ui.ExoPlayerControls;
import app.ui.FormatChangeListener;
import app.ui.MediaMetadata;
import app.ui.StreamItem;

import com.google.android.exoplayer2.DefaultLivePlaybackSpeedControl;
import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.ui.CaptionStyleCompat;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.google.android.exoplayer2.video.VideoSize;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.UnmodifiableListIterator;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

/**
 * The container, bottomBar, streamItem, streamChanged, context and onStreamUpdated used here come
 * from BaseActivity; this class only adds the player, its two views and the listener around them.
 */
public final class ExoPlayerActivity extends BaseActivity {
    public static final int DEFAULT_INDEX = 0;
    public ExoPlayer player;
    public boolean tracksChanged = true;
    public SurfaceView surfaceView;
    public SubtitleView subtitleView;
    /**
     * Posted on the handler 60 seconds after playback stops and cancelled as soon as it resumes;
     * what it runs is up to DispatchRunnable2, this class only schedules it.
     */
    public final DispatchRunnable2 hideRunnable = new DispatchRunnable2(this, 0);
    /**
     * Bound to the main looper, so hideRunnable always runs on the UI thread whichever thread
     * posts it.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so releasePlayer can remove exactly the listener that initializePlayer
     * added.
     */
    public final PlayerEventListener playerListener = new PlayerEventListener();

    /**
     * Builds the player and views in a fixed order: the surface is added first and the subtitle
     * view after it, so captions are drawn on top of video, then bottomBar is raised above both.
     * The listener is attached last, once every view it touches exists. Requires container to be
     * non-null, since it is used without a check.
     */
    public final void initializePlayer() {
        DefaultMediaSourceFactory mediaSourceFactory = new DefaultMediaSourceFactory(this);
        // Live streams aim to play 10000 ms, i.e. 10 seconds, behind the live edge unless the
        // media item sets its own target; startPlayback leaves that target unset, so this value
        // applies.
        mediaSourceFactory.setLiveTargetOffsetMs(10000L);
        // The live speed control nudges playback speed inside the media item's min and max speeds
        // to keep the player near the target live offset set above.
        ExoPlayer exoPlayer = new ExoPlayer.Builder(this)
                .setLivePlaybackSpeedControl(new DefaultLivePlaybackSpeedControl.Builder().build())
                .setMediaSourceFactory(mediaSourceFactory)
                .build();
        this.player = exoPlayer;
        // Repeat the current item.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ONE);
        // player was assigned from build() just above, so this branch runs on every call.
        if (this.player != null) {
            SurfaceView surfaceView = new SurfaceView(this);
            this.surfaceView = surfaceView;
            surfaceView.setClickable(true);
            View view = this.surfaceView;
            Intrinsics.checkNotNull(view);
            // Touches on the video surface go to ExoPlayerControls, which receives this activity;
            // setClickable lets the surface take those touch events.
            view.setOnTouchListener(new ExoPlayerControls(this));
            this.container.addView(this.surfaceView);
            // Attach the surface view as the video output.
            this.player.setVideoSurfaceView(this.surfaceView);
        }
        // Width -1 is MATCH_PARENT and height -2 is WRAP_CONTENT, so captions span the full width
        // and take only the height their text needs.
        SubtitleView subtitleView = new SubtitleView(this, null);
        this.subtitleView = subtitleView;
        subtitleView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -2));
        View view2 = this.subtitleView;
        Intrinsics.checkNotNull(view2);
        // A 5 px bottom padding is the resting position, the same value
        // onControlsVisibilityChanged restores when the controls hide.
        view2.setPadding(0, 0, 0, 5);
        SubtitleView subtitleView2 = this.subtitleView;
        Intrinsics.checkNotNull(subtitleView2);
        // Arguments are foreground, background, window colour, edge type, edge colour and
        // typeface: opaque white text (-1), transparent background and window (0), edge type 1
        // (outline) in opaque black (-16777216), and the default typeface (null).
        subtitleView2.setStyle(new CaptionStyleCompat(-1, 0, 0, 1, -16777216, null));
        this.container.addView(this.subtitleView);
        View view3 = this.bottomBar;
        if (view3 != null) {
            // bottomBar was added before the surface and subtitle views and would otherwise sit
            // under them; raising it keeps the controls visible and touchable.
            view3.bringToFront();
        }
        ExoPlayer exoPlayer3 = this.player;
        Intrinsics.checkNotNull(exoPlayer3);
        exoPlayer3.setVideoFrameMetadataListener(new FormatChangeListener(this));
        // With REPEAT_MODE_ONE set earlier, not pausing at the end of an item lets the stream loop
        // straight back to its start.
        exoPlayer3.setPauseAtEndOfMediaItems(false);
        exoPlayer3.addListener(this.playerListener);
    }

    @Override
    public final void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public final void onControlsVisibilityChanged(boolean visible) {
        int i;
        if (!visible || this.bottomBar == null) {
            i = 5;
        } else {
            i = this.bottomBar.getHeight();
        }
        View view = this.subtitleView;
        if (view != null) {
            view.setPadding(0, 0, 0, i);
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializePlayer();
    }

    @Override
    public final void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public final void startPlayback() {
        super.startPlayback();
        if (this.streamItem == null || this.player == null) {
            return;
        }
        try {
            MediaItem.Builder builder = new MediaItem.Builder();
            StreamItem streamItem = this.streamItem;
            Intrinsics.checkNotNull(streamItem);
            builder.setUri(Uri.parse(streamItem.getUrl()));
            // The target, minimum and maximum live offsets stay unset. Playback speed may vary
            // between 0.96 and 1.04, up to 4% either way, to hold the live offset.
            builder.setLiveConfiguration(new MediaItem.LiveConfiguration.Builder()
                    .setMinPlaybackSpeed(0.96f).setMaxPlaybackSpeed(1.04f).build());
            MediaItem mediaItem = builder.build();
            ExoPlayer exoPlayer = this.player;
            Intrinsics.checkNotNull(exoPlayer);
            exoPlayer.setMediaItem(mediaItem);
            exoPlayer.prepare();
            // Start playing, subject to audio focus.
            exoPlayer.play();
        } catch (Exception e) {
            e.printStackTrace();
            ExoPlayerActivity.super.finish();
        }
    }

    /**
     * Only onCues(CueGroup), onIsPlayingChanged, onTracksChanged and onPlayerError act; every
     * other callback is empty or only checks that its parameters are non-null. Callbacks arrive on
     * the main thread, the thread the player was built on.
     */
    public final class PlayerEventListener implements Player.Listener {
        @Override
        public final void onIsLoadingChanged(boolean z) {
        }

        @Override
        public final void onDeviceVolumeChanged(int i, boolean z) {
        }

        @Override
        public final void onPlaybackStateChanged(int playbackState) {
        }

        @Override
        public final void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        }

        @Override
        public final void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata mediaMetadata) {
        }

        @Override
        public final void onMediaItemTransition(MediaItem mediaItem, int i) {
        }

        @Override
        public final void onPlayWhenReadyChanged(boolean z, int i) {
        }

        @Override
        public final void onRepeatModeChanged(int repeatMode) {
        }

        @Override
        public final void onCues(List list) {
        }

        @Override
        public final void onVideoSizeChanged(VideoSize videoSize) {
        }

        @Override
        public final void onPlayerStateChanged(boolean z, int i) {
        }

        @Override
        public final void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
            Intrinsics.checkNotNullParameter(oldPosition, "oldPosition");
            Intrinsics.checkNotNullParameter(newPosition, "newPosition");
        }

        @Override
        public final void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        }

        @Override
        public final void onRenderedFirstFrame() {
        }

        @Override
        public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
            Intrinsics.checkNotNullParameter(playbackParameters, "playbackParameters");
        }

        @Override
        public final void onSurfaceSizeChanged(int i, int i2) {
        }

        @Override
        public final void onTimelineChanged(Timeline timeline, int reason) {
            Intrinsics.checkNotNullParameter(timeline, "timeline");
        }

        @Override
        public final void onPlayerErrorChanged(PlaybackException playbackException) {
        }

        @Override
        public final void onVolumeChanged(float volume) {
        }

        @Override
        public final void onAvailableCommandsChanged(Player.Commands commands) {
        }

        @Override
        public final void onShuffleModeEnabledChanged(boolean z) {
        }

        @Override
        public final void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        }

        @Override
        public final void onMetadata(Metadata metadata) {
            Intrinsics.checkNotNullParameter(metadata, "metadata");
        }

        @Override
        public final void onAudioSessionIdChanged(int audioSessionId) {
        }

        @Override
        public final void onCues(CueGroup cueGroup) {
            Intrinsics.checkNotNullParameter(cueGroup, "cueGroup");
            // subtitleView is null once releasePlayer has run, so late cues are dropped instead of
            // drawn.
            SubtitleView subtitleView = ExoPlayerActivity.this.subtitleView;
            if (subtitleView != null) {
                Intrinsics.checkNotNull(subtitleView);
                subtitleView.setCues(cueGroup.cues);
            }
        }

        @Override
        public final void onEvents(Player player, Player.Events events) {
            Intrinsics.checkNotNullParameter(player, "player");
        }

        @Override
        public final void onIsPlayingChanged(boolean isPlaying) {
            // Any stop, whether paused, buffering, ended or failed, starts the 60000 ms, i.e. 60
            // second, countdown to hideRunnable, and resuming play before then cancels it.
            if (isPlaying) {
                ExoPlayerActivity.this.handler.removeCallbacks(ExoPlayerActivity.this.hideRunnable);
            } else {
                ExoPlayerActivity.this.handler.postDelayed(ExoPlayerActivity.this.hideRunnable, 60000L);
            }
        }

        @Override
        public final void onTracksChanged(Tracks tracks) {
            Intrinsics.checkNotNullParameter(tracks, "tracks");
            ExoPlayerActivity.this.tracksChanged = true;
            ImmutableList<Tracks.Group> immutableList = tracks.getGroups();
            UnmodifiableListIterator<Tracks.Group> listIterator = immutableList.listIterator(0);
            Tracks.Group group2 = null;
            Tracks.Group group3 = null;
            Tracks.Group group = null;
            int i2 = -1;
            while (listIterator.hasNext()) {
                Tracks.Group group4 = listIterator.next();
                int i4 = group4.getMediaTrackGroup().type;
                if (i4 != 1) {
                    if (i4 != 2) {
                        if (i4 == 3) {
                            // Pick the text track matching the preferred languages, in order.
                            TVStreamsApplication tVStreamsApplication = TVStreamsApplication.instance;
                            SharedPreferences sharedPreferences = tVStreamsApplication.userPrefs;
                            // When the forced-default preference is missing, the default comes
                            // from the app's boolean resource.
                            boolean z = sharedPreferences.getBoolean("prefCCForcedDefault", tVStreamsApplication.getResources().getBoolean(R.bool.pref_cc_forced_default));
                            String string = sharedPreferences.getString("prefEPGLanguage1", null);
                            String string2 = sharedPreferences.getString("prefEPGLanguage2", null);
                            String string3 = sharedPreferences.getString("prefEPGLanguage3", null);
                            String string4 = sharedPreferences.getString("prefEPGLanguage4", null);
                            // Languages 1 to 4 are tried in order and the first match wins; an
                            // empty or missing preference is skipped. For example, with
                            // preferences "eng" and "fra" and a group of tracks ["fra", "eng"],
                            // the "eng" search returns index 1 and "fra" is never tried.
                            if (TextUtils.isEmpty(string)) {
                                i2 = -1;
                            } else {
                                Intrinsics.checkNotNull(string);
                                i2 = ExoPlayerActivity.findTrackIndex(group4, string);
                            }
                            if (i2 < 0 && !TextUtils.isEmpty(string2)) {
                                Intrinsics.checkNotNull(string2);
                                i2 = ExoPlayerActivity.findTrackIndex(group4, string2);
                            }
                            if (i2 < 0 && !TextUtils.isEmpty(string3)) {
                                Intrinsics.checkNotNull(string3);
                                i2 = ExoPlayerActivity.findTrackIndex(group4, string3);
                            }
                            if (i2 < 0 && !TextUtils.isEmpty(string4)) {
                                Intrinsics.checkNotNull(string4);
                                i2 = ExoPlayerActivity.findTrackIndex(group4, string4);
                            }
                            // With nothing matched and forced captions on, the group's first track
                            // is taken; with forced captions off, i2 stays -1 and the player's own
                            // text selection is left alone.
                            if (z && i2 < 0 && group4.length > 0) {
                                i2 = 0;
                            }
                            group2 = group4;
                        }
                    } else {
                        group3 = group4;
                    }
                } else {
                    group = group4;
                }
            }
            // setOverrideForType replaces any earlier text override, so applying it again on a
            // later track change does not stack overrides.
            if (i2 >= 0) {
                ExoPlayer exoPlayer = ExoPlayerActivity.this.player;
                Intrinsics.checkNotNull(exoPlayer);
                TrackSelectionParameters.Builder buildUpon = exoPlayer.getTrackSelectionParameters().buildUpon();
                // i2 only becomes 0 or more inside the text branch, which also sets group2, so
                // group2 is non-null here.
                Intrinsics.checkNotNull(group2);
                ImmutableList<Integer> of = ImmutableList.of(i2);
                TrackGroup trackGroup = group2.getMediaTrackGroup();
                exoPlayer.setTrackSelectionParameters(buildUpon.setOverrideForType(new TrackSelectionOverride(trackGroup, of)).build());
            }
            if (ExoPlayerActivity.this.streamItem == null) {
                return;
            }
            long currentTimeMillis = System.currentTimeMillis();
            StreamItem streamItem = ExoPlayerActivity.this.streamItem;
            Intrinsics.checkNotNull(streamItem);
            // A status of zero or below is changed to the working state and stamped with the
            // current time; streamChanged records that the item was modified.
            if (streamItem.getStatus() <= 0) {
                StreamItem streamItem2 = ExoPlayerActivity.this.streamItem;
                Intrinsics.checkNotNull(streamItem2);
                streamItem2.updateStatus(true);
                StreamItem streamItem3 = ExoPlayerActivity.this.streamItem;
                Intrinsics.checkNotNull(streamItem3);
                streamItem3.setStatusTime(currentTimeMillis);
                ExoPlayerActivity.this.streamChanged = true;
            }
            // Arguments are the video, audio and text groups in that order, and any of them may be
            // null when the stream lacks that type.
            MediaMetadata fromTrackInfo = MediaMetadata.fromTracks(group3, group, group2);
            if (fromTrackInfo != null) {
                StreamItem streamItem4 = ExoPlayerActivity.this.streamItem;
                Intrinsics.checkNotNull(streamItem4);
                MediaMetadata metadata = streamItem4.getMetadata();
                if (metadata != null) {
                    // When updateFrom reports no change, onStreamUpdated is skipped; a status
                    // change made just above has already set streamChanged.
                    if (!metadata.updateFrom(fromTrackInfo)) {
                        return;
                    }
                } else {
                    StreamItem streamItem5 = ExoPlayerActivity.this.streamItem;
                    Intrinsics.checkNotNull(streamItem5);
                    streamItem5.setMetadata(fromTrackInfo);
                }
                ExoPlayerActivity.this.onStreamUpdated();
                ExoPlayerActivity.this.streamChanged = true;
            }
        }

        @Override
        public final void onPlayerError(PlaybackException error) {
            String message;
            Intrinsics.checkNotNullParameter(error, "error");
            switch (error.errorCode) {
                case 1000:
                case 1001:
                case 1003:
                case 1004:
                case 2000:
                case 2001:
                case 2002:
                case 2003:
                case 2004:
                case 2005:
                case 2006:
                case 2007:
                case 3001:
                case 3002:
                case 3003:
                case 3004:
                case 4001:
                case 4002:
                case 4003:
                case 4004:
                case 4005:
                case 6000:
                case 6001:
                case 6002:
                case 6003:
                case 6004:
                case 6005:
                case 6006:
                case 6007:
                case 6008:
                default:
                    // Mark the stream as failing and close the player.
                    StreamItem streamItem = ExoPlayerActivity.this.streamItem;
                    if (streamItem != null) {
                        streamItem.updateStatus(false);
                        StreamItem streamItem2 = ExoPlayerActivity.this.streamItem;
                        Intrinsics.checkNotNull(streamItem2);
                        streamItem2.setStatusTime(System.currentTimeMillis());
                        ExoPlayerActivity.this.streamChanged = true;
                    }
                    ExoPlayerActivity.this.finish();
                    break;
                case 1002:
                    ExoPlayer exoPlayer = ExoPlayerActivity.this.player;
                    Intrinsics.checkNotNull(exoPlayer);
                    // After an error the player is idle, so it jumps to the live window's default
                    // position, the target offset, and prepare starts loading again; without
                    // prepare it would stay stopped.
                    exoPlayer.seekToDefaultPosition();
                    exoPlayer.prepare();
                    break;
                case 2008:
                case 5001:
                case 5002:
                    break;
            }
            int i2 = error.errorCode;
            BaseActivity baseActivity = ExoPlayerActivity.this.context;
            switch (i2) {
                case 1000:
                    message = "ERROR_CODE_UNSPECIFIED";
                    break;
                case 1001:
                    message = "ERROR_CODE_REMOTE_ERROR";
                    break;
                case 1002:
                    message = "ERROR_CODE_BEHIND_LIVE_WINDOW";
                    break;
                case 1003:
                    message = "ERROR_CODE_TIMEOUT";
                    break;
                case 1004:
                    message = "ERROR_CODE_FAILED_RUNTIME_CHECK";
                    break;
                case 2000:
                    message = "ERROR_CODE_IO_UNSPECIFIED";
                    break;
                case 2001:
                    message = "ERROR_CODE_IO_NETWORK_CONNECTION_FAILED";
                    break;
                case 2002:
                    message = "ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT";
                    break;
                case 2003:
                    message = "ERROR_CODE_IO_INVALID_HTTP_CONTENT_TYPE";
                    break;
                case 2004:
                    message = "ERROR_CODE_IO_BAD_HTTP_STATUS";
                    break;
                case 2005:
                    message = "ERROR_CODE_IO_FILE_NOT_FOUND";
                    break;
                case 2006:
                    message = "ERROR_CODE_IO_NO_PERMISSION";
                    break;
                case 2007:
                    message = "ERROR_CODE_IO_CLEARTEXT_NOT_PERMITTED";
                    break;
                case 2008:
                    message = "ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE";
                    break;
                case 3001:
                    message = "ERROR_CODE_PARSING_CONTAINER_MALFORMED";
                    break;
                case 3002:
                    message = "ERROR_CODE_PARSING_MANIFEST_MALFORMED";
                    break;
                case 3003:
                    message = "ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED";
                    break;
                case 3004:
                    message = "ERROR_CODE_PARSING_MANIFEST_UNSUPPORTED";
                    break;
                case 4001:
                    message = "ERROR_CODE_DECODER_INIT_FAILED";
                    break;
                case 4002:
                    message = "ERROR_CODE_DECODER_QUERY_FAILED";
                    break;
                case 4003:
                    message = "ERROR_CODE_DECODING_FAILED";
                    break;
                case 4004:
                    message = "ERROR_CODE_DECODING_FORMAT_EXCEEDS_CAPABILITIES";
                    break;
                case 4005:
                    message = "ERROR_CODE_DECODING_FORMAT_UNSUPPORTED";
                    break;
                case 5001:
                    message = "ERROR_CODE_AUDIO_TRACK_INIT_FAILED";
                    break;
                case 5002:
                    message = "ERROR_CODE_AUDIO_TRACK_WRITE_FAILED";
                    break;
                case 6000:
                    message = "ERROR_CODE_DRM_UNSPECIFIED";
                    break;
                case 6001:
                    message = "ERROR_CODE_DRM_SCHEME_UNSUPPORTED";
                    break;
                case 6002:
                    message = "ERROR_CODE_DRM_PROVISIONING_FAILED";
                    break;
                case 6003:
                    message = "ERROR_CODE_DRM_CONTENT_ERROR";
                    break;
                case 6004:
                    message = "ERROR_CODE_DRM_LICENSE_ACQUISITION_FAILED";
                    break;
                case 6005:
                    message = "ERROR_CODE_DRM_DISALLOWED_OPERATION";
                    break;
                case 6006:
                    message = "ERROR_CODE_DRM_SYSTEM_ERROR";
                    break;
                case 6007:
                    message = "ERROR_CODE_DRM_DEVICE_REVOKED";
                    break;
                case 6008:
                    message = "ERROR_CODE_DRM_LICENSE_EXPIRED";
                    break;
                default:
                    // Codes from 1000000 upward are reported only as custom, since they have no
                    // named constant in this table.
                    if (i2 >= 1000000) {
                        message = "custom error code";
                        break;
                    } else {
                        message = "invalid error code";
                        break;
                    }
            }
            // A duration of 1 is Toast.LENGTH_LONG. The toast uses the base activity's context, so
            // it is still shown after finish has been called above.
            Toast.makeText(baseActivity, message, 1).show();
        }
    }

    /**
     * Detaches and frees the player, then drops the views. The listener is removed before release
     * so that no callback touches views during teardown, and player is set to null so that a later
     * startPlayback returns early.
     */
    public final void releasePlayer() {
        ExoPlayer exoPlayer = this.player;
        if (exoPlayer != null) {
            exoPlayer.removeListener(this.playerListener);
            ExoPlayer exoPlayer2 = this.player;
            Intrinsics.checkNotNull(exoPlayer2);
            exoPlayer2.release();
        }
        this.player = null;
        ViewGroup viewGroup = this.container;
        if (viewGroup != null) {
            SurfaceView surfaceView = this.surfaceView;
            if (surfaceView != null) {
                viewGroup.removeView(surfaceView);
            }
        }
        this.surfaceView = null;
        this.container.removeView(this.subtitleView);
        this.subtitleView = null;
    }

    /**
     * Returns the index of the first track whose Format.language equals str exactly, including
     * case, or -1 when none does or the group is empty. For example, languages [null, "deu",
     * "eng"] with str "eng" give 2, while "ENG" gives -1.
     */
    public static int findTrackIndex(Tracks.Group group, String str) {
        for (int i = 0; i < group.length; i++) {
            int support = group.getTrackSupport(i);
            boolean selected = group.isTrackSelected(i);
            Format trackFormat = group.getTrackFormat(i);
            Intrinsics.checkNotNullExpressionValue(trackFormat, "textTrackGroup.getTrackFormat(i)");
            if (Intrinsics.areEqual(str, trackFormat.language)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final void finish() {
        super.finish();
    }
}
