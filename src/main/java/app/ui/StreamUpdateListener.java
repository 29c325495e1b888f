/*
 * Applies a stream saved in StreamsEditDialog to the StreamsExtractActivity list. An edit copies
 * URL, name and quality onto the entry with the same stream id and refreshes its view, while a new
 * stream is appended and the whole adapter is notified. Either way, the stream id goes through
 * AppUtils.appendId into the EXTRA_STREAMS_EDITED array of the result intent, and result code 306
 * is set.
 */
package app.ui;

import com.sellalix.tvstreams.StreamsEditDialog;
import com.sellalix.tvstreams.StreamsExtractActivity;

import java.util.ArrayList;
import java.util.Iterator;

public final class StreamUpdateListener implements StreamsEditDialog.StreamSaveListener {
    public final StreamsExtractActivity activity;

    public StreamUpdateListener(StreamsExtractActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onStreamSaved(StreamItem stream, boolean isEdit) {
        StreamsExtractActivity activity = this.activity;
        ArrayList allStreams = activity.allStreams;
        if (isEdit) {
            Iterator it = allStreams.iterator();
            while (it.hasNext()) {
                StreamItem existing = (StreamItem) it.next();
                // Only the first entry with a matching id is updated; if none matches, the list is
                // left as it was but the id is still recorded below.
                if (existing.getStreamId() == stream.getStreamId()) {
                    existing.setUrl(stream.getUrl());
                    existing.setName(stream.getName());
                    existing.setQuality(stream.getQuality());
                    activity.streamAdapter.refreshChannelView(existing);
                    break;
                }
            }
        } else {
            allStreams.add(stream);
            activity.streamAdapter.notifyDataSetChanged();
        }
        long[] streamsEdited = com.sellalix.tvstreams.AppUtils.appendId(activity.resultIntent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED"), stream.getStreamId());
        activity.resultIntent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_EDITED", streamsEdited);
        activity.setResult(306, activity.resultIntent);
    }
}
