/*
 * Follows one ad network's interstitial through its states and turns the adapter's events into
 * tracking records and loader callbacks. requestNext sets LOADING and starts the request; d, a, e,
 * f and g handle the loaded, failed, opened, closed and clicked events. Each of these first asks
 * checkState whether the current state allows the event and drops the event otherwise. Load
 * failures hand control back to MediatedInterstitialLoader.requestNext, while closing or failing
 * to open destroys the whole loader.
 */
package mediation.interstitial;

import android.app.Activity;
import android.util.Log;

import com.appbrain.mediation.AppBrainInterstitialAdapter;

import com.applovin.exoplayer2.e.f.h_2;

import java.util.EnumSet;

import proto.AdNetworkInfo;

import runtime.AdKey;

import ads.ui.SettingsStore;

import app.cache.Log2;
import app.cache.MainThread;

/**
 * Tracks the state of a mediated interstitial and handles the events reported for it.
 */
public final class MediatedInterstitial implements AppBrainInterstitialAdapter.a_2 {
  /** Receives the events of a mediated interstitial; implemented by {@link MediatedListener}. */
  public interface Listener {
  }

  public enum State {
    LOADING, LOADING_TIMEOUT, LOADED, OPENING, OPENED, DESTROYED
  }

  public final Adapters.Entry entry;
  public final AdNetworkInfo ad;
  public final Listener listener;
  public final long loadTimeoutMillis;
  public final long openTimeoutMillis;

  /**
   * Null until requestNext starts the load.
   */
  public State state;

  public MediatedInterstitial(
      Activity activity,
      Adapters.Entry entry,
      AdNetworkInfo ad,
      MediatedListener listener) {
    this.entry = entry;
    this.ad = ad;
    this.listener = listener;
    SettingsStore settings = SettingsStore.SharedHolder.instance;
    // The load and open timeouts come from the "medinloti" and "medinshoti" settings, 5000 and
    // 3000 ms by default.
    loadTimeoutMillis = SettingsStore.getLong("medinloti", 5000);
    openTimeoutMillis = SettingsStore.getLong("medinshoti", 3000);
  }

  /** Handles the ad having loaded. */
  public void d() {
    // A load that arrives after the load timeout is still accepted.
    if (checkState("loaded", EnumSet.of(State.LOADING, State.LOADING_TIMEOUT))) {
      state = State.LOADED;
      MediatedListener ml = (MediatedListener) listener;
      MediatedInterstitialLoader loader = ml.loader;
      InterstitialQueue queue = loader.queue;
      // This is read before current is reassigned, so the loader callback fires only for the first
      // load.
      boolean loadedAlready = queue.current != null;
      if (queue.shown) {
        Log2.logDebug("Interstitial already shown");
      } else {
        // The first loaded interstitial becomes current, all after it are destroyed.
        MediatedInterstitial loaded = null;
        // For example, with items [A in LOADING_TIMEOUT, B LOADED], a late load of A makes A
        // current and destroys B, so earlier networks win.
        for (MediatedInterstitial interstitial : queue.items) {
          if (loaded != null) {
            interstitial.destroy();
            continue;
          }
          if (interstitial.state == State.LOADED) {
            loaded = interstitial;
          }
        }
        queue.current = loaded;
      }
      TrackingStore ts = TrackingStore.getInstance();
      AdKey ad = ml.ad.key;
      String key = loader.key;
      synchronized (ts) {
        TrackingStore.Entry entry = ts.find(key);
        if (entry != null) {
          entry.state = 2;
          entry.record(ad, 6);
          ts.save(entry);
        }
      }
      if (!loadedAlready) {
        loader.callback.onAdLoaded();
      }
    }
  }

  /** Handles a failure; while opening it counts as a failure to open. */
  public void a(FailureReason reason) {
    if (state == State.OPENING) {
      failOpen(reason);
      return;
    }
    if (checkState("failed to load: " + reason, EnumSet.of(State.LOADING, State.LOADING_TIMEOUT))) {
      // The destroyed interstitial no longer counts as pending, so requestNext can try the next
      // network.
      destroy();
      MediatedListener ml = (MediatedListener) listener;
      MediatedInterstitialLoader loader = ml.loader;
      // NO_FILL switches the loader to alternate unit ids for later requests.
      if (reason == FailureReason.NO_FILL) {
        loader.primaryAdUnit = false;
      }
      TrackingStore.getInstance().recordFailure(loader.key, ml.ad.key, reason);
      MediatedInterstitialLoader.requestNext(loader);
    }
  }

  /** Handles the ad having opened. */
  public void e() {
    if (checkState("opened", EnumSet.of(State.OPENING))) {
      state = State.OPENED;
      MediatedListener ml = (MediatedListener) listener;
      TrackingStore ts = TrackingStore.getInstance();
      MediatedInterstitialLoader loader = ml.loader;
      String key = loader.key;
      AdKey ad = ml.ad.key;
      synchronized (ts) {
        TrackingStore.Entry entry = ts.find(key);
        if (entry != null) {
          // The open is recorded with code 1 for this network before onAdOpened fires.
          entry.record(ad, 1);
          ts.save(entry);
        }
      }
      loader.callback.onAdOpened();
    }
  }

  /** Handles the ad having closed. */
  public void f() {
    if (checkState("closed", EnumSet.of(State.OPENING, State.OPENED))) {
      destroy();
      MediatedListener ml = (MediatedListener) listener;
      TrackingStore ts = TrackingStore.getInstance();
      MediatedInterstitialLoader loader = ml.loader;
      // Closing ends the whole request: the tracking entry is removed, the loader is destroyed and
      // the click flag set by g is passed on.
      ts.remove(loader.key);
      loader.destroy();
      ml.loader.callback.onVisibilityChanged(ml.clicked);
    }
  }

  /**
   * Valid only while OPENING; it records the reason code with tracking state 4 and destroys the
   * loader without calling any loader callback.
   */
  public void failOpen(FailureReason reason) {
    if (checkState("failed to open: " + reason, EnumSet.of(State.OPENING))) {
      destroy();
      MediatedListener listener = (MediatedListener) this.listener;
      TrackingStore ts = TrackingStore.getInstance();
      String key = listener.loader.key;
      AdKey ad = listener.ad.key;
      synchronized (ts) {
        TrackingStore.Entry entry = ts.find(key);
        if (entry != null) {
          entry.record(ad, reason.code);
          entry.state = 4;
          ts.save(entry);
        }
      }
      listener.loader.destroy();
    }
  }

  /** Handles a click on the ad. */
  public void g() {
    // A click while still OPENING is taken to mean the ad is up, so the state moves to OPENED; a
    // later open event is then dropped by e.
    if (state == State.OPENING) {
      state = State.OPENED;
    }
    if (checkState("clicked", EnumSet.of(State.OPENED))) {
      MediatedListener ml = (MediatedListener) listener;
      ml.clicked = true;
      TrackingStore ts = TrackingStore.getInstance();
      MediatedInterstitialLoader loader = ml.loader;
      ts.recordClick(loader.key);
      loader.callback.onAdClicked();
    }
  }

  /**
   * Must run on the main thread; it logs every event and returns whether the state is in the
   * expected set.
   */
  public boolean checkState(String message, EnumSet<State> expectedStates) {
    Log2.requireVerbose("Not on UI thread when expected to!", MainThread.isMainThread());
    message = "Mediated interstitial from " + h_2.h(ad.type()) + " " + message;
    if (expectedStates.contains(state)) {
      Log.println(Log.DEBUG, "AppBrain", message);
      return true;
    } else {
      Log.println(Log.DEBUG, "AppBrain",
          message + ", but ignoring because of unexpected state: " + state);
      return false;
    }
  }

  /**
   * Repeated calls do nothing; errors thrown by the adapter's onDestroy are logged and swallowed.
   */
  public void destroy() {
    if (state != State.DESTROYED) {
      Log.println(Log.DEBUG, "AppBrain",
          "Destroying mediated interstitial from " + h_2.h(ad.type()));
      state = State.DESTROYED;
      try {
        entry.adapter.onDestroy();
      } catch (Throwable t) {
        Log.println(Log.INFO, "AppBrain",
            "Error destroying interstitial: " + h_2.h(entry.type) + ", " + t);
      }
    }
  }
}
