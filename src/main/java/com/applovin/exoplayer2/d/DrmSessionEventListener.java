/*
 * Defines callbacks for DRM session and key events, plus an EventDispatcher that fans each event
 * out to registered listeners. Each listener is stored with a Handler, and the notify methods walk
 * the shared CopyOnWriteArrayList, passing that handler and a task to ai.a. The task calls the
 * listener with the dispatcher's window index and media period id. Copies made by withParameters
 * share one listener list, so listeners added or removed through any copy affect all of them.
 */
package com.applovin.exoplayer2.d;

import android.os.Handler;

import com.applovin.exoplayer2.l.ai;

import java.util.concurrent.CopyOnWriteArrayList;

public interface DrmSessionEventListener {

    void onDrmKeysRestored(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId);

    void onDrmSessionAcquiredWithState(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId, int state);

    void onDrmKeysRemoved(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId);

    void onDrmKeysLoaded(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId);

    void onDrmSessionManagerError(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId, Exception exception);

    void onDrmSessionReleased(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId);

    @Deprecated
    void onDrmSessionAcquired(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId);

    /**
     * The fields are final, so a dispatcher's window index and period id never change;
     * withParameters gives one bound to other values.
     */
    class EventDispatcher {
        public final com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId;
        private final CopyOnWriteArrayList<HandlerListenerHolder> listeners;
        public final int windowIndex;

        /**
         * Starts with an empty listener list, window index 0 and a null media period id.
         */
        public EventDispatcher() {
            this(new CopyOnWriteArrayList<>(), 0, null);
        }

        private EventDispatcher(CopyOnWriteArrayList<HandlerListenerHolder> listeners,
                                int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId) {
            this.listeners = listeners;
            this.windowIndex = windowIndex;
            this.mediaPeriodId = mediaPeriodId;
        }

        /**
         * Calls the deprecated onDrmSessionAcquired first, then onDrmSessionAcquiredWithState, so
         * a listener implementing both receives two calls per acquisition.
         */
        private void dispatchAcquired(DrmSessionEventListener listener, int state) {
            listener.onDrmSessionAcquired(windowIndex, mediaPeriodId);
            listener.onDrmSessionAcquiredWithState(windowIndex, mediaPeriodId, state);
        }

        private void dispatchError(DrmSessionEventListener listener, Exception exception) {
            listener.onDrmSessionManagerError(windowIndex, mediaPeriodId, exception);
        }

        private void dispatchReleased(DrmSessionEventListener listener) {
            listener.onDrmSessionReleased(windowIndex, mediaPeriodId);
        }

        /**
         * These static entry points take the dispatcher explicitly, so code outside the class can
         * run the private dispatch methods for a given listener.
         */
        public static void forwardReleased(EventDispatcher eventDispatcher, DrmSessionEventListener listener) {
            eventDispatcher.dispatchReleased(listener);
        }

        private void dispatchKeysLoaded(DrmSessionEventListener listener) {
            listener.onDrmKeysLoaded(windowIndex, mediaPeriodId);
        }

        public static void forwardKeysRestored(EventDispatcher eventDispatcher, DrmSessionEventListener listener) {
            eventDispatcher.dispatchKeysRestored(listener);
        }

        private void dispatchKeysRemoved(DrmSessionEventListener listener) {
            listener.onDrmKeysRemoved(windowIndex, mediaPeriodId);
        }

        public static void forwardKeysLoaded(EventDispatcher eventDispatcher, DrmSessionEventListener listener) {
            eventDispatcher.dispatchKeysLoaded(listener);
        }

        private void dispatchKeysRestored(DrmSessionEventListener listener) {
            listener.onDrmKeysRestored(windowIndex, mediaPeriodId);
        }

        public static void forwardKeysRemoved(EventDispatcher eventDispatcher, DrmSessionEventListener listener) {
            eventDispatcher.dispatchKeysRemoved(listener);
        }

        // Returns a dispatcher sharing the same listeners but bound to the given window and period.
        public EventDispatcher withParameters(int windowIndex, com.applovin.exoplayer2.h.p_2.a_2 mediaPeriodId) {
            return new EventDispatcher(listeners, windowIndex, mediaPeriodId);
        }

        public void notifyKeysRestored() {
            // The loop runs over a snapshot of the list, so a listener added during the loop is
            // not notified of this event; the same holds for every notify method.
            for (final HandlerListenerHolder handlerListenerHolder : listeners) {
                final DrmSessionEventListener drmSessionEventListener = handlerListenerHolder.listener;
                ai.a(handlerListenerHolder.handler, new StreamAddRunnable(this, 0, drmSessionEventListener));
            }
        }

        /**
         * The lambda captures state and passes it unchanged to onDrmSessionAcquiredWithState.
         */
        public void notifySessionAcquired(final int state) {
            for (final HandlerListenerHolder handlerListenerHolder : listeners) {
                final DrmSessionEventListener drmSessionEventListener = handlerListenerHolder.listener;
                ai.a(handlerListenerHolder.handler, () -> dispatchAcquired(drmSessionEventListener, state));
            }
        }

        /**
         * Both arguments go through com.applovin.exoplayer2.l.a_2.b before being stored. The same
         * listener may be added more than once, each time as its own holder.
         */
        public void addListener(Handler handler, DrmSessionEventListener listener) {
            com.applovin.exoplayer2.l.a_2.b(handler);
            com.applovin.exoplayer2.l.a_2.b(listener);
            listeners.add(new HandlerListenerHolder(handler, listener));
        }

        /**
         * Compares by identity and removes every holder whose listener matches, so a listener
         * added twice is removed completely. Removing inside the loop works because the
         * CopyOnWriteArrayList iterator runs over a snapshot.
         */
        public void removeListener(DrmSessionEventListener listener) {
            for (HandlerListenerHolder holder : listeners) {
                if (holder.listener == listener) {
                    listeners.remove(holder);
                }
            }
        }

        /**
         * The same exception instance is handed to every listener.
         */
        public void notifyError(final Exception exception) {
            for (final HandlerListenerHolder holder : listeners) {
                final DrmSessionEventListener drmSessionEventListener = holder.listener;
                ai.a(holder.handler, () -> dispatchError(drmSessionEventListener, exception));
            }
        }

        public void notifyKeysRemoved() {
            for (final HandlerListenerHolder holder : listeners) {
                final DrmSessionEventListener drmSessionEventListener = holder.listener;
                ai.a(holder.handler, new KeysRemovedRunnable(this, 0, drmSessionEventListener));
            }
        }

        public void notifyKeysLoaded() {
            for (final HandlerListenerHolder holder : listeners) {
                final DrmSessionEventListener drmSessionEventListener = holder.listener;
                ai.a(holder.handler, new KeysLoadedRunnable(this, 0, drmSessionEventListener));
            }
        }

        public void notifySessionReleased() {
            for (final HandlerListenerHolder holder : listeners) {
                final DrmSessionEventListener drmSessionEventListener = holder.listener;
                ai.a(holder.handler, new t.g_2(this, 1, drmSessionEventListener));
            }
        }

        /**
         * Pairs a listener with the Handler passed to ai.a for its callbacks; both fields are
         * public and can be reassigned.
         */
        public static final class HandlerListenerHolder {
            public Handler handler;
            public DrmSessionEventListener listener;

            public HandlerListenerHolder(Handler handler, DrmSessionEventListener listener) {
                this.handler = handler;
                this.listener = listener;
            }
        }
    }
}
