/*
 * Dialog button handler that asks Android for READ_EXTERNAL_STORAGE for the given activity, using
 * request code 1 whichever button was pressed. The answer comes back to the activity's
 * permission-result callback under that code.
 */
package app.ui;

import android.content.DialogInterface;

import com.sellalix.tvstreams.StreamsExtractActivity;

import androidx.core.app.ActivityCompat;

public final class StoragePermissionListener implements DialogInterface.OnClickListener {
    public final StreamsExtractActivity activity;
    public final int requestCode;

    public StoragePermissionListener(StreamsExtractActivity activity) {
        this.activity = activity;
        this.requestCode = 1;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        if (this.requestCode == 1) {
            ActivityCompat.requestPermissions(this.activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, this.requestCode);
        }
    }
}
