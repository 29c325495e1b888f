/*
 * Base task for loading choice items; subclasses override doInBackground, which throws here.
 */
package com.sellalix.tvstreams;

import android.os.AsyncTask;

import app.ui.ChoiceItem;

import java.util.List;

public class ListLoadTask extends AsyncTask<Object, Object, List<ChoiceItem>>
{
	public interface ListLoadCallback
	{
		void onNoResults();

		void onListLoaded(final List<ChoiceItem> items);
	}

	public ListLoadCallback listener;
	
	@Override
	protected List<ChoiceItem> doInBackground(final Object[] params)
	{
		throw new AbstractMethodError();
	}
	
	@Override
	public final void onPostExecute(final List<ChoiceItem> items)
	{
		super.onPostExecute(items);

		// With no listener the result is dropped; a non-null list, even an empty one, goes to
		// onListLoaded, and only null means no results.
		if(listener == null)
		{
			return;
		}

		else if(items != null)
		{
			listener.onListLoaded(items);
		}
		
		else
		{
			listener.onNoResults();
		}
	}
}
