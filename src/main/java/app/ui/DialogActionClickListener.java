/*
 * Dispatches button clicks for five dialog types by actionId: 0 clears a ChannelEditDialog's
 * region, 1 dismisses a PageContentDialog, 2 asks to confirm deleting a channel's stream, 3
 * validates and saves the StreamsEditDialog form, and any other id cancels an ExportXmlDialog.
 * Every branch ignores clicks within 500 ms of the last accepted one, using a timestamp field on
 * its dialog. The save path reads the form and rejects a missing or invalid url, a missing name or
 * a url owned by another stream. It then updates the row when the stream has a positive id, or
 * inserts it otherwise. On success it dismisses and calls saveListener, and a non-zero change mask
 * goes to AppUtils.syncStreamReference.
 */
package app.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsEditDialog;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class DialogActionClickListener implements android.view.View.OnClickListener {
    public final int actionId;
    /**
     * Must be the Dialog subclass that the chosen branch casts to, or the click throws
     * ClassCastException.
     */
    public final Dialog target;

    @Override
    public final void onClick(View v16) {
        switch (actionId) {
            case 0: {
                ChannelEditDialog dialog = (ChannelEditDialog) target;
                // retryDelayMillis holds the last accepted click time here.
                // MultiActionClickListener3's region picker uses the same field, so the two
                // buttons share one 500 ms gap.
                if (SystemClock.elapsedRealtime() - dialog.retryDelayMillis >= 500) {
                    dialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    EditText editText = dialog.findViewById(R.id.channel_region);
                    // The field and the channel's region id are cleared together, so the view
                    // matches the channel.
                    editText.setText(null);
                    dialog.channel.setRegionId(-1L);
                }
                break;
            }
            case 1: {
                PageContentDialog dialog = (PageContentDialog) target;
                if (SystemClock.elapsedRealtime() - dialog.timestamp >= 500) {
                    dialog.timestamp = SystemClock.elapsedRealtime();
                    // Any exception from dismiss is logged under "q3", and the click ends without
                    // rethrowing.
                    try {
                        dialog.dismiss();
                    } catch (Exception exception) {
                        AnalyticsLogger.logError(exception, exception, "AppError", "q3");
                    }
                }
                break;
            }
            case 2: {
                ChannelOptionsDialog dialog = (ChannelOptionsDialog) target;
                // Deletion is offered only once mainStage reaches 4. Below that the click does
                // nothing.
                if (TVStreamsApplication.instance.mainStage >= 4) {
                    // ChannelOptionsDialog.startTime is also used by MultiActionClickListener3's
                    // info action, so both buttons share this gap.
                    if (SystemClock.elapsedRealtime() - dialog.startTime >= 500) {
                        dialog.startTime = SystemClock.elapsedRealtime();
                        // Only Yes gets a listener, a DialogDispatchListener for this dialog with
                        // id 2. No passes null, so it only closes the alert.
                        AlertDialog.Builder builder = new AlertDialog.Builder(dialog.owner, R.style.AppCompatAlertDialogStyle_Dark);
                        builder.setTitle("Delete Stream " + dialog.channel.getDisplayName())
                                .setMessage("Are you sure you want to delete this stream?")
                                .setPositiveButton(android.R.string.yes, new DialogDispatchListener(dialog, 2))
                                .setNegativeButton(android.R.string.no, null)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                }
                break;
            }
            case 3: {
                StreamsEditDialog dialog = (StreamsEditDialog) target;
                // An early click returns without touching lastTimeB.
                if (SystemClock.elapsedRealtime() - dialog.lastTimeB < 500L) return;
                dialog.lastTimeB = SystemClock.elapsedRealtime();
                String url = ((EditText) dialog.findViewById(R.id.edit_url)).getText().toString();
                RatingBar ratingBar = dialog.findViewById(R.id.rating_bar_quality);
                String name = ((EditText) dialog.findViewById(R.id.edit_name)).getText().toString();
                String details = ((EditText) dialog.findViewById(R.id.edit_details)).getText().toString();
                String category = ((EditText) dialog.findViewById(R.id.edit_category)).getText().toString();
                String regionId = ((EditText) dialog.findViewById(R.id.edit_html)).getText().toString();
                String metadata = ((EditText) dialog.findViewById(R.id.edit_html_extra)).getText().toString();
                // Only category turns an empty string into null; details, html and html extra keep
                // empty strings.
                if (TextUtils.isEmpty(category)) category = null;
                // Checks run in order: missing url, malformed url, missing name. The first failure
                // shows a message, and the dialog stays open.
                if (TextUtils.isEmpty(url)) {
                    AppUtils.showMessage(Toast.LENGTH_LONG, "Missing stream url!");
                } else if (!AppUtils.isValidStreamUrl(url)) {
                    AppUtils.showMessage(Toast.LENGTH_LONG, "Invalid stream url!");
                } else if (TextUtils.isEmpty(name)) {
                    AppUtils.showMessage(Toast.LENGTH_LONG, "Missing stream name!");
                } else {
                    DatabaseHelper db = dialog.appComponent;
                    // A url found under the same stream id is this stream's own, so saving an edit
                    // without changing the url passes.
                    StreamItem existing = db.getStreamByUrl(url);
                    StreamItem entry = dialog.stream;
                    if (existing != null) {
                        if (entry.getStreamId() != existing.getStreamId()) {
                            AppUtils.showMessage(Toast.LENGTH_LONG, "Stream Url already exist in database!");
                            // This break leaves the switch and skips the save, dismiss and sync,
                            // so the dialog stays open.
                            break;
                        }
                    }
                    // From here the entry is changed in place before any save, so after a failed
                    // save it still holds the form's values.
                    entry.setUrl(url);
                    int updateFlags = 0;
                    // Bit 64 marks a details change. TextUtils.isEmpty treats null and "" alike,
                    // so old null to new "" is no change, while old "HD" to new "" sets the bit.
                    // Plain assignment works because the mask is still 0.
                    if (!TextUtils.isEmpty(details) && !details.equals(entry.getDetails())
                            || TextUtils.isEmpty(details) && !TextUtils.isEmpty(entry.getDetails())) {
                        updateFlags = 64;
                    }
                    if (!TextUtils.isEmpty(name) && !name.equals(entry.getName())
                            || TextUtils.isEmpty(name) && !TextUtils.isEmpty(entry.getName())) {
                        // Bit 128 marks a name change; for example, editing both details and name
                        // gives 64 | 128 = 192.
                        updateFlags |= 128;
                    }
                    entry.setDetails(details);
                    entry.setName(name);
                    entry.setCategory(category);
                    entry.setHtml(regionId);
                    entry.setHtmlExtra(metadata);
                    boolean isNewEntry = dialog.isEditMode;
                    int quality = -1;
                    if (!dialog.ratingOutOfRange) {
                        float ratingValue = ratingBar.getRating();
                        // The stars are divided by the step size and rounded: step 0.5 with 3.5
                        // stars gives 7, and step 1 with 4 stars gives 4. A value outside 0 to 10
                        // becomes -1, and so does a disabled rating.
                        quality = Math.round(1.0f / ratingBar.getStepSize() * ratingValue);
                        if (quality < 0 || quality > 10) {
                            quality = -1;
                        }
                    }
                    // A positive id means the stream already has a row, which is updated;
                    // otherwise the stream is inserted.
                    if (entry.getStreamId() > 0L) {
                        ContentValues cv = new ContentValues();
                        cv.put("stream_id", entry.getStreamId());
                        cv.put("stream_url", url);
                        // The url's Java hashCode is stored next to the url.
                        cv.put("stream_hash_code", url.hashCode());
                        cv.put("stream_details", details);
                        cv.put("stream_name", name);
                        cv.put("stream_category", category);
                        cv.put("stream_html", regionId);
                        cv.put("stream_html_extra", metadata);
                        // stream_quality is written and bit 8 is set only when the quality differs
                        // from the stream's current one, so an unchanged rating leaves that column
                        // out.
                        if (entry.getQuality() != quality) {
                            if (quality != entry.getQuality()) {
                                updateFlags |= 8;
                            }
                            entry.setQuality(quality);
                            cv.put("stream_quality", quality);
                        }
                        try {
                            // A false result and an exception both keep the dialog open with a
                            // message; only success dismisses and notifies saveListener.
                            if (db.updateStreamValues(cv)) {
                                dialog.dismiss();
                                StreamsEditDialog.StreamSaveListener listener = dialog.saveListener;
                                if (listener != null) {
                                    listener.onStreamSaved(entry, isNewEntry);
                                }
                            } else {
                                AppUtils.showMessage(Toast.LENGTH_LONG, "Error updating the stream!");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppUtils.showMessage(Toast.LENGTH_LONG, "Error creating stream, maybe stream Url already exist in database!");
                            AnalyticsLogger.logEventChecked("AppError", "v0", AppUtils.getStackTraceString(e));
                        }
                    } else {
                        // A new stream stays unrated while the bar is left at no stars.
                        if (quality > 0 && entry.getQuality() != quality) {
                            updateFlags |= 8;
                            entry.setQuality(quality);
                        }
                        try {
                            // A return of -1 counts as failure; any other value dismisses and
                            // notifies.
                            long inserted = db.saveStream(entry);
                            if (inserted == -1L) {
                                AppUtils.showMessage(Toast.LENGTH_LONG, "Error saving stream!");
                            } else {
                                dialog.dismiss();
                                StreamsEditDialog.StreamSaveListener listener = dialog.saveListener;
                                if (listener != null) {
                                    listener.onStreamSaved(entry, isNewEntry);
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            AnalyticsLogger.logEventChecked("AppError", "v0", AppUtils.getStackTraceString(ex));
                        }
                    }
                    // The mask is checked apart from the save result. For example, a quality and
                    // name edit passes 8 | 128 = 136, with 4 as the last argument.
                    if (updateFlags > 0) {
                        AppUtils.syncStreamReference(entry, null, null, updateFlags, 4);
                    }
                }
                break;
            }
            default: {
                ExportXmlDialog dialog = (ExportXmlDialog) target;
                if (SystemClock.elapsedRealtime() - dialog.lastClickTime >= 500) {
                    dialog.lastClickTime = SystemClock.elapsedRealtime();
                    // cancel rather than dismiss, so the dialog's cancel listener runs as it
                    // closes.
                    dialog.cancel();
                }
                break;
            }
        }
    }

    public DialogActionClickListener(Dialog owner, int actionId) {
        this.actionId = actionId;
        this.target = owner;
    }
}
