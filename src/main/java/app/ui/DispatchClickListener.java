/*
 * A single view click listener serves four screens. Each branch first ignores a click that comes
 * within 500 ms of the last accepted one, using a timestamp field kept on its own target. It then
 * runs that screen's action: applying a picked value, passing a channel to the logo-update
 * callback, or dismissing a dialog.
 */
package app.ui;

import android.os.SystemClock;
import android.view.View;

import com.sellalix.tvstreams.Channel;
import com.sellalix.tvstreams.ChannelEditDialog;
import com.sellalix.tvstreams.ChannelsEditAdapter;
import com.sellalix.tvstreams.StreamsEditDialog;
import kotlin.jvm.internal.Intrinsics;

/**
 * type picks the target's class: 0 ChannelEditDialog, 1 ChannelsEditAdapter, 2 ExtractLogDialog,
 * anything else StreamsEditDialog. A mismatched target throws ClassCastException.
 */
public final class DispatchClickListener implements View.OnClickListener
{
	public final int type;
	public final Object target;

	public DispatchClickListener(Object target, int type)
	{
		this.type = type;
		this.target = target;
	}

	@Override
	public final void onClick(View v)
	{
		Object o = target;

		switch (type)
		{
			case 0:
			{
				ChannelEditDialog channelEditDialog = (ChannelEditDialog) o;
				// Debounce example: with a stored time of 10000 ms, a click at 10300 is dropped
				// (300 < 500) and one at 10600 is accepted. The time is updated only for accepted
				// clicks, so steady tapping still lets one click through every 500 ms.
				if (SystemClock.elapsedRealtime() - channelEditDialog.retryDelayMillis < 500)
					return;
				channelEditDialog.retryDelayMillis = SystemClock.elapsedRealtime();

				channelEditDialog.applyPickedValue(2, null);
				break;
			}
			case 1:
			{
				ChannelsEditAdapter channelsEditAdapter = (ChannelsEditAdapter) o;
				Intrinsics.checkNotNullParameter(channelsEditAdapter, "this$0");
				Intrinsics.checkNotNullParameter(v, "v12");

				if (SystemClock.elapsedRealtime() - channelsEditAdapter.lastToggleTime < 500)
					return;
				channelsEditAdapter.lastToggleTime = SystemClock.elapsedRealtime();

				// If no channel is found for the view, nothing is reported, but the debounce time
				// has already been updated.
				Channel channel = ChannelsEditAdapter.findChannelForView(v);
				ChannelsEditAdapter.ChannelActionListener listener = channelsEditAdapter.listener;
				if (listener != null && channel != null)
					listener.onLogoUpdate(channel);
				break;
			}
			case 2:
			{
				ExtractLogDialog extractLogDialog = (ExtractLogDialog) o;
				if (SystemClock.elapsedRealtime() - extractLogDialog.lastClickTime < 500)
					return;
				extractLogDialog.lastClickTime = SystemClock.elapsedRealtime();

				try
				{
					extractLogDialog.dismiss();
				}
				catch (Exception e)
				{
					// Dismissal failures are printed and reported under AppError with action "o3",
					// so the click never throws.
					AnalyticsLogger.logError(e, e, "AppError", "o3");
				}
				break;
			}
			default:
			{
				StreamsEditDialog streamDialog = (StreamsEditDialog) o;
				if (SystemClock.elapsedRealtime() - streamDialog.lastTimeB < 500)
					return;
				streamDialog.lastTimeB = SystemClock.elapsedRealtime();

				try
				{
					streamDialog.dismiss();
				}
				catch (Exception e)
				{
					// This is the same handling as the log dialog, with action "v0".
					AnalyticsLogger.logError(e, e, "AppError", "v0");
				}
				break;
			}
		}
	}
}
