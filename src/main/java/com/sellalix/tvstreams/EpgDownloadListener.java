/*
 * Reports an EPG download for one channel in the edit activity. The start refreshes the list and
 * shows a toast, and the finish refreshes unless channelsEditStage is 0. Errors toast only at
 * later stages, and onProgramsLoaded does nothing.
 */
package com.sellalix.tvstreams;

import android.widget.Toast;

import java.util.ArrayList;

public final class EpgDownloadListener implements EpgLoadTask.EpgLoadListener
{
	public final ChannelsEditActivity activity;
	public final Channel channel;
	
	public EpgDownloadListener(final ChannelsEditActivity activityParam, final Channel channelParam)
	{
		super();
		
		activity = activityParam;
		channel = channelParam;
	}
	
	@Override
	public void onStart()
	{
		activity.channelsAdapter.notifyDataSetChanged();
		// The toast is the fixed prefix plus the channel name, e.g. channel "News" gives
		// "Downloading EPG for News".
		AppUtils.showMessage(Toast.LENGTH_SHORT, "Downloading EPG for " + channel.name);
	}
	
	@Override
	public void onFinished()
	{
		// No refresh while channelsEditStage is 0.
		if(TVStreamsApplication.instance.channelsEditStage == 0)return;
		
		activity.channelsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onError(final String error)
	{
		// Errors show only when channelsEditStage is at least 3.
		if(TVStreamsApplication.instance.channelsEditStage >= 3)
		{
			AppUtils.showMessage(Toast.LENGTH_SHORT, error);
		}
	}
	
	@Override
	public void onProgramsLoaded(final ArrayList streamEpg)
	{
	}
}
