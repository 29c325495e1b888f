/*
 * Shared click handler whose kind selects one of four actions. Each action casts target to the
 * type it needs, so a listener built with a mismatched target and kind throws ClassCastException
 * on click. Kinds 0, 2 and 3 ignore taps that come too soon after the last accepted one, using
 * SystemClock.elapsedRealtime stamps stored on the target. Any kind outside 0 to 3 does nothing.
 */
package app.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelNameSelectListener;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ChannelsAssignActivity;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;

public final class MultiClickListener implements View.OnClickListener {

    /**
     * Dialog or activity the action works on; its type must match kind.
     */
    public final Object target;

    public final int kind;

    public MultiClickListener(Object a, int kind) {
        this.kind = kind;
        this.target = a;
    }

    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0: {
                ChannelEditDialog editDialog = (ChannelEditDialog) this.target;
                // retryDelayMillis holds the time of the last accepted tap, so taps within 500 ms
                // of it are ignored.
                if (SystemClock.elapsedRealtime() - editDialog.retryDelayMillis >= 500L) {
                    editDialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    PickerDialog picker = new PickerDialog(editDialog.activity, "Select Country");
                    picker.show();
                    // The load result goes to a ChannelNameSelectListener that holds both the edit
                    // dialog and the picker.
                    RegionLoadTask loadTask = new RegionLoadTask(editDialog.activity, 3);
                    loadTask.listener = new ChannelNameSelectListener(editDialog, picker);
                    loadTask.execute();
                }

                return;
            }
            case 1: {
                ListEditDialog editDialog = (ListEditDialog) this.target;
                String text = editDialog.nameInput.getText().toString();
                // Only one NAME group is allowed, and the check looks just for its opening text,
                // whatever follows it.
                if (text.contains("(?<NAME>")) {
                    com.sellalix.tvstreams.AppUtils.showMessage(Toast.LENGTH_SHORT, "Only one (?<NAME>.*?) group can exist!");
                } else {
                    // Example: "CH " becomes "CH (?<NAME>.*?)".
                    text = text + "(?<NAME>.*?)";
                    editDialog.nameInput.setText(text);
                }

                return;
            }
            case 2: {
                ChannelOptionsDialog optionsDialog = (ChannelOptionsDialog) this.target;
                Handler handler = ChannelOptionsDialog.uiHandler;
                // This runs only from the main screen's stage 4 on, and not within 500 ms of the previous
                // accepted tap.
                if (TVStreamsApplication.instance.mainStage >= 4 && SystemClock.elapsedRealtime() - optionsDialog.startTime >= 500L) {
                    optionsDialog.startTime = SystemClock.elapsedRealtime();
                    Intent intent = new Intent(optionsDialog.owner, ChannelsAssignActivity.class);
                    intent.putExtra("stream", StreamItem.toBundle(optionsDialog.channel));
                    // Request code 202 identifies this launch when the owner receives the activity
                    // result.
                    optionsDialog.owner.startActivityForResult(intent, 202);
                    optionsDialog.hasStreamChanged = false;
                    optionsDialog.dismissSafely();
                }

                return;
            }
            case 3: {
                StreamsEditActivity editActivity = (StreamsEditActivity) this.target;
                int placeholderCode = StreamsEditActivity.PLACEHOLDER_CODE;
                // A shorter 100 ms window guards this select-all toggle.
                if (SystemClock.elapsedRealtime() - editActivity.lastEpgClickTime >= 100L) {
                    editActivity.lastEpgClickTime = SystemClock.elapsedRealtime();
                    boolean checked = editActivity.checkBoxThird.isChecked();
                    if (editActivity.adapter != null) {
                        for (StreamItem stream : (ArrayList<StreamItem>) editActivity.filteredStreams) {
                            // Only streams with a positive status follow the checkbox, and the
                            // rest keep their checked state; when the adapter is null, nothing
                            // changes.
                            if (stream.getStatus() > 0) {
                                stream.setChecked(checked);
                            }
                        }

                        editActivity.adapter.notifyDataSetChanged();
                    }
                }

                return;
            }
        }
    }
}
