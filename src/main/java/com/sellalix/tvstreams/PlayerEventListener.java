/*
 * Watches a track-only ExoPlayer test run by StreamPlayer and turns its events into a verdict on
 * the stream. A first track report counts as success. It merges track metadata into the stream,
 * marks the status, fills in the shared playback result, notifies the listener and releases the
 * player. Errors either retry, are ignored, or mark the stream as failed and release. Both paths
 * set StreamPlayer.hasResult whenever they change the stream, which later tells release whether to
 * stamp and report. All other Player.Listener callbacks are empty.
 */
package com.sellalix.tvstreams;

import androidx.annotation.Nullable;

import app.ui.MediaMetadata;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public final class PlayerEventListener implements Player.Listener
{
    public final StreamPlayer player;

    @Override
    public void onTracksChanged(final Tracks tracks)
    {
        // The loop treats type 1 as audio, 2 as video and 3 as text. If several groups share a
        // type, the last one wins, and any type left unmatched stays null when passed on.
        Tracks.Group videoTrack = null;
        Tracks.Group audioTrack = null;
        Tracks.Group textTrack = null;
        for (Tracks.Group trackInfo: tracks.getGroups())
        {
            switch (trackInfo.getType())
            {
                case 1:
                    audioTrack = trackInfo;
                    break;

                case 2:
                    videoTrack = trackInfo;
                    break;

                case 3:
                    textTrack = trackInfo;
                    break;
            }
        }
        // A null result from fromTracks leaves the stored metadata untouched.
        final MediaMetadata meta = MediaMetadata.fromTracks(videoTrack, audioTrack, textTrack);
        if (meta != null)
        {
            final MediaMetadata curMeta = player.stream.getMetadata();
            if (curMeta != null)
            {
                // Existing metadata is updated in place, and hasResult is set only when updateFrom
                // reports a change. When there is no metadata yet, the new object is stored and
                // always counts as a change.
                if (curMeta.updateFrom(meta)) player.hasResult = true;
            }
            else
            {
                player.stream.setMetadata(meta);
                player.hasResult = true;
            }
        }
        // The status is raised only when it is zero or below, so a stream already above zero keeps
        // its status time.
        if (player.stream.getStatus() <= 0)
        {
            player.stream.updateStatus(true);
            player.stream.setStatusTime(System.currentTimeMillis());
            player.hasResult = true;
        }
        // The metadata is stored on the shared result, and checked = true marks the run as passed
        // before the listener sees it.
        player.playbackResult.listener = meta;
        player.playbackResult.checked = true;
        if (player.playbackListener != null)
        {
            player.playbackListener.onResult(player.playbackResult);
        }
        // Seeing tracks once is enough, so the test ends here instead of waiting for playback.
        player.release();
    }

    @Override
    public void onPlayerError(final PlaybackException error)
    {
        switch (error.errorCode)
        {
            // Code 1002 seeks to the default position and prepares again, so it records no
            // failure.
            case 1002:
                player.player.seekToDefaultPosition();
                player.player.prepare();
                break;

            // This code is ignored: no status change, no callback and no release.
            case 2008:
                break;

            // The listed codes share the default branch with every code not named elsewhere in
            // this switch.
            case 1001:
            case 1003:
            case 1000:
            case 1004:
            case 2005:
            case 2001:
            case 2003:
            case 2002:
            case 2004:
            case 2006:
            case 2007:
            case 2000:
            case 3001:
            case 3004:
            case 3003:
            case 3002:
            default: // any other error marks the stream as failed
                // The status is lowered only when it is zero or above, so a stream already below
                // zero keeps its earlier failure time.
                if (player.stream.getStatus() >= 0)
                {
                    player.stream.updateStatus(false);
                    player.stream.setStatusTime(System.currentTimeMillis());
                    player.hasResult = true;
                }
                // playbackResult is created in StreamPlayer.start, so it is checked for null
                // before it is used.
                if (player.playbackResult != null)
                {
                    player.playbackResult.checked = false;
                }
                if (player.playbackListener != null && player.playbackResult != null)
                {
                    player.playbackListener.onResult(player.playbackResult);
                }
                player.release();
                break;

            // These codes and the groups below are ignored, leaving the player running without a
            // verdict.
            case 6000:
            case 6004:
            case 6005:
            case 6007:
            case 6006:
            case 6008:
            case 6001:
            case 6002:
            case 6003:
                break;

            case 5002:
            case 5001:
                break;

            case 4004:
            case 4005:
            case 4003:
            case 4002:
            case 4001:
                break;
        }
    }

    public PlayerEventListener(StreamPlayer player)
    {
        this.player = player;
    }

    /**
     * The callbacks from here down are left empty, and only track and error events drive the test.
     */
    @Override
    public void onIsLoadingChanged(boolean enabled)
    {

    }

    @Override
    public void onPlayerStateChanged(boolean enabled, int value)
    {

    }

    @Override
    public void onPlaybackStateChanged(int value)
    {

    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo)
    {

    }

    @Override
    public void onMediaMetadataChanged(com.google.android.exoplayer2.MediaMetadata mediaMetadata)
    {

    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason)
    {

    }

    @Override
    public void onEvents(Player source, Player.Events events)
    {

    }

    @Override
    public void onPlayWhenReadyChanged(boolean enabled, int value)
    {

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int value)
    {

    }

    @Override
    public void onCues(List cues)
    {

    }

    @Override
    public void onCues(CueGroup cueGroup)
    {

    }

    @Override
    public void onDeviceVolumeChanged(int value, boolean enabled)
    {

    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason)
    {

    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize)
    {

    }

    @Override
    public void onRenderedFirstFrame()
    {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters parameters)
    {

    }

    @Override
    public void onSurfaceSizeChanged(int first, int second)
    {

    }

    @Override
    public void onMetadata(Metadata metadata)
    {

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason)
    {

    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error)
    {

    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands)
    {

    }

    @Override
    public void onIsPlayingChanged(boolean enabled)
    {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean enabled)
    {

    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes info)
    {

    }

    @Override
    public void onRepeatModeChanged(int value)
    {

    }
}
