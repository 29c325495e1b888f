/*
 * Holds a stream's playback flags and elapsed-realtime timestamps as plain mutable fields, with no
 * synchronization. reset clears every flag and sets pausedAt, stoppedAt and errorCode to -1;
 * startedAt and startTime are not touched. retryLimit is fixed at 2.
 */
package app.ui;

import android.os.SystemClock;

public final class StreamStateTracker
{
	public boolean running;
	public boolean loaded;
	public boolean seeking;
	public boolean buffering;
	public boolean ended;
	public boolean stopped;
	public boolean failed;

	public long startedAt = -1;
	public long pausedAt;
	public long stoppedAt;
	public long startTime;

	public int errorCode;
	public final int retryLimit;

	public StreamStateTracker()
	{
		reset();
		retryLimit = 2;
	}

	/**
	 * Can the stream be played?
	 */
	public final boolean isPlayable()
	{
		return running && !failed;
	}

	/**
	 * Reset to initial state.
	 */
	public final void reset()
	{
		running = false;
		loaded = false;
		seeking = false;
		buffering = false;
		ended = false;
		stopped = false;
		failed = false;
		pausedAt = -1;
		stoppedAt = -1;
		errorCode = -1;
	}

	public final void markStopped()
	{
		// After this call isPlayable is false, because running is cleared. The stopped flag itself
		// is left unchanged.
		buffering = true;
		running = false;
		loaded = false;
		ended = true;
		stoppedAt = SystemClock.elapsedRealtime();
	}

	public final void setSeeking(boolean seeking)
	{
		this.seeking = seeking;
		ended = false;
		if (seeking)
		{
			// Starting a seek sets stopped. Ending a seek does not clear it, but every call clears
			// ended.
			stopped = true;
			SystemClock.elapsedRealtime();
		}
	}
}
