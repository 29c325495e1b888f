/*
 * Delivers one ad event to the listener registered under listenerId in
 * AdEventDispatcher.listeners. The entry's shown and clicked flags stop repeat callbacks, and
 * terminal events remove the entry.
 */
package ads.ui;

import androidx.fragment.app.e0_2;

import app.ads.AdListener2;
import app.cache.Log2;

public final class EventDispatchTask implements Runnable {

    public final int eventType;

    public final int listenerId;

    public EventDispatchTask(int listenerId, int eventType) {
        this.eventType = eventType;
        this.listenerId = listenerId;
    }

    @Override
    public final void run() {
        AdEventDispatcher.ListenerEntry entry = (AdEventDispatcher.ListenerEntry) AdEventDispatcher.listeners.get(this.listenerId);
        int type = this.eventType;
        // An unknown id, such as one already removed by a terminal event, is logged with the event
        // name and ignored.
        if (entry == null) {
            Log2.logDebug("Event listener ID unknown: " + com.applovin.impl.mediation.ads.c_2.d(type) + " id " + this.listenerId);
            return;
        }
        try {
            AdListener2 adListener = entry.listener;
            // The event type is mapped through EventSwitch.map to a case number; a value outside 1
            // to 4 matches no case and nothing happens.
            switch (AdEventDispatcher.EventSwitch.map[e0_2.b(type)]) {
                case 1:
                    // The shown flag is set before the callback, so this callback fires at most
                    // once per entry.
                    if (!entry.shown) {
                        entry.shown = true;
                        adListener.onAdDismissed();
                        break;
                    }
                    break;
                case 2:
                    try {
                        // If the entry was shown, the clicked flag is reported; otherwise a
                        // failure is reported. The finally removes the entry either way, so this
                        // event is terminal.
                        if (entry.shown) {
                            adListener.onVisibilityChanged(entry.clicked);
                            break;
                        } else {
                            adListener.onAdFailed(AdListener2.AdError2.ERROR);
                            break;
                        }
                    } finally {
                        AdEventDispatcher.listeners.remove(this.listenerId);
                    }
                case 3:
                    // Setting clicked first means repeated click events call onAdClicked only
                    // once.
                    if (!entry.clicked) {
                        entry.clicked = true;
                        adListener.onAdClicked();
                        break;
                    }
                    break;
                case 4:
                    // Also terminal: the entry is removed even if the callback throws.
                    try {
                        adListener.onVisibilityChanged(entry.clicked);
                        break;
                    } finally {
                        AdEventDispatcher.listeners.remove(this.listenerId);
                    }
            }
        } catch (Throwable th) {
            // Listener exceptions are caught and printed, so they do not escape run.
            th.printStackTrace();
        }
    }
}
