/*
 * Runs ExoPlayerActivity and StreamPlayer against a TestStreamServer that is started before each
 * test and stopped after it, once with its URL and once with a URL that nothing answers. play
 * builds the activity from a hand-made intent; result then reads what the activity hands back when
 * it finishes: result code 307, the stream index it was given, and the stream with its status and
 * track metadata. probe runs a StreamPlayer on a bare Activity and waits until onFinished is
 * reported on the main thread. All waiting uses ListsTest.runUntil.
 */
package com.sellalix.tvstreams;

import static com.sellalix.tvstreams.ListsTest.runUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.ui.MediaMetadata;
import app.ui.StreamItem;
import app.ui.TimedFlag;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A stream served from this machine is played by ExoPlayerActivity and tested by
 * StreamPlayer; an unreachable one ends offline.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    /**
     * Created anew for each test and stopped after it.
     */
    private TestStreamServer server;

    @Before
    public void startServer() throws Exception {
        server = new TestStreamServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The intent MainActivity.playStream builds for ExoPlayerActivity. */
    private static ExoPlayerActivity play(String url) {
        StreamItem stream = new StreamItem(url);
        // The id 7 and the index 3 are only markers; result checks that index 3 comes back
        // unchanged.
        stream.setStreamId(7);
        stream.setName("Local test");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra("stream_id", stream.getStreamId());
        intent.putExtra("stream_url", url);
        intent.putExtra("title", stream.getDisplayName());
        intent.putExtra("stream", StreamItem.toBundle(stream));
        intent.putExtra("stream_index", 3);
        intent.setDataAndType(Uri.parse(url), "video/*");
        return Robolectric.buildActivity(ExoPlayerActivity.class, intent).setup().get();
    }


    private static StreamItem result(Activity activity) {
        // The activity must finish with result code 307 and echo the stream_index extra it was
        // started with.
        assertEquals(307, shadowOf(activity).getResultCode());
        Intent data = shadowOf(activity).getResultIntent();
        assertEquals(3, data.getIntExtra("stream_index", -1));
        return StreamItem.fromBundle(data.getBundleExtra("stream"));
    }

    @Test
    public void playsServedStreamAndReturnsItsTracks() throws Exception {
        ExoPlayerActivity activity = play(server.url());
        // streamChanged is set once playback has updated the stream; finish() then makes the
        // activity return its result.
        runUntil(() -> activity.streamChanged);
        activity.finish();

        StreamItem stream = result(activity);
        assertTrue(stream.getStatus() > 0);
        MediaMetadata metadata = stream.getMetadata();
        // 64 × 48, avc1 and the audio value "1.0" describe the content TestStreamServer serves, so
        // these checks must change with it.
        assertEquals(64, metadata.getWidth());
        assertEquals(48, metadata.getHeight());
        assertEquals("avc1", metadata.getVideoCodec());
        assertEquals("1.0", metadata.getAudio());
    }

    @Test
    public void unreachableStreamEndsOfflineWithTheError() throws Exception {
        ExoPlayerActivity activity = play(TestStreamServer.unreachableUrl());
        // On a connection error the activity finishes itself, stores a negative status, and shows
        // the error code's name in a toast.
        runUntil(activity::isFinishing);

        assertTrue(result(activity).getStatus() < 0);
        assertEquals("ERROR_CODE_IO_NETWORK_CONNECTION_FAILED", ShadowToast.getTextOfLatestToast());
    }

    /** Runs a StreamPlayer test of the stream; returns the reported result, the stream holds the rest. */
    private static TimedFlag probe(StreamItem stream) throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StreamPlayer player = new StreamPlayer(activity, stream);
        AtomicReference<TimedFlag> reported = new AtomicReference<>();
        AtomicBoolean finished = new AtomicBoolean();
        player.playbackListener = new StreamPlayer.PlaybackListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinished(boolean playbackCheckExecuted) {
                // Records true only when onFinished runs on the main looper; a call from a worker
                // thread leaves it false, and the wait below then times out.
                finished.set(Looper.myLooper() == Looper.getMainLooper());
            }

            @Override
            public void onResult(TimedFlag playbackResult) {
                reported.set(playbackResult);
            }
        };
        player.start();
        runUntil(finished::get);
        // onResult must have been called by the time onFinished is seen.
        assertNotNull(reported.get());
        return reported.get();
    }

    /** A saved stream, so that the test's result is stored on the player's worker thread. */
    private static StreamItem saved(String url) {
        StreamItem stream = new StreamItem(url);
        // Saving first lets the lookup by id afterwards find what the player stored.
        TVStreamsApplication.instance.getDatabase().saveStream(stream);
        return stream;
    }

    @Test
    public void streamTestIsStoredOnlineWithTracks() throws Exception {
        StreamItem stream = saved(server.url());
        // A set flag means the stream played; the stored row then has a positive status, a test
        // time and the served stream's track metadata.
        assertTrue(probe(stream).isSet());
        StreamItem stored = TVStreamsApplication.instance.getDatabase().getStreamById(stream.getStreamId());
        assertTrue(stored.getStatus() > 0);
        assertTrue(stored.getTestedTime() > 0);
        assertEquals(48, stored.getMetadata().getHeight());
        assertEquals("avc1", stored.getMetadata().getVideoCodec());
    }

    @Test
    public void streamTestIsStoredOffline() throws Exception {
        StreamItem stream = saved(TestStreamServer.unreachableUrl());
        // An unreachable URL reports a cleared flag and is stored with a negative status.
        assertFalse(probe(stream).isSet());
        assertTrue(TVStreamsApplication.instance.getDatabase().getStreamById(stream.getStreamId()).getStatus() < 0);
    }
}
