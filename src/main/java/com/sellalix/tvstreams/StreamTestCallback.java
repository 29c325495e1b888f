/*
 * Playback listener for testing one stream out of a shared list of pending streams in
 * MainActivity. When a test ends, it unflags the stream, refreshes its views if the test finished,
 * and removes it from the list. It then either posts RefreshListRunnable to probe the next stream
 * or clears referencesBusy to end the chain.
 */
package com.sellalix.tvstreams;

import android.widget.Toast;

import app.ui.StreamItem;
import app.ui.TimedFlag;

import java.util.List;

final class StreamTestCallback implements StreamPlayer.PlaybackListener
{
	final MainActivity activity;
	private final StreamItem stream;
	final List streams;


	StreamTestCallback(MainActivity activity, StreamItem stream, List streams)
	{
		this.activity = activity;
		this.stream = stream;
		this.streams = streams;
	}

	@Override
	public void onStart()
	{
		// Each callback first returns when the activity is finishing, so nothing touches a closing
		// screen.
		if(activity.isFinishing()) return;
		AppUtils.showMessage(Toast.LENGTH_SHORT, "Testing stream\nUrl: " + stream.getUrl() + "\nName: " + stream.getDisplayName());
	}

	@Override
	public void onResult(TimedFlag timedFlag)
	{
		if(activity.isFinishing()) return;
		// Results are ignored while mainStage is zero.
		if(TVStreamsApplication.instance.mainStage == 0) return;
	}

	@Override
	public void onFinished(boolean isFinished)
	{
		if(activity.isFinishing()) return;
		if(TVStreamsApplication.instance.mainStage == 0) return;

		stream.setFlagged(false);

		if(isFinished)
		{
			activity.adapter.refreshStreamViews(stream);
		}

		// The stream is removed before the size check. With 3 pending streams, finishing one
		// leaves 2 and posts the next probe; finishing the last leaves 0 and clears
		// referencesBusy.
		streams.remove(stream);

		// Below mainStage 3, unless the background-work preference is on, the chain stops even
		// if streams remain.
		if(TVStreamsApplication.instance.mainStage < 3 && !activity.userPrefs.getBoolean("prefBackgroundWork", false))
		{
			activity.referencesBusy = false;
		}
		else if(streams.size() > 0)
		{
			activity.mainHandler.post(new RefreshListRunnable(this));
		}
		else
		{
			activity.referencesBusy = false;
		}
	}
}
