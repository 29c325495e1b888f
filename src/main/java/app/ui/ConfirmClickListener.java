/*
 * Runs the positive answer of a confirmation dialog, chosen by action: 0 opens the app's update
 * page, and any other value deletes the checked streams of a StreamsEditActivity and reports the
 * deletion through its result intent. The activity's type must match the action or the cast throws
 * ClassCastException.
 */
package app.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.StreamsEditActivity;

import java.util.Iterator;

public final class ConfirmClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final Activity activity;

    public ConfirmClickListener(Activity activity, int action) {
        this.action = action;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        int act = this.action;
        Activity activity = this.activity;
        switch (act) {
            case 0: {
                MainActivity context = (MainActivity) activity;
                // The update link comes from the "prefUpdateUri" preference, with the Play Store
                // page as default.
                final Uri playStoreUri = Uri.parse(context.appPrefs.getString("prefUpdateUri", "market://details?id=com.sellalix.tvstreams"));
                final Intent intent = new Intent(Intent.ACTION_VIEW, playStoreUri);
                try {
                    context.startActivity(intent);
                } catch (Exception e) {
                    AppUtils.showMessage(Toast.LENGTH_LONG, "Can't find Play Store app on the device!");
                }
                return;
            }
            default: {
                StreamsEditActivity streamsEditActivity = (StreamsEditActivity) activity;
                Iterator<StreamItem> iterator = streamsEditActivity.filteredStreams.iterator();
                Intent returnData = streamsEditActivity.resultIntent;
                // Deleted ids already stored in the result intent are extended, not replaced, so
                // deletions across several confirmations accumulate in one array.
                long[] deleteIds = returnData.getLongArrayExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED");
                boolean isModified = false;
                while (iterator.hasNext()) {
                    StreamItem stream = iterator.next();
                    if (stream.isChecked()) {
                        streamsEditActivity.database.deleteStream(stream);
                        // Removing through the iterator avoids the ConcurrentModificationException
                        // that removing from filteredStreams during the loop would cause.
                        iterator.remove();
                        // The stream is removed from the database, from the filtered list and from
                        // the full list, so both lists match the stored data.
                        streamsEditActivity.allStreams.remove(stream);
                        long delId = stream.getStreamId();
                        deleteIds = AppUtils.appendId(deleteIds, delId);
                        isModified = true;
                    }
                }
                // With nothing checked, the result intent and the adapter are left untouched.
                if (!isModified) return;

                returnData.putExtra("com.sellalix.tvstreams.EXTRA_STREAMS_DELETED", deleteIds);
                returnData.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_STREAMS", true);
                returnData.putExtra("com.sellalix.tvstreams.EXTRA_UPDATE_CATEGORIES", true);
                // Result code 301 together with the deleted ids and both update flags tells the
                // calling activity which streams went away and that it must reload streams and
                // categories.
                streamsEditActivity.setResult(301, returnData);
                streamsEditActivity.adapter.notifyDataSetChanged();
            }
        }
    }
}
