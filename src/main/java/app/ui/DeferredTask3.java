/*
 * One Runnable class for several deferred jobs, chosen by kind. Kind 0 handles an interstitial ad
 * error, 1 saves a tested stream's status and metadata, 2 changes the status of a stream found by
 * URL, 3 tells a player's listener the test is finished, and any other kind quits a HandlerThread.
 * The target must have the type its kind casts to, or run throws ClassCastException. Kind 1 writes
 * to the database and then posts kind 3 to the player's main handler.
 */
package app.ui;

import android.content.ContentValues;
import android.os.HandlerThread;

import com.sellalix.tvstreams.InterstitialAdManager;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.StreamPlayer;
import com.sellalix.tvstreams.TVStreamsApplication;

import kotlin.jvm.internal.Intrinsics;

public final class DeferredTask3 implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask3(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int i = this.kind;
        Object obj = this.target;
        switch (i) {
            case 0:
                InterstitialAdManager interstitialAdManager = ((com.sellalix.tvstreams.InterstitialAdListener2) obj).owner;
                // Only error code 13 is acted on; any other code makes this run do nothing.
                if (interstitialAdManager.state.errorCode == 13) {
                    // An activity type above 1 leads to postFailure or tryNextNetwork; otherwise
                    // the state is only marked stopped.
                    if (ActivityTracker.getActivityType(interstitialAdManager.activity) > 1) {
                        // When a callback is waiting, the failure is reported with codes 13 and -3
                        // instead of moving on to the next network.
                        if (interstitialAdManager.pendingCallback != null) {
                            interstitialAdManager.postFailure(13, -3);
                        } else {
                            interstitialAdManager.tryNextNetwork();
                        }
                    } else {
                        interstitialAdManager.state.markStopped();
                    }
                    break;
                }
                break;
            case 1:
                StreamPlayer testedPlayer = (StreamPlayer) obj;
                Intrinsics.checkNotNullParameter(testedPlayer, "this$0");
                // On the player's worker thread the tested stream's result is stored; its listener
                // then hears of it on the main thread (kind 3).
                StreamItem tested = testedPlayer.stream;
                ContentValues values = new ContentValues();
                values.put("stream_id", tested.getStreamId());
                values.put("stream_status", tested.getStatus());
                values.put("stream_status_time", tested.getStatusTime());
                values.put("stream_tested", tested.getTestedTime());
                MediaMetadata metadata = tested.getMetadata();
                // Metadata columns are added only when metadata exists, so a stream without
                // metadata sends only the four status values.
                if (metadata != null) {
                    values.put("stream_video_codec", metadata.getVideoCodec());
                    values.put("stream_video_width", metadata.getWidth());
                    values.put("stream__video_height", metadata.getHeight());
                    values.put("stream_audio_data", metadata.getAudio());
                    values.put("stream_cc_data", metadata.getSubtitles());
                    values.put("stream_metadata_time", metadata.getTime());
                }
                TVStreamsApplication.instance.getDatabase().updateStreamValues(values);
                testedPlayer.mainHandler.post(new DeferredTask3(testedPlayer, 3));
                break;
            case 3:
                StreamPlayer streamPlayer = (StreamPlayer) obj;
                StreamPlayer.PlaybackListener playbackListener = streamPlayer.playbackListener;
                if (playbackListener != null) {
                    // The listener is cleared after it is called, so a second kind-3 run for the
                    // same player does not report twice.
                    playbackListener.onFinished(streamPlayer.hasResult);
                    streamPlayer.playbackListener = null;
                    break;
                }
                break;
            case 2:
                String str = (String) obj;
                DatabaseHelper databaseHelper = TVStreamsApplication.instance.getDatabase();
                StreamItem findStream = databaseHelper.getStreamByUrl(str);
                if (findStream != null) {
                    // A URL with no stored stream is ignored; a matching stream has
                    // changeStreamStatus called with false.
                    databaseHelper.changeStreamStatus(findStream, false);
                    break;
                }
                break;
            // Every kind other than 0 to 3 treats target as a HandlerThread and quits it.
            default:
                ((HandlerThread) obj).quit();
                break;
        }
    }
}
