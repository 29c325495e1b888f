/*
 * Dialog button handler that asks the system for external storage read access for a channel edit
 * dialog's activity.
 */
package app.ui;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import com.sellalix.tvstreams.ChannelEditDialog;

public final class PermissionRequestClickListener2 implements DialogInterface.OnClickListener {
    public final ChannelEditDialog owner;
    public final int permissionRequestCode;

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        ChannelEditDialog owner = this.owner;
        int permissionRequestCode = this.permissionRequestCode;
        // Only request codes 2 and 3 trigger a request, and any other code does nothing. The code
        // is passed through so the permission result can be matched to it.
        if (permissionRequestCode == 2 || permissionRequestCode == 3) {
            String[] permissions = {"android.permission.READ_EXTERNAL_STORAGE"};
            ActivityCompat.requestPermissions(owner.activity, permissions, permissionRequestCode);
        }
    }

    public PermissionRequestClickListener2(ChannelEditDialog owner, int permissionRequestCode) {
        this.owner = owner;
        this.permissionRequestCode = permissionRequestCode;
    }
}
