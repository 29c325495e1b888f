/*
 * Reports a conversion URL as a timing event, but only while the SDK is enabled and the "convoff"
 * config value is zero. The URL is cut to 20 characters, and then a Build message with the current
 * time, the URL and kind 1 is queued on the event queue's worker.
 */
package ads.ui;

import app.ads.StringCallback;
import messages.Build;

public final class ConversionTracker implements StringCallback {
	public static ConversionTracker instance;

	@Override
	public final void onResult(String url) {
		if(!Sdk.state.isEnabled()) return ;
		ConfigValues ivals = ConfigValues.Holder.INSTANCE;
        // When "convoff" is unset it counts as 0 and reporting goes ahead.
        if (ConfigValues.getInt("convoff", 0) != 0) {
            return ;
        }
        // For example, a 35-character URL keeps only its first 20 characters.
        if (url.length() > 20) {
            url = url.substring(0, 20);
        }
        Build.Builder connectionTimes = (Build.Builder) Build.DEFAULT.toBuilder();
        long currentTimeMillis = System.currentTimeMillis();
        // copyOnWrite runs before each direct write to the builder's instance, because the builder
        // may still share that instance with Build.DEFAULT.
        connectionTimes.copyOnWrite();
        Build timed = (Build) connectionTimes.instance;
        timed.bitField |= 4;
        timed.timestamp = currentTimeMillis;
        connectionTimes.setUrl(url);
        connectionTimes.copyOnWrite();
        Build typed = (Build) connectionTimes.instance;
        typed.bitField |= 2;
        typed.kind = 1;
        Build timingProto = (Build)connectionTimes.build();
        EventQueue queue = EventQueue.getInstance();
        QueuedEvent toAdd = new QueuedEvent(queue, timingProto, 10000L);
        // The event is posted to the worker, not sent on the calling thread.
        queue.worker.post(toAdd);
	}
}
