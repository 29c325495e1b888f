/*
 * Fills the edit activity's channel lists from a channel load. The start clears both lists, and
 * loaded channels go into the full list and then into the visible list, either through the current
 * search filter or as a full copy. Load errors may show a toast.
 */
package com.sellalix.tvstreams;

import android.text.TextUtils;
import android.widget.Toast;

import java.util.List;

public final class ChannelsEditListener implements ChannelLoadTask.LoadCallback
{
	public final ChannelsEditActivity activity;
	
	public ChannelsEditListener(final ChannelsEditActivity activityParam)
	{
		super();
		
		activity = activityParam;
	}
	
	@Override
	public void onStart()
	{
		// Both lists are emptied and the adapter refreshed so the old rows disappear while
		// loading.
		activity.visibleChannels.clear();
		activity.channels.clear();
		activity.channelsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onChannelsLoaded(final List<Channel> channelsList)
	{
		// While channelsEditStage is 0 the loaded channels are ignored and the lists stay empty.
		if(TVStreamsApplication.instance.channelsEditStage == 0) return;
		
		// Filled before the branch so the full copy below contains the new channels.
		activity.channels.addAll(channelsList);
		
		if(activity.searchView != null && !TextUtils.isEmpty(activity.searchView.getQuery()))
		{
			activity.filterChannels(activity.searchView.getQuery().toString());
		}
		
		else
		{
			activity.visibleChannels.addAll(activity.channels);
		}
		
		activity.channelsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onFinished()
	{
	}
	
	@Override
	public void onDismissed()
	{
	}
	
	@Override
	public void onError(final String error)
	{
		// Errors show only when channelsEditStage is at least 3.
		if(TVStreamsApplication.instance.channelsEditStage < 3)return;
		
		AppUtils.showMessage(Toast.LENGTH_SHORT, error);
	}
}
