/*
 * Serves as one click handler for several screens, and kind picks the behaviour. Kind 0 dismisses
 * a ChannelDetailsDialog. Kind 1 checks storage permission before opening a ListEditDialog file
 * picker. Kind 2 passes button 3 to a PickerDialog and tells its listener. Kind 3 opens a
 * StreamAppChooserDialog from a ChannelOptionsDialog. Any other kind copies a checkbox state onto
 * streams in StreamsEditActivity. The target's runtime type must match kind, or the cast throws
 * ClassCastException. Most branches ignore clicks that come too soon after the last accepted one,
 * using a timestamp field kept on the target.
 */
package app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.StreamsEditActivity;
import com.sellalix.tvstreams.TVStreamsApplication;

import java.util.ArrayList;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Its class must be the one the kind's branch casts to.
     */
    public final Object target;

    public final int kind;

    public ButtonClickListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onClick(View v) {
        switch (this.kind) {
            case 0:
                ChannelDetailsDialog detailsDialog = (ChannelDetailsDialog) this.target;
                // Debounce example: if a click is accepted at 1000 ms, a click at 1300 ms is
                // dropped and one at 1500 ms goes through. The timestamp changes only when a click
                // is accepted.
                if (SystemClock.elapsedRealtime() - detailsDialog.timestamp < 500) {
                    break;
                }
                detailsDialog.timestamp = SystemClock.elapsedRealtime();
                try {
                    detailsDialog.dismiss();
                } catch (Exception e) {
                    // A failed dismiss is logged with tag "f0" instead of crashing the click
                    // handler.
                    AnalyticsLogger.logError(e, e, "AppError", "f0");
                }
                break;
            case 1:
                ListEditDialog listDialog = (ListEditDialog) this.target;
                if (SystemClock.elapsedRealtime() - listDialog.lastSaveTime < 500) {
                    break;
                }
                listDialog.lastSaveTime = SystemClock.elapsedRealtime();
                // Runtime permissions exist only from API 23. On older devices the picker opens
                // directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    Activity activity = listDialog.activity;
                    if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                            // This is true after an earlier denial. In that case an explanation
                            // dialog appears, and its OK button hands over to
                            // StoragePermissionClickListener.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_EXTERNAL_STORAGE")) {
                                //Show an explanation to the user
                                AlertDialog.Builder builder1 = new AlertDialog.Builder(activity, 2131951822);
                                builder1.setMessage("Local lists are on External Storage which requires access permission!");
                                builder1.setPositiveButton(
                                        android.R.string.ok,
                                        new StoragePermissionClickListener(listDialog));
                                builder1.setNegativeButton(android.R.string.cancel, null);
                                AlertDialog alert1 = builder1.create();
                                alert1.show();
                            } else {
                                //No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                            }
                        }
                        // Without the permission, this click never opens the picker, whichever
                        // path ran above.
                        break;
                    }
                }
                // The picker opens when the API is below 23 or the permission is already granted.
                listDialog.openFilePicker();
                break;
            case 2:
                PickerDialog pickerDialog = (PickerDialog) this.target;
                // onButtonClick(3) runs before onDismissed(). The listener must be non-null here.
                pickerDialog.onButtonClick(3);
                PickerDialog.OnPickerListener listener = pickerDialog.listener;
                listener.onDismissed();
                break;
            case 3:
                ChannelOptionsDialog optionsDialog = (ChannelOptionsDialog) this.target;
                // Below the main screen's stage 4 this button does nothing.
                if (TVStreamsApplication.instance.mainStage >= 4) {
                    // This branch uses the same 500 ms debounce, on the dialog's startTime.
                    if (SystemClock.elapsedRealtime() - optionsDialog.startTime < 500) {
                        break;
                    }
                    optionsDialog.startTime = SystemClock.elapsedRealtime();
                    try {
                        // The chooser is kept in epgDialog. A failure to build or show it is
                        // logged with tag "t0".
                        optionsDialog.epgDialog = new StreamAppChooserDialog(optionsDialog.owner, optionsDialog.channel);
                        optionsDialog.epgDialog.show();
                    } catch (Exception e) {
                        AnalyticsLogger.logError(e, e, "AppError", "t0");
                    }
                }
                break;
            default:
                StreamsEditActivity editActivity = (StreamsEditActivity) this.target;
                // This branch uses a shorter 100 ms window.
                if (SystemClock.elapsedRealtime() - editActivity.lastEpgClickTime < 100) {
                    break;
                }
                editActivity.lastEpgClickTime = SystemClock.elapsedRealtime();
                // Only streams with a negative status take the checkbox state; the others keep
                // theirs. Nothing changes if adapter is null.
                boolean checkSelect = editActivity.checkBoxSecond.isChecked();
                if (editActivity.adapter != null) {
                    for (StreamItem value : (ArrayList<StreamItem>) editActivity.filteredStreams) {
                        if (value.getStatus() < 0) {
                            value.setChecked(checkSelect);
                        }
                    }
                    // Redraws the list so the changed check marks appear.
                    editActivity.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
