/*
 * Finishes an import step in the EPG update chain. On success it stores each positive data version
 * from the import task and then forwards success. Errors and finish are passed on to the outer
 * task's callback when one is set.
 */
package com.sellalix.tvstreams;

import android.content.SharedPreferences;
import android.text.TextUtils;

public final class PrefSyncListener implements ImportTask.ImportCallback
{
	public final EpgUpdateTask.SyncFrame listener;
	
	public PrefSyncListener(final EpgUpdateTask.SyncFrame listenerParam)
	{
		listener = listenerParam;
	}
	
	@Override
	public void onSuccess()
	{
		final SharedPreferences.Editor editor = listener.parent.task.prefs.edit();
		
		// A version of 0 or less is not written, so the stored one stays; e.g. channelsVersion 5
		// with streamsVersion 0 updates only the channels key.
		if(listener.parent.task.importTask.channelsVersion > 0)
		{
			editor.putInt("prefDatabaseChannelsVersion", listener.parent.task.importTask.channelsVersion);
		}
		
		if(listener.parent.task.importTask.streamsVersion > 0)
		{
			editor.putInt("prefDatabaseStreamsVersion", listener.parent.task.importTask.streamsVersion);
		}
		
		if(listener.parent.task.importTask.listsVersion > 0)
		{
			editor.putInt("prefDatabaseListsVersion", listener.parent.task.importTask.listsVersion);
		}
		
		editor.apply();
		
		if(listener.parent.task.callback != null)
		{
			listener.parent.task.callback.onSuccess();
		}
	}

	@Override
	public void onError(final String error)
	{
		if(listener.parent.task.callback != null)
		{
			// Null or empty errors are not forwarded.
			if(!TextUtils.isEmpty(error))
			{
				listener.parent.task.callback.onError(error);
			}
		}
	}

	@Override
	public void onFinished()
	{
		if(listener.parent.task.callback != null)
		{
			listener.parent.task.callback.onFinished();
		}
	}
}
