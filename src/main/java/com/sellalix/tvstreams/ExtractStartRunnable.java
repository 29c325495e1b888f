/*
 * Runs on the UI thread with the lists that ExtractCheckTask read. A non-empty list opens
 * StreamsExtractActivity for a result with request code 204. An empty one shows a dialog telling
 * the user to create a list first.
 */
package com.sellalix.tvstreams;

import android.app.AlertDialog;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

final class ExtractStartRunnable implements Runnable
{
	private final ExtractCheckTask task;
	private final List lists;


	ExtractStartRunnable(ExtractCheckTask task, ArrayList lists)
	{
		this.task = task;
		this.lists = lists;
	}

	@Override
	public void run()
	{
		if(lists.size() > 0)
		{
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing StreamsExtractActivity in the task
			// forward and closes the activities above it, instead of stacking a second copy.
			task.activity.startActivityForResult(new Intent(task.activity.self, StreamsExtractActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), 204);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(task.activity.self, 2131951822);
			builder.setTitle("No Lists defined!");
			builder.setMessage("You must first create a list using Edit Lists. Then, here you will be able to extract the streams from it.");
			builder.setNegativeButton("Close", null);
			builder.show();
		}
	}
}
