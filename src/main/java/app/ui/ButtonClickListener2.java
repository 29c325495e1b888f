/*
 * Handles three kinds of button click, chosen by action: 0 appends a named STREAM group to a list
 * dialog's EPG URL pattern, 1 opens the favorite editor for a channel-options dialog, and any
 * other value asks for confirmation before deleting the checked streams of a StreamsEditActivity.
 * The target's type must match the action or the cast throws ClassCastException. Actions 1 and the
 * default debounce through a click-time field on their own target.
 */
package app.ui;

import android.app.AlertDialog;
import android.os.SystemClock;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelListAdapter2;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.FavoriteEditDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class ButtonClickListener2 implements View.OnClickListener {
    public final int action;
    public final Object target;

    public ButtonClickListener2(Object target, int action) {
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick(View view) {
        int act = this.action;
        Object target = this.target;
        switch (act) {
            case 0: {
                ListEditDialog dialog = (ListEditDialog) target;
                String urlText = dialog.epgUrlInput.getText().toString();
                // The check looks only for the group's opening text, so an edited group such as
                // "(?<STREAM>\d+)" also blocks a second one.
                if (urlText.contains("(?<STREAM>")) {
                    AppUtils.showMessage(Toast.LENGTH_SHORT, "Only one (?<STREAM>.*?) group can exist!");
                } else {
                    // The group is always appended at the end of the current text, not at the
                    // cursor.
                    urlText = urlText.concat("(?<STREAM>.*?)");
                    dialog.epgUrlInput.setText(urlText);
                }
                return;
            }
            case 1: {
                ChannelOptionsDialog dialog = (ChannelOptionsDialog) target;
                // Does nothing until mainStage reaches 4. After that, a 500 ms debounce applies.
                if (TVStreamsApplication.instance.mainStage < 4) return;
                if (SystemClock.elapsedRealtime() - dialog.startTime < 500) return;
                // The time is stamped before the dialog is built, so a failure in the try block
                // still starts the 500 ms window.
                dialog.startTime = SystemClock.elapsedRealtime();
                try {
                    FavoriteEditDialog favoriteEditDialog = new FavoriteEditDialog(dialog.owner, dialog.channel);
                    // ChannelSaveListener receives the options dialog, so the save result reaches
                    // the dialog that opened the editor.
                    favoriteEditDialog.listener = new ChannelSaveListener(dialog);
                    favoriteEditDialog.show();
                } catch (Exception e) {
                    // Any exception while building or showing the editor is logged, not rethrown,
                    // so the click cannot crash the activity.
                    AnalyticsLogger.logError(e, e, "AppError", "t0");
                }
                return;
            }
            default: {
                StreamsEditActivity activity = (StreamsEditActivity) target;
                if (SystemClock.elapsedRealtime() - activity.lastActionClickTime < 500) return;
                activity.lastActionClickTime = SystemClock.elapsedRealtime();
                ChannelListAdapter2 adapter = activity.adapter;
                // A null adapter means there is no list yet; the click is ignored and the
                // checkboxes keep their state.
                if (adapter == null) return;
                if (adapter.findCheckedChannel() != null) {
                    final StreamsEditActivity parent = activity;
                    new AlertDialog.Builder(activity, R.style.Theme_TVStreamsDialog)
                            .setTitle("Confirm")
                            .setMessage("Do you really want to remove all selected streams?")
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton(android.R.string.yes, new ConfirmClickListener(parent, 1))
                            .setNegativeButton(android.R.string.no, null)
                            .show();
                } else {
                    AppUtils.showMessage(Toast.LENGTH_LONG, "Please select streams");
                }
                // The three checkboxes are cleared straight after the dialog is shown or the
                // message is displayed, before the user answers.
                activity.checkBoxFirst.setChecked(false);
                activity.checkBoxSecond.setChecked(false);
                activity.checkBoxThird.setChecked(false);
            }
        }
    }
}
