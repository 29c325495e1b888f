/*
 * Click handler that opens a file picker for a channel edit dialog. It first asks for storage read
 * permission when needed, and it ignores repeat clicks within 500 ms of the dialog's timestamp.
 */
package app.ui;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.sellalix.tvstreams.ChannelsEditActivity;
import com.sellalix.tvstreams.ChannelEditDialog;

public final class RequestStoragePermissionClickListener implements View.OnClickListener {
    public final ChannelEditDialog owner;
    public final Activity activity;

    public RequestStoragePermissionClickListener(ChannelEditDialog owner, ChannelsEditActivity activity) {
        this.owner = owner;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        ChannelEditDialog owner = this.owner;
        if (SystemClock.elapsedRealtime() - owner.lastClickTime >= 500L) {
            owner.lastClickTime = SystemClock.elapsedRealtime();
            // Below API 23, permissions are granted at install, so the picker opens directly. On
            // newer versions it opens directly only when the check returns 0. Both paths use code
            // 2.
            if (Build.VERSION.SDK_INT >= 23 && ContextCompat.checkSelfPermission(activity, "android.permission.READ_EXTERNAL_STORAGE") != 0) {
                owner.requestStoragePermission(2);
            } else {
                owner.showFilePicker(2);
            }
        }
    }
}
