/*
 * Click listener for five different buttons, chosen by kind with target cast to match. Kind 0
 * opens a multi-choice category picker for a channel, and kind 1 closes an EPG module details
 * dialog. Kind 2 appends a named capture group to a pattern field, and kind 3 disables a stream in
 * the database and closes the channel options. Any other kind starts testing the selected streams.
 * Every kind except 2 ignores clicks within 500 ms of a timestamp kept on the target.
 */
package app.ui;

import android.content.ContentValues;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelLanguageListener;
import com.sellalix.tvstreams.CategoryPickerDialog;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

import kotlin.jvm.internal.Intrinsics;

public final class MultiActionClickListener4 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                ChannelEditDialog editDialog = (ChannelEditDialog) this.target;
                if (SystemClock.elapsedRealtime() - editDialog.lastClickTime >= 500L) {
                    editDialog.lastClickTime = SystemClock.elapsedRealtime();
                    // The picker is shown before its list view is read, and the choice mode is set
                    // before items are added. checkNotNull throws if the list view is missing
                    // after show.
                    CategoryPickerDialog categoryPickerDialog = new CategoryPickerDialog(editDialog.activity,
                            "Select Channel Category");
                    categoryPickerDialog.listener = new ChannelLanguageListener(editDialog);
                    categoryPickerDialog.show();
                    AbsListView listView = categoryPickerDialog.mListView;
                    Intrinsics.checkNotNull(listView);
                    listView.setChoiceMode(2);
                    // The picker's items are built from the channel's current categories.
                    categoryPickerDialog.setItems(CategoryPickerDialog.CategoryListBuilder.buildCategories(editDialog.channel.categories));
                }
                return;
            }
            case 1: {
                EpgModuleDetailsDialog epgModuleDetailsDialog = (EpgModuleDetailsDialog) this.target;
                int defaultValue = EpgModuleDetailsDialog.DEFAULT_VALUE;
                if (SystemClock.elapsedRealtime() - epgModuleDetailsDialog.timestamp >= 500L) {
                    epgModuleDetailsDialog.timestamp = SystemClock.elapsedRealtime();
                    try {
                        epgModuleDetailsDialog.dismiss();
                    } catch (Exception exc) {
                        // A failed dismiss is logged with tag j2.
                        AnalyticsLogger.logError(exc, exc, "AppError", "j2");
                    }
                }
                return;
            }
            case 2: {
                ListEditDialog extractRuleDialog = (ListEditDialog) this.target;
                String text = extractRuleDialog.epgUrlInput.getText().toString();
                // Only one NAME group is allowed. Example: ch= becomes ch=(?<NAME>.*?), and
                // pressing again leaves the text unchanged and shows a message.
                if (text.contains("(?<NAME>")) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Only one (?<NAME>.*?) group can exist!");
                } else {
                    String pattern = text.concat("(?<NAME>.*?)");
                    extractRuleDialog.epgUrlInput.setText(pattern);
                }
                return;
            }
            case 3: {
                ChannelOptionsDialog channelOptionsDialog = (ChannelOptionsDialog) this.target;
                Handler handler = ChannelOptionsDialog.uiHandler;
                // Requires main stage 4 or later, the same gate that opening the stream editor
                // uses.
                if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - channelOptionsDialog.startTime >= 500L) {
                    channelOptionsDialog.startTime = SystemClock.elapsedRealtime();
                    ContentValues contentValues = new ContentValues();
                    StreamItem streamItem = channelOptionsDialog.channel;
                    contentValues.put("stream_id", Long.valueOf(streamItem.getStreamId()));
                    // The stream row is kept with enabled set to 0, while the listener is told the
                    // stream was deleted.
                    contentValues.put("stream_enabled", Integer.valueOf(0));
                    channelOptionsDialog.database.updateStreamValues(contentValues);
                    ChannelOptionsDialog.DismissListener dismissListener = channelOptionsDialog.listener;
                    if (dismissListener != null) {
                        long streamId = streamItem.getStreamId();
                        ((MainActivityListener) dismissListener).onStreamDeleted(streamId);
                    }
                    channelOptionsDialog.hasStreamChanged = false;
                    channelOptionsDialog.dismissSafely();
                }
                return;
            }
            default: {
                StreamsEditActivity streamsEditActivity = (StreamsEditActivity) this.target;
                int placeholderCode = StreamsEditActivity.PLACEHOLDER_CODE;
                if (SystemClock.elapsedRealtime() - streamsEditActivity.lastTestClickTime >= 500L) {
                    streamsEditActivity.lastTestClickTime = SystemClock.elapsedRealtime();
                    if (streamsEditActivity.adapter != null) {
                        // With no network, only a message is shown: the button, progress bar and
                        // checkboxes keep their state.
                        if (!AppUtils.isNetworkAvailable(streamsEditActivity.hostActivity)) {
                            AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
                        } else {
                            // The visibility of the action button and the progress bar is switched
                            // before any test starts.
                            streamsEditActivity.actionButton.setVisibility(4);
                            streamsEditActivity.progressBar.setVisibility(0);
                            StreamItem nextStream = streamsEditActivity.getNextStream();
                            // A null next stream means nothing is selected, so only a message is
                            // shown, although the button and progress bar have already switched.
                            if (nextStream != null) {
                                streamsEditActivity.runStreamTest(nextStream, true);
                            } else {
                                AppUtils.showMessage(Toast.LENGTH_LONG, "Please select streams");
                            }
                            // All three checkboxes are cleared whether or not a test started.
                            streamsEditActivity.checkBoxFirst.setChecked(false);
                            streamsEditActivity.checkBoxSecond.setChecked(false);
                            streamsEditActivity.checkBoxThird.setChecked(false);
                        }
                    }
                }
                return;
            }
        }
    }

    public MultiActionClickListener4(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }
}
