package com.sellalix.tvstreams;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

public final class ChannelLogoListener implements LogoDownloadTask.LogoDownloadListener
{
	public final ChannelsEditActivity activity;
	public final Channel channel;
	
	public ChannelLogoListener(final ChannelsEditActivity activityParam, final Channel channelParam)
	{
		super();
		
		activity = activityParam;
		channel = channelParam;
	}
	
	@Override
	public void onStart()
	{
	}
	
	@Override
	public void onError(final String error)
	{
	}
	
	@Override
	public void onFinished()
	{
		// No refresh while channelsEditStage is 0.
		if(TVStreamsApplication.instance.channelsEditStage == 0)return;
		
		activity.channelsAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onLogoLoaded(Drawable drawable)
	{
		// While channelsEditStage is 0 the logo is not shared.
		if(TVStreamsApplication.instance.channelsEditStage == 0)return;
		
		// Share the loaded logo with every other channel using the same logo file
		for(Channel channelItem : activity.channels)
		{
			// Skip the source channel itself, and share nothing when its logo file is empty, so
			// channels without a logo are never matched.
			if(channel != channelItem && !TextUtils.isEmpty(channel.logoFile))
			{
				if(channel.logoFile.equals(channelItem.logoFile))
				{
					channelItem.setLogo(channel.logo);
					channelItem.setLogoLoaded(channel.logoLoaded);
				}
			}
		}
	}
}
