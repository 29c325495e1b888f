/*
 * Tests the channel options dialog's stream when its button is clicked. It does nothing until
 * mainStage reaches 4 or within 500 ms of the last accepted click. Without a network it shows a
 * toast and keeps the dialog open. Otherwise it finds the stream by the channel's URL in the main
 * activity and starts a StreamPlayer, shown with an indeterminate, cancelable progress dialog and
 * given an AdsRefreshListener. The options dialog is then dismissed, whether or not a test
 * started.
 */
package app.ui;

import android.app.ProgressDialog;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.sellalix.tvstreams.AdsRefreshListener;
import com.sellalix.tvstreams.AppUtils;
import com.sellalix.tvstreams.ChannelOptionsDialog;
import com.sellalix.tvstreams.MainActivity;
import com.sellalix.tvstreams.MainActivityListener;
import com.sellalix.tvstreams.StreamPlayer;
import com.sellalix.tvstreams.TVStreamsApplication;
import kotlin.jvm.internal.Intrinsics;

public final class TestStreamButtonListener implements View.OnClickListener
{
	public final ChannelOptionsDialog controller;

	public TestStreamButtonListener(ChannelOptionsDialog controller)
	{
		this.controller = controller;
	}

	@Override
	public final void onClick(final View v)
	{
		ChannelOptionsDialog channelOptionsDialog = controller;

		// Uses the same mainStage gate and 500 ms debounce as TestStreamClickListener.
		if (TVStreamsApplication.instance.mainStage < 4)
			return;

		if (SystemClock.elapsedRealtime() - channelOptionsDialog.startTime < 500)
			return;
		channelOptionsDialog.startTime = SystemClock.elapsedRealtime();

		if (!AppUtils.isNetworkAvailable(channelOptionsDialog.owner))
			AppUtils.showMessage(Toast.LENGTH_SHORT, "Network not available!");
		else
		{
			ChannelOptionsDialog.DismissListener listener = channelOptionsDialog.listener;

			if (listener != null)
			{
				// The URL is read from the dialog's channel, which must be non-null here.
				String url = channelOptionsDialog.channel.getUrl();
				MainActivity activity = ((MainActivityListener) listener).activity;
				// An empty URL or an unknown stream starts no test, but the dialog is still
				// dismissed below.
				if (!TextUtils.isEmpty(url))
				{
					StreamItem channel = activity.findStreamByUrl(url);

					if (channel != null)
					{
						StreamPlayer streamPlayer = new StreamPlayer(activity.self, channel);
						MainActivity mainActivity = activity.self;
						Intrinsics.checkNotNullParameter(mainActivity, "activity");
						ProgressDialog progressDialog = new ProgressDialog(mainActivity, 2131951822);
						streamPlayer.progressDialog = progressDialog;
						progressDialog.setTitle("Test Stream");

						ProgressDialog progressDialog2 = streamPlayer.progressDialog;
						Intrinsics.checkNotNull(progressDialog2);
						progressDialog2.setMessage("Stream testing in progress ...");

						ProgressDialog progressDialog3 = streamPlayer.progressDialog;
						Intrinsics.checkNotNull(progressDialog3);
						progressDialog3.setIndeterminate(true);

						ProgressDialog progressDialog4 = streamPlayer.progressDialog;
						Intrinsics.checkNotNull(progressDialog4);
						progressDialog4.setCancelable(true);

						ProgressDialog progressDialog5 = streamPlayer.progressDialog;
						Intrinsics.checkNotNull(progressDialog5);

						// Cancelling the progress dialog passes control to CancelListener2, which
						// holds the player.
						progressDialog5.setOnCancelListener(new CancelListener2(streamPlayer));
						ProgressDialog progressDialog6 = streamPlayer.progressDialog;
						Intrinsics.checkNotNull(progressDialog6);
						progressDialog6.show();
						ProgressDialog progressDialog7 = streamPlayer.progressDialog;
						Intrinsics.checkNotNull(progressDialog7);

						// The playback listener is attached before start(), so it is in place from
						// the beginning of playback.
						streamPlayer.playbackListener = new AdsRefreshListener(activity, channel);
						streamPlayer.start();
					}
				}
			}

			channelOptionsDialog.hasStreamChanged = false;
			channelOptionsDialog.dismissSafely();
		}
	}
}
