/*
 * Reads the lists from the activity's database and posts them to ExtractStartRunnable on the UI
 * thread, but only when ActivityTracker reports a type of at least 3.
 */
package com.sellalix.tvstreams;

import app.ui.ActivityTracker;

import java.util.ArrayList;

final class ExtractCheckTask implements Runnable
{
	final MainActivity activity;


	ExtractCheckTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		ArrayList lists = activity.database.getLists(false);

		if(ActivityTracker.getActivityType(activity.self) >= 3)
		{
			activity.runOnUiThread(new ExtractStartRunnable(this, lists));
		}
	}
}
