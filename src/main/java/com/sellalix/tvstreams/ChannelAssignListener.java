/*
 * Handles a single choice from a channel picker for the activity's stream. No choice clears the
 * stream's channel link, and a positive position assigns a channel. Every single-item choice then
 * closes both the picker and the activity.
 */
package com.sellalix.tvstreams;

import app.ui.ChoiceItem;
import app.ui.ContentUpdateTask;

import kotlin.NotImplementedError;

public final class ChannelAssignListener implements PickerDialog.OnPickerListener
{
	public final ChannelsAssignActivity activity;
	public final Channel channel;
	public final PickerDialog dialog;
	
	public ChannelAssignListener(final ChannelsAssignActivity activityParam, final Channel channelParam, final PickerDialog dialogParam)
	{
		super();
		
		activity = activityParam;
		channel = channelParam;
		dialog = dialogParam;
	}
	
	@Override
	public void onItemsSelected(final ChoiceItem[] items)
	{
		throw new NotImplementedError();
	}
	
	@Override
	public void onItemSelected(final ChoiceItem item)
	{
		// A null item resets the stream to channel id -1, restores the channel's name, and writes
		// the name, logo and id through ContentUpdateTask keyed by the stream id.
		if(item == null)
		{
			activity.streamItem.setChannelId(-1L);
			activity.streamItem.setName(channel.name);

			final ContentUpdateTask updateTask = new ContentUpdateTask();

			updateTask.values.put("stream_name", channel.name);
			updateTask.values.put("stream_logo", channel.logoFile);
			updateTask.values.put("stream_channel_id", -1L);
			updateTask.execute(activity.streamItem.getStreamId());
		}
		
		else if(item.position > 0)
		{
			channel.setChannelId(item.position);
			activity.assignChannel(channel);
		}
		
		// Runs for null, positive and non-positive items alike, so a position of 0 closes without
		// any change.
		dialog.dismiss();
		activity.finish();
	}
	
	@Override
	public void onDismissed()
	{
	}
}
