/*
 * Requests one storage permission when the user agrees in a dialog, picking read or write access
 * from the request code.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.MainActivity;

public final class PermissionRequestClickListener implements DialogInterface.OnClickListener {

    public final MainActivity activity;
    public final int requestCode;

    public PermissionRequestClickListener(MainActivity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String permission;
        // Codes 1 and 2 ask for read access, 3 and 4 for write access; any other code closes the
        // dialog without a request.
        if (requestCode == 1 || requestCode == 2) {
            permission = "android.permission.READ_EXTERNAL_STORAGE";
        } else if (requestCode == 3 || requestCode == 4) {
            permission = "android.permission.WRITE_EXTERNAL_STORAGE";
        } else {
            return;
        }
        // The same request code is passed on so the activity's permission-result callback can tell
        // which flow asked.
        androidx.core.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
