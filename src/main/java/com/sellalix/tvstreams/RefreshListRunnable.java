/*
 * Continues a stream-test chain by having the callback's activity probe the next of its remaining
 * streams.
 */
package com.sellalix.tvstreams;

final class RefreshListRunnable implements Runnable
{
	private final StreamTestCallback callback;


	RefreshListRunnable(StreamTestCallback callback)
	{
		this.callback = callback;
	}

	@Override
	public void run()
	{
		callback.activity.probeNextStream(callback.streams);
	}
}
