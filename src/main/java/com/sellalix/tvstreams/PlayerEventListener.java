package com.sellalix.tvstreams;

import androidx.annotation.Nullable;

import app.ui.MediaMetadata;

import e2.k2_2;
import e2.l2_2;
import e2.x1_2;
import e2.y1_2;

import java.util.List;

/**
 * Receives player events for a StreamPlayer. Only the tracks and error callbacks act; all others
 * are no-ops.
 */
public final class PlayerEventListener implements y1_2.c_2
{
    public final StreamPlayer player;

    @Override
    public void K(final l2_2 tracks)
    {
        l2_2.a_2 videoTrack = null;
        l2_2.a_2 audioTrack = null;
        l2_2.a_2 textTrack = null;
        // When several tracks share a type, the last one wins. Types other than 1, 2 and 3 are
        // ignored.
        for (l2_2.a_2 trackInfo: tracks.c)
        {
            switch (trackInfo.d.e)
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
        final MediaMetadata meta = MediaMetadata.fromTrackInfo(videoTrack, audioTrack, textTrack);
        if (meta != null)
        {
            final MediaMetadata curMeta = player.stream.getMetadata();
            if (curMeta != null)
            {
                // hasResult is set only if the stored metadata changed, or if none was stored
                // before.
                if (curMeta.updateFrom(meta)) player.hasResult = true;
            }
            else
            {
                player.stream.setMetadata(meta);
                player.hasResult = true;
            }
        }
        // A status of zero or below flips to success, and the time is stamped only on that change.
        if (player.stream.getStatus() <= 0)
        {
            player.stream.updateStatus(true);
            player.stream.setStatusTime(System.currentTimeMillis());
            player.hasResult = true;
        }
        // The first tracks event ends the test: the result is marked as checked, reported, and the
        // player is released.
        player.playbackResult.listener = meta;
        player.playbackResult.checked = true;
        if (player.playbackListener != null)
        {
            player.playbackListener.onResult(player.playbackResult);
        }
        player.release();
    }

    @Override
    public void f0(final e2.o_2 error)
    {
        switch (error.c)
        {
            // Code 1002 calls s() then E() on the same player and keeps testing, so it records no
            // failure.
            case 1002:
                player.player.s();
                player.player.E();
                break;

            case 2008:
                break;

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
            // A status of zero or above flips to failure. Status 0 can therefore move either way,
            // depending on which event arrives first.
            default: // any other error marks the stream as failed
                if (player.stream.getStatus() >= 0)
                {
                    player.stream.updateStatus(false);
                    player.stream.setStatusTime(System.currentTimeMillis());
                    player.hasResult = true;
                }
                if (player.playbackResult != null)
                {
                    player.playbackResult.checked = false;
                }
                // Nothing is reported if playbackResult was never created.
                if (player.playbackListener != null && player.playbackResult != null)
                {
                    player.playbackListener.onResult(player.playbackResult);
                }
                player.release();
                break;

            // Codes in these groups, and 2008, are ignored. The test then continues until tracks
            // arrive, another error occurs, or the timeout fires.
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

    @Override
    public void D(boolean enabled)
    {

    }

    @Override
    public void E(int value, boolean enabled)
    {

    }

    @Override
    public void F(int value)
    {

    }

    @Override
    public void G(e2.n_2 playbackParameters)
    {

    }

    @Override
    public void I(e2.d1_2 mediaMetadata)
    {

    }

    @Override
    public void N(@Nullable e2.b1_2 mediaItem, int reason)
    {

    }

    @Override
    public void O(y1_2 source, y1_2.b_2 events)
    {

    }

    @Override
    public void S(int value, boolean enabled)
    {

    }

    @Override
    public void W(int value)
    {

    }

    @Override
    public void a0(List cues)
    {

    }

    @Override
    public void b(e4.p_2 cueGroup)
    {

    }

    @Override
    public void b0(int value, boolean enabled)
    {

    }

    @Override
    public void c0(int reason, y1_2.d_2 oldPosition, y1_2.d_2 newPosition)
    {

    }

    @Override
    public void d0(a4.w_2 videoSize)
    {

    }

    @Override
    public void e()
    {

    }

    @Override
    public void e0(x1_2 parameters)
    {

    }

    @Override
    public void g0(int first, int second)
    {

    }

    @Override
    public void j(q3.c_2 metadata)
    {

    }

    @Override
    public void j0(k2_2 timeline, int reason)
    {

    }

    @Override
    public void k()
    {

    }

    @Override
    public void k0(@Nullable e2.o_2 error)
    {

    }

    @Override
    public void m()
    {

    }

    @Override
    public void m0(y1_2.a_2 availableCommands)
    {

    }

    @Override
    public void n(boolean enabled)
    {

    }

    @Override
    public void n0(boolean enabled)
    {

    }

    @Override
    public void s()
    {

    }

    @Override
    public void y(w2.a_2 info)
    {

    }

    @Override
    public void z(int value)
    {

    }
}
