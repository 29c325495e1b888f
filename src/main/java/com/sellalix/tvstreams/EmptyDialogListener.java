/*
 * Implements the export callback with no methods of its own and keeps no state.
 */
package com.sellalix.tvstreams;

public final class EmptyDialogListener implements XmlExportTask.ExportCallback
{
	public EmptyDialogListener(final MainActivity activityParam)
	{
		super();
	}
}
