/*
 * Removes one stream from the database and from both of the activity's lists, clears the stream's
 * reference and refreshes the list. It then records the stream's id under the deleted-streams
 * extra of the activity's result intent.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.Intent;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.StreamsEditActivity;

// Deletes a single stream.
public final class DeleteStreamListener implements DialogInterface.OnClickListener {

    public final StreamsEditActivity activity;
    public final StreamItem stream;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        StreamsEditActivity streamsEditActivity = activity;

        streamsEditActivity.database.deleteStream(stream);
        streamsEditActivity.filteredStreams.remove(stream);
        streamsEditActivity.allStreams.remove(stream);
        stream.setReference(null, false);
        streamsEditActivity.adapter.notifyDataSetChanged();

        Intent intent = streamsEditActivity.resultIntent;
        // The array already in the intent, which is null before any deletion, is handed to
        // appendId with this id. Its return value replaces the extra under the same key.
        intent.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED", AppUtils.appendId(intent.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED"), stream.getStreamId()));
        streamsEditActivity.setResult(301, intent);
    }

    public DeleteStreamListener(StreamsEditActivity streamsEditActivity, StreamItem streamItem) {
        this.activity = streamsEditActivity;
        this.stream = streamItem;
    }
}
