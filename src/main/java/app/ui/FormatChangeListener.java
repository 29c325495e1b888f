/*
 * Runs before each video frame is rendered and does work only after the activity sets
 * tracksChanged: it records the frame's format into the playing stream's metadata. The flag is
 * cleared after one frame is handled, so the work happens once per track change, even when no
 * stream is set.
 */
package app.ui;

import android.media.MediaFormat;

import com.sellalix.tvstreams.ExoPlayerActivity;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;

public final class FormatChangeListener implements VideoFrameMetadataListener {
    public final ExoPlayerActivity activity;

    public FormatChangeListener(ExoPlayerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onVideoFrameAboutToBeRendered(long sampleTimeUs, long duration, Format format, MediaFormat mediaFormat) {
        ExoPlayerActivity c = this.activity;
        if (c.tracksChanged) {
            StreamItem mChannel = c.streamItem;
            if (mChannel != null) {
                MediaMetadata metadata = mChannel.getMetadata();
                // New metadata is attached only if updateFromTrack() reports a change, while existing
                // metadata is marked changed regardless of the result.
                if (metadata == null) {
                    // The new metadata is stamped with the current wall-clock time in
                    // milliseconds. onStreamUpdated is called only on this path, when metadata is
                    // newly attached.
                    MediaMetadata md = new MediaMetadata(System.currentTimeMillis());
                    if (md.updateFromTrack(format)) {
                        StreamItem mChannel1 = c.streamItem;
                        mChannel1.setMetadata(md);
                        c.onStreamUpdated();
                        c.streamChanged = true;
                    }
                } else {
                    metadata.updateFromTrack(format);
                    c.streamChanged = true;
                }
            }
            c.tracksChanged = false;
        }
    }
}
