/*
 * One click listener class serves several screens, and the kind passed to the constructor selects
 * the action. Kind 0 opens a logo picker for a channel edit dialog and starts a logo load task,
 * and kind 1 asks the channel edit adapter's listener for an EPG update. Kind 2 confirms removing
 * an EPG module, kind 3 toggles a list dialog's groups section, and kind 4 opens a multi-choice
 * category picker for a stream. Any other kind starts stream extraction. Each branch first checks
 * a timestamp on its target, 100 ms for kind 3 and 500 ms otherwise, and stores the new time only
 * when the click passes. target must be of the type its kind expects, or the cast throws.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.Toast;

import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.CategoryPickerDialog;
import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelPickerCallback;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.EpgModulesEditActivity;
import com.sellalix.tvstreams.ListEditDialog;
import com.sellalix.tvstreams.PickerDialog;
import com.sellalix.tvstreams.R;
import com.sellalix.tvstreams.StreamsEditDialog;
import com.sellalix.tvstreams.StreamsExtractActivity;
import com.sellalix.tvstreams.StreamsTextListener;
import com.sellalix.tvstreams.TVStreamsApplication;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public final class MultiActionClickListener2 implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public MultiActionClickListener2(Object target, int i) {
        this.kind = i;
        this.target = target;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                ChannelEditDialog channelEditDialog = (ChannelEditDialog) target;
                channelEditDialog.getClass();
                // retryDelayMillis is used here as the time of the last accepted click.
                if (SystemClock.elapsedRealtime() - channelEditDialog.retryDelayMillis >= 500) {
                    channelEditDialog.retryDelayMillis = SystemClock.elapsedRealtime();
                    // The picker is shown before loading starts, and the task's listener is a
                    // ChannelPickerCallback holding both the edit dialog and this picker.
                    PickerDialog pickerDialog = new PickerDialog(channelEditDialog.activity, "Select Logo");
                    pickerDialog.show();
                    ChannelLogoLoadTask channelLogoLoadTask = new ChannelLogoLoadTask(channelEditDialog.activity);
                    channelLogoLoadTask.listener = new ChannelPickerCallback(channelEditDialog, pickerDialog);
                    channelLogoLoadTask.execute(new String[0]);
                    return;
                }
                return;
            case 1:
                ChannelsEditAdapter channelsEditAdapter = (ChannelsEditAdapter) target;
                int i = ChannelsEditAdapter.DEFAULT_STATE;
                // Besides the 500 ms gap, channelsEditStage must be at least 4. Below that, clicks do
                // nothing.
                if (TVStreamsApplication.instance.channelsEditStage >= 4 && SystemClock.elapsedRealtime() - channelsEditAdapter.lastToggleTime >= 500) {
                    channelsEditAdapter.lastToggleTime = SystemClock.elapsedRealtime();
                    // The channel is looked up from the clicked view. If none is found or no
                    // listener is set, nothing happens, but the click still uses up the 500 ms
                    // window.
                    Channel findChannelForView = ChannelsEditAdapter.findChannelForView(view);
                    ChannelsEditAdapter.ChannelActionListener channelActionListener = channelsEditAdapter.listener;
                    if (channelActionListener != null && findChannelForView != null) {
                        channelActionListener.onEpgUpdate(findChannelForView);
                        return;
                    }
                    return;
                }
                return;
            case 2:
                EpgModulesEditActivity.ModuleListAdapter moduleListAdapter = (EpgModulesEditActivity.ModuleListAdapter) target;
                int moduleIndex = EpgModulesEditActivity.ModuleListAdapter.DEFAULT_INDEX;
                moduleListAdapter.getClass();
                // The throttle timestamp is kept on the outer activity, not on the adapter.
                if (SystemClock.elapsedRealtime() - moduleListAdapter.outer.lastUpdate >= 500) {
                    EpgModulesEditActivity epgModulesEditActivity = moduleListAdapter.outer;
                    epgModulesEditActivity.lastUpdate = SystemClock.elapsedRealtime();
                    // The view's tag must hold the ListItemInfo. Its fileName appears in the
                    // message, and DeleteFileClickListener receives it for the Yes button.
                    final ListItemInfo listItemInfo = (ListItemInfo) view.getTag();
                    // The No button has no listener, so pressing it only closes the dialog.
                    new AlertDialog.Builder(moduleListAdapter.activity, 2131951822).setTitle("Confirm").setMessage("Do you really want to remove the epgModule " + listItemInfo.fileName + "?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.yes, new DeleteFileClickListener(moduleListAdapter, listItemInfo)).setNegativeButton(android.R.string.no, (DialogInterface.OnClickListener) null).show();
                    return;
                }
                return;
            case 3:
                ListEditDialog listEditDialog = (ListEditDialog) target;
                int flag = ListEditDialog.DEFAULT_FLAG;
                listEditDialog.getClass();
                // A shorter 100 ms gap applies here, and the groups section follows the header
                // checkbox's current checked state.
                if (SystemClock.elapsedRealtime() - listEditDialog.lastClickTime >= 100) {
                    listEditDialog.lastClickTime = SystemClock.elapsedRealtime();
                    listEditDialog.updateGroupsSection(((CheckBox) listEditDialog.findViewById(R.id.headerCheckbox)).isChecked());
                    return;
                }
                return;
            case 4:
                StreamsEditDialog streamEditDialog = (StreamsEditDialog) target;
                int defaultValue = StreamsEditDialog.DEFAULT_VALUE;
                streamEditDialog.getClass();
                if (SystemClock.elapsedRealtime() - streamEditDialog.lastTimeB >= 500) {
                    streamEditDialog.lastTimeB = SystemClock.elapsedRealtime();
                    CategoryPickerDialog categoryPickerDialog = new CategoryPickerDialog(streamEditDialog.activity, "Select Channel Category");
                    categoryPickerDialog.listener = new StreamsTextListener(streamEditDialog);
                    categoryPickerDialog.show();
                    AbsListView absListView = categoryPickerDialog.mListView;
                    // Choice mode 2 is AbsListView.CHOICE_MODE_MULTIPLE, so several categories can
                    // be picked at once.
                    absListView.setChoiceMode(2);
                    StreamItem streamItem = streamEditDialog.stream;
                    String[] categoryTokens;
                    // categoryTokens is read while holding the stream's lock.
                    synchronized (streamItem) {
                        categoryTokens = streamItem.categoryTokens;
                    }
                    // The picker is already showing when its items are built from the stream's
                    // current category tokens.
                    categoryPickerDialog.setItems(CategoryPickerDialog.CategoryListBuilder.buildCategories(categoryTokens));
                    return;
                }
                return;
            default:
                StreamsExtractActivity streamsExtractActivity = (StreamsExtractActivity) target;
                int startIndex = StreamsExtractActivity.startIndex;
                streamsExtractActivity.getClass();
                if (SystemClock.elapsedRealtime() - streamsExtractActivity.lastClickTime >= 500) {
                    streamsExtractActivity.lastClickTime = SystemClock.elapsedRealtime();
                    AdapterView adapterView = streamsExtractActivity.listSpinner;
                    // str holds the message shown when extraction cannot start. It is "No list"
                    // when there is no spinner, and "No list uri" when nothing is selected or the
                    // selection's uri is Uri.EMPTY.
                    String str = "No list";
                    if (adapterView != null) {
                        StreamSource streamSource = (StreamSource) adapterView.getSelectedItem();
                        if (streamSource == null || streamSource.getUri() == Uri.EMPTY) {
                            str = "No list uri";
                        } else {
                            // Lists on external storage skip the network check but need read
                            // permission on API 23 and up; all other lists need the network
                            // instead.
                            if (AppUtils.isOnExternalStorage(streamSource)) {
                                // Below API 23, permissions are granted at install time, so
                                // extraction starts at once.
                                if (Build.VERSION.SDK_INT < 23 || ContextCompat.checkSelfPermission(streamsExtractActivity, "android.permission.READ_EXTERNAL_STORAGE") == 0) {
                                    streamsExtractActivity.extractStreams(streamSource);
                                    return;
                                } else if (ContextCompat.checkSelfPermission(streamsExtractActivity, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                                    // If Android says a rationale should be shown, a dialog
                                    // explains the need and StoragePermissionListener handles OK.
                                    // Otherwise, permission is requested directly with request
                                    // code 1.
                                    if (ActivityCompat.shouldShowRequestPermissionRationale(streamsExtractActivity, "android.permission.READ_EXTERNAL_STORAGE")) {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(streamsExtractActivity, 2131951822);
                                        builder.setMessage("This list is on External Storage which requires access permission!");
                                        builder.setPositiveButton(android.R.string.ok, new StoragePermissionListener(streamsExtractActivity));
                                        builder.setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null);
                                        builder.create().show();
                                        return;
                                    }
                                    // The request's result goes to the activity's
                                    // onRequestPermissionsResult; extraction is not started here.
                                    ActivityCompat.requestPermissions(streamsExtractActivity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 1);
                                    return;
                                } else {
                                    return;
                                }
                            }
                            if (!AppUtils.isNetworkAvailable(streamsExtractActivity.activity)) {
                                AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
                                return;
                            } else {
                                streamsExtractActivity.extractStreams(streamSource);
                                return;
                            }
                        }
                    }
                    AppUtils.showMessage(Toast.LENGTH_SHORT, str);
                    return;
                }
                return;
        }
    }
}
