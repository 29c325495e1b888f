/*
 * Sends each queued event to the API under the "ev" action on a background thread, drops events
 * that got a response, then schedules the next check and runs the callback. doInBackground holds
 * the tracker's lock and loops over an array copy, so removals from the shared list do not disturb
 * the loop.
 */
package ads.ui;

import api.ApiClient;
import app.cache.AsyncTaskBase;
import app.cache.Log2;
import model.ActionMessage;
import model.EventResponse;
import proto.MessageParser;

import java.util.List;

/**
 * Sends pending event messages.
 */
public final class SendEventsTask extends AsyncTaskBase<Void, Void, Boolean> {
  private final EventTracker tracker;
  private final long delay;
  private final Runnable onDone;

  public SendEventsTask(EventTracker tracker, long delay,
      Runnable onDone) {
    this.tracker = tracker;
    this.delay = delay;
    this.onDone = onDone;
  }

  @Override
  public Boolean doInBackground() {
    boolean ok = false;
    synchronized (tracker) {
      List<ActionMessage> pendingEvents = tracker.pendingEvents;
      for (ActionMessage e : pendingEvents.toArray(new ActionMessage[0])) {
        EventResponse r;
        try {
          ApiClient client = AdProvider.getApiClient();
          MessageParser<EventResponse> parser = EventResponse.DEFAULT_INSTANCE.getParserForType();
          byte[] data = client.send(e, "ev");
          // A null response body leaves the event queued for a later run. Any exception ends the
          // run with false, keeping this event and the rest.
          r = data == null ? null : parser.parse(data);
        } catch (Exception ex) {
          return ok;
        }
        if (r == null) {
          Log2.logWarning("Empty response saving SendAppEvent");
        } else {
          tracker.pendingEvents.remove(e);
        }
      }
      ok = true;
    }
    return ok;
  }

  @Override
  public void onPostExecute(Boolean ok) {
    long delay = this.delay;
    // Checking again in 7:30 minutes if it wasn't ok, unless
    // we already want to check again before that.
    if (!ok && (delay < 0 || delay > 450000)) {
      delay = 450000;
    }

    AlarmJobScheduler.scheduleTask(delay);
    onDone.run();
  }
}
