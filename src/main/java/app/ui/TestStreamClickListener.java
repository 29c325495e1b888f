/*
 * Plays the channel options dialog's stream in the main activity when clicked, using the same
 * mainStage and 500 ms gates as the test button. It then either disables the clicked view and
 * keeps the dialog open, or dismisses the dialog.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.TVStreamsApplication;

public final class TestStreamClickListener implements View.OnClickListener
{
	public final ChannelOptionsDialog controller;
	public final boolean forced;

	public TestStreamClickListener(ChannelOptionsDialog controller, boolean forced)
	{
		this.controller = controller;
		this.forced = forced;
	}

	@Override
	public final void onClick(final View v)
	{
		ChannelOptionsDialog channelOptionsDialog = controller;

		// Does nothing until mainStage reaches 4.
		if (TVStreamsApplication.instance.mainStage < 4)
			return;

		if (SystemClock.elapsedRealtime() - channelOptionsDialog.startTime < 500)
			return;
		channelOptionsDialog.startTime = SystemClock.elapsedRealtime();

		ChannelOptionsDialog.DismissListener listener = channelOptionsDialog.listener;
		final StreamItem stream = channelOptionsDialog.channel;
		if (listener != null && stream != null)
			((MainActivityListener) listener).activity.playStream(stream, true);

		// Example: with hasFocusButtons true, forced false, fromMainScreen false and a stream id
		// of 0, the dialog stays open. With id 12 and the same flags, it is dismissed. getStreamId
		// is reached only when both forced and fromMainScreen are false.
		if (channelOptionsDialog.hasFocusButtons && (forced || channelOptionsDialog.fromMainScreen || stream.getStreamId() <= 0))
		{
			v.setEnabled(false);
			// The disabled view is handed to a task run 2000 ms later on the dialog's UI handler.
			// hasStreamChanged is set true here, while the other listeners clear it before
			// dismissing.
			ChannelOptionsDialog.uiHandler.postDelayed(new BackgroundTaskRunnable(v, 2), 2000);
			channelOptionsDialog.hasStreamChanged = true;
		}
		else
		{
			channelOptionsDialog.dismissSafely();
		}
	}
}
