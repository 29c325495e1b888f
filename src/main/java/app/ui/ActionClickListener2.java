/*
 * Click listener whose action is chosen by kind, with target cast to the type that kind expects.
 * Kind 0 reports button 2 to a picker dialog and then tells its listener it was dismissed. Kind 1
 * opens the stream edit dialog from the channel options dialog. Any other kind copies the first
 * checkbox's state onto the filtered streams of the streams edit activity. Kinds 1 and up ignore
 * rapid repeat clicks using a timestamp kept on the target.
 */
package app.ui;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.StreamsEditDialog;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class ActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        // Any kind other than 0 or 1 falls to the default branch, so its target must be a
        // StreamsEditActivity or the cast there throws.
        switch (kind) {
            case 0: {
                PickerDialog pickerDialog = (PickerDialog) target;
                // The button click is handled first and only then is the listener told of the
                // dismissal; checkNotNull throws if no listener is set.
                pickerDialog.onButtonClick(2);
                PickerDialog.OnPickerListener onPickerListener = pickerDialog.listener;
                Intrinsics.checkNotNull(onPickerListener);
                onPickerListener.onDismissed();
                return;
            }
            case 1: {
                ChannelOptionsDialog channelOptionsDialog = (ChannelOptionsDialog) target;
                Handler handler = ChannelOptionsDialog.uiHandler;
                // Editing opens only from the main screen's stage 4 on and 500 ms since the last accepted
                // click. The time is stamped before the dialog is built, so a failed attempt still
                // counts as a click.
                if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - channelOptionsDialog.startTime >= 500L) {
                    channelOptionsDialog.startTime = SystemClock.elapsedRealtime();
                    try {
                        // The new dialog is kept on the options dialog, and its save adapter is
                        // bound to that dialog before it is shown.
                        StreamsEditDialog streamEditDialog = new StreamsEditDialog(channelOptionsDialog.owner, channelOptionsDialog.channel);
                        channelOptionsDialog.streamsDialog = streamEditDialog;
                        streamEditDialog.saveListener = new StreamCallbackAdapter(channelOptionsDialog);
                        streamEditDialog.show();
                    } catch (Exception exc) {
                        // Any failure building or showing the dialog is logged under tag t0, and
                        // the click is otherwise dropped.
                        AnalyticsLogger.logError(exc, exc, "AppError", "t0");
                    }
                }
                return;
            }
            default: {
                StreamsEditActivity streamsEditActivity = (StreamsEditActivity) target;
                int placeholderCode = StreamsEditActivity.PLACEHOLDER_CODE;
                // Clicks within 100 ms of the last accepted one are ignored; the time is stamped
                // even when no adapter exists.
                if (SystemClock.elapsedRealtime() - streamsEditActivity.lastActionClickTime >= 100L) {
                    streamsEditActivity.lastActionClickTime = SystemClock.elapsedRealtime();
                    boolean isChecked = streamsEditActivity.checkBoxFirst.isChecked();
                    if (streamsEditActivity.adapter != null) {
                        for (StreamItem streamItem : (ArrayList<StreamItem>) streamsEditActivity.filteredStreams) {
                            // Only streams with status 0 follow the checkbox, and the rest keep
                            // their own state. Example: with statuses 0, 1, 0 and the box checked,
                            // the first and third become checked and the second is left alone.
                            if (streamItem.getStatus() == 0) {
                                streamItem.setChecked(isChecked);
                            }
                        }
                        // The list is redrawn once after the loop, not once per item.
                        streamsEditActivity.adapter.notifyDataSetChanged();
                    }
                }
                return;
            }
        }
    }

    public ActionClickListener2(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
