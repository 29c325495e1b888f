/*
 * Turns the result of an XML import into a confirmation dialog counting the channels, streams and
 * lists found. Pressing Import passes the three lists and the dialog view to
 * ExportOptionsConfirmListener. Errors become a short toast under the finishing and stage checks,
 * and cancelling does nothing.
 */
package com.sellalix.tvstreams;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import app.ui.ExportOptionsConfirmListener;

import java.util.ArrayList;
import java.util.Locale;

public final class ImportConfirmListener implements XmlImportTask.ImportCallback
{
	public final MainActivity activity;
	
	public ImportConfirmListener(final MainActivity activityParam)
	{
		super();
		
		activity = activityParam;
	}
	
	@Override
	public void onResult(final ArrayList channelListItems, final ArrayList streamItems, final ArrayList playlistItems)
	{
		// Skip the dialog when the activity is closing or mainStage is 0; the loaded items
		// are then dropped.
		if(activity.isFinishing() || TVStreamsApplication.instance.mainStage == 0) return;
		
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity.self, R.style.DialogTheme);
		final View contentView = activity.getLayoutInflater().inflate(R.layout.layout_import_confirm, null);
		
		final TextView messageView = contentView.findViewById(R.id.import_text);
		
		// The total is the sum of the three sizes, e.g. 2 channels, 5 streams and 1 list give
		// "Found: 8 items"; Locale.US keeps the digits ASCII whatever the device locale.
		messageView.setText(String.format(Locale.US, "Found: %d items", channelListItems.size() + streamItems.size() + playlistItems.size()));
		
		((CheckBox) contentView.findViewById(R.id.import_channels)).setText("Channels:" + channelListItems.size());
		((CheckBox) contentView.findViewById(R.id.import_streams)).setText("Streams:" + streamItems.size());
		((CheckBox) contentView.findViewById(R.id.import_lists)).setText("Lists:" + playlistItems.size());
		
		dialogBuilder.setView(contentView);
		dialogBuilder.setTitle("Import Database");
		dialogBuilder.setNegativeButton("Cancel", null);
		// The listener gets the inflated view holding the three check boxes, along with the three
		// lists; Cancel has no listener and only closes the dialog.
		dialogBuilder.setPositiveButton("Import", new ExportOptionsConfirmListener(this, contentView, channelListItems, streamItems, playlistItems));
		dialogBuilder.show();
	}
	
	@Override
	public void onError(final String error)
	{
		// No toast once the activity is finishing, whatever the stage.
		if(activity.isFinishing()) return;
		
		// Errors are shown only once mainStage is 3 or higher; otherwise they are dropped.
		if(TVStreamsApplication.instance.mainStage >= 3)
		{
			AppUtils.showMessage(Toast.LENGTH_SHORT, error);
		}
	}
	
	@Override
	public void onCancel()
	{
	}
}
