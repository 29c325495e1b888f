/*
 * Handles the save button of a stream save dialog. It stores the typed category either on the
 * dialog's stream, when no channel is given, or on a channel that has no categories yet. A channel
 * change is written to the database and possibly synced. It then refreshes the main activity's
 * list and dismisses the dialog. Clicks less than 500 ms after the last accepted one are ignored,
 * with the dialog's lastTime as the stamp.
 */
package app.ui;

import android.content.ContentValues;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityDialogListener;
import com.sellalix.tvstreams.SaveStreamDialog;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class CategorySaveClickListener implements View.OnClickListener {

    public final SaveStreamDialog channelForm;
    public final Channel channel;

    public CategorySaveClickListener(SaveStreamDialog channelForm, Channel channel) {
        this.channelForm = channelForm;
        this.channel = channel;
    }

    @Override
    public final void onClick(View v) {
        SaveStreamDialog dialog = channelForm;
        Channel channel = this.channel;
        dialog.getClass();
        // The stamp is updated only when a click passes, so a burst of taps saves once.
        if (!((SystemClock.elapsedRealtime() - dialog.lastTime) < 500L)) {
            dialog.lastTime = SystemClock.elapsedRealtime();

            CharSequence text = dialog.descriptionView.getText();

            // Proceeds unless a channel with no categories meets empty text; only that case
            // reaches the toast below.
            if (channel == null || channel.categories.length != 0 || !TextUtils.isEmpty(text)) {
                if (channel == null) {
                    // With no channel, the text becomes the stream's category even when it is
                    // empty, but the sync runs only for non-empty text.
                    dialog.stream.setCategory(text.toString());
                    if (!TextUtils.isEmpty(text)) {
                        AppUtils.syncStreamReference(dialog.stream, null, null, 32, 4);
                    }
                } else if (channel.categories.length == 0 && !TextUtils.isEmpty(text)) {
                    // A channel that already has categories is left unchanged here; only an
                    // uncategorised channel takes the typed text.
                    channel.setCategories(text.toString());

                    ContentValues cv = new ContentValues();
                    cv.put("channel_id", channel.channelId);
                    cv.put("channel_category", text.toString());
                    TVStreamsApplication.instance.getDatabase().updateChannelValues(cv);
                    // Only channel ids of 100000 and above are synced after the database update.
                    if (channel.channelId >= 100000L) {
                        AppUtils.syncStreamReference(null, null, channel, 32, 7);
                    }
                }
                SaveStreamDialog.DialogListener dialogListener = dialog.listener;
                if (dialogListener != null) {
                    MainActivityDialogListener listener = (MainActivityDialogListener) dialogListener;
                    MainActivity activity = listener.activity;
                    // When the activity is finishing, nothing is refreshed, but the dialog is
                    // still dismissed below.
                    if (!activity.isFinishing()) {
                        boolean missingCategory = true;
                        MainActivity.fillStreamTimes(listener.stream);
                        if (listener.flag) {
                            // With the listener's flag set, the saved stream becomes the
                            // activity's selected stream.
                            activity.selectedStreamId = listener.stream.getStreamId();
                        }
                        Channel activeChannel = listener.stream.getActiveChannel();
                        if (activeChannel != null) {
                            // A channel without a logo gets one load attempt, and if it is still
                            // missing, the channel is passed to updateNextLogo.
                            if (activeChannel.logo == null) {
                                activeChannel.loadLogo();
                            }
                            if (activeChannel.logo == null) {
                                activity.updateNextLogo(activeChannel);
                            }
                        }
                        // the list is refreshed when a category of the stream is not known yet
                        if (activeChannel != null && activeChannel.categories != null && activeChannel.categories.length > 0) {
                            missingCategory = false;
                            for (String str : activeChannel.categories) {
                                if (!MainActivity.hasCategory(activity, str)) {
                                    missingCategory = true;
                                    break;
                                }
                            }
                        } else {
                            // Without channel categories, the stream's own category is checked
                            // against the activity instead.
                            missingCategory = !MainActivity.hasCategory(activity, listener.stream.getCategory());
                        }
                        // The streams are reloaded so that the saved stream shows.
                        if (missingCategory) {
                            // refreshReferences(true) is used when some category is not yet known
                            // to the activity; otherwise reloadStreams is enough.
                            activity.refreshReferences(true);
                        } else {
                            activity.reloadStreams();
                        }
                        // The adapter is notified after either path.
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(dialog.activity, "Please select a category for channel", Toast.LENGTH_LONG).show();
                // Returning here skips dismiss, so the dialog stays open for a category to be
                // entered.
                return;
            }
            dialog.dismiss();
        }
    }

}
