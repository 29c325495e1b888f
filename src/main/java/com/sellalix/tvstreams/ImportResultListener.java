/*
 * Feeds a list load into a picker dialog: the items go in as a new ArrayList copy, and a load with
 * no results closes the dialog.
 */
package com.sellalix.tvstreams;

import app.ui.ChoiceItem;

import java.util.ArrayList;
import java.util.List;

public final class ImportResultListener implements ListLoadTask.ListLoadCallback
{
	public final PickerDialog dialog;
	
	public ImportResultListener(final PickerDialog dialogParam)
	{
		super();
		
		dialog = dialogParam;
	}
	
	@Override
	public void onListLoaded(final List<ChoiceItem> items)
	{
		dialog.setItems(new ArrayList<>(items));
	}
	
	@Override
	public void onNoResults()
	{
		dialog.dismiss();
	}
}
