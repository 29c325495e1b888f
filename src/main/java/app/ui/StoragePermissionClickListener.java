/*
 * Requests the read-external-storage permission for the list edit dialog's activity when the
 * dialog button is clicked. The constructor fixes requestCode at 1, so the switch always takes the
 * request branch. The permission result reaches the activity with code 1.
 */
package app.ui;

import android.Manifest;
import android.content.DialogInterface;

import com.sellalix.tvstreams.ListEditDialog;
import androidx.core.app.ActivityCompat;

public final class StoragePermissionClickListener implements DialogInterface.OnClickListener
{
	public final ListEditDialog dialog;
	public final int requestCode;

	public StoragePermissionClickListener(ListEditDialog dialog)
	{
		this.dialog = dialog;
		this.requestCode = 1;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		ListEditDialog listEditDialog = this.dialog;
		int rc = requestCode;
		switch (rc)
		{
			case 1:
				ActivityCompat.requestPermissions(listEditDialog.activity, new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, rc);
				break;
			default:
				break;
		}
	}
}
