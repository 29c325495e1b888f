/*
 * Runs a mediated interstitial request for one placement, trying the ad networks from the config
 * one at a time. ConfigCallback feeds networks into adSource and calls requestNext, which starts
 * the next network only while nothing in the queue is loading or loaded. Load failures and load
 * timeouts call requestNext again, and once the networks run out it either waits for timed-out
 * loads or reports no fill. destroy tears down every queued interstitial and the activity
 * registration, and the destroyed flag stops later config callbacks and the no-fill timer.
 */
package mediation.interstitial;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.e0_2;

import com.appbrain.mediation.AppBrainAppBrainInterstitialAdapter;
import com.appbrain.mediation.AppBrainInterstitialAdapter;

import com.applovin.exoplayer2.e.f.h_2;

import app.ads.AdId;
import app.ads.AdListener2;

import proto.AdNetworkInfo;

import runtime.AdKey;

import ads.ui.ActivityRegistry;
import ads.ui.InterstitialListener;
import ads.ui.SettingsStore;

import app.cache.Log2;
import app.cache.MainThread;

public final class MediatedInterstitialLoader {

  public static final int FLAG_NONE = 0;

  public final AdSourceSelector adSource = new AdSourceSelector();
  public final Activity activity;
  public final InterstitialQueue queue = new InterstitialQueue();
  public final String key;
  public final AdListener2 callback;
  public boolean destroyed;
  public final AdId placement;
  /**
   * Cleared when a network reports NO_FILL, after which networks with flag bit 8 are requested
   * with their alternate unit id.
   */
  public boolean primaryAdUnit = true;
  public final ActivityWatcher adListener;
  /**
   * Ensures that at most one NoFillTimeoutTask is posted per loader.
   */
  public boolean retryScheduled;

  public MediatedInterstitialLoader(
      Activity activity,
      AdId placement,
      String key,
      InterstitialListener callback) {
    this.activity = activity;
    this.placement = placement;
    this.key = key;
    this.callback = callback;
    // The watcher registered here is unregistered again by destroy.
    adListener = new ActivityWatcher(this);
    ActivityRegistry.register(activity, adListener);
  }

  public void destroy() {
    // Teardown runs on the main thread and happens only once; the destroyed flag is set there.
    MainThread.runOnMain(new Runnable() {
      @Override
      public void run() {
        if (destroyed) {
          return;
        }
        destroyed = true;
        InterstitialQueue queue = MediatedInterstitialLoader.this.queue;
        for (MediatedInterstitial interstitial : queue.items) {
          interstitial.destroy();
        }
        queue.items.clear();
        queue.current = null;

        ActivityRegistry.unregister(adListener);
      }
    });
  }

  /**
   * Requests the next ad network from the config, unless one is already loading or loaded.
   * If none is left, waits for timed-out requests or reports no fill.
   */
  public static void requestNext(MediatedInterstitialLoader loader) {
    boolean done;
    for (; ; ) {
      boolean pending;
      InterstitialQueue queue = loader.queue;
      // A shown queue, or any item still loading or already loaded, stops the request so that only
      // one network loads at a time; timed-out and destroyed items don't count.
      if (queue.shown) {
        pending = true;
      } else {
        pending = false;
        for (MediatedInterstitial interstitial : queue.items) {
          MediatedInterstitial.State state = interstitial.state;
          if (state == MediatedInterstitial.State.LOADING
              || state == MediatedInterstitial.State.LOADED) {
            pending = true;
            break;
          }
        }
      }
      if (pending) {
        return;
      }
      AdNetworkInfo info = loader.adSource.next();
      queue = loader.queue;
      if (info == null) {
        // With no networks left, an interstitial still in LOADING_TIMEOUT may yet load, so a
        // NoFillTimeoutTask is posted after the "medinwati" setting, 10000 ms by default, instead
        // of failing now.
        boolean hasTimeout = false;
        for (MediatedInterstitial interstitial : queue.items) {
          if (interstitial.state == MediatedInterstitial.State.LOADING_TIMEOUT) {
            hasTimeout = true;
            break;
          }
        }
        if (hasTimeout) {
          if (!loader.retryScheduled) {
            loader.retryScheduled = true;
            SettingsStore settings = SettingsStore.SharedHolder.instance;
            long retryMillis = SettingsStore.getLong("medinwati", 10000);
            MainThread.postToMainDelayed(new NoFillTimeoutTask(loader), retryMillis);
          }
          return;
        }
        // Otherwise the tracking entry gets state 4, the loader is destroyed and the callback
        // receives NO_FILL.
        TrackingStore ts = TrackingStore.getInstance();
        String key = loader.key;
        synchronized (ts) {
          TrackingStore.Entry entry = ts.find(key);
          if (entry != null) {
            entry.state = 4;
            ts.save(entry);
          }
        }
        loader.destroy();
        loader.callback.onAdFailed(AdListener2.AdError2.NO_FILL);
        return;
      }

      // Only ad networks with flag bit 1 set get an adapter.
      MediatedInterstitial interstitial = null;
      final boolean native_ = (info.flags & 1) == 1;
      if (native_) {
        AppBrainInterstitialAdapter adapter;
        // Case 1 builds its adapter directly; the other listed cases load an adapter class by
        // name, and any other case leaves the adapter null.
        switch (AdapterSwitchMap.map[e0_2.b(info.type())]) {
          case 1: {
            adapter = new AppBrainAppBrainInterstitialAdapter();
            break;
          }
          case 2: {
            adapter = (AppBrainInterstitialAdapter) Adapters.load(
                "com.appbrain.mediation.AdMobAppBrainInterstitialAdapter");
            break;
          }
          case 3: {
            adapter = (AppBrainInterstitialAdapter) Adapters.load(
                "com.appbrain.facebook.FacebookAppBrainInterstitialAdapter");
            break;
          }
          case 4: {
            adapter = (AppBrainInterstitialAdapter) Adapters.load(
                "com.appbrain.chartboost.ChartboostAppBrainInterstitialAdapter");
            break;
          }
          case 5: {
            adapter = (AppBrainInterstitialAdapter) Adapters.load(
                "com.appbrain.inmobi.InMobiAppBrainInterstitialAdapter");
            break;
          }
          case 6: {
            adapter = (AppBrainInterstitialAdapter) Adapters.load(
                "com.appbrain.mopub.MoPubAppBrainInterstitialAdapter");
            break;
          }
          default: {
            adapter = null;
            break;
          }
        }
        if (adapter != null) {
          interstitial = new MediatedInterstitial(
              loader.activity, new Adapters.Entry(adapter, info.type()),
              info, new MediatedListener(loader, info));
        }
      }
      if (interstitial != null) {
        if (queue.shown) {
          Log2.logDebug("Interstitial already shown");
        } else {
          queue.items.add(interstitial);
        }
        done = loader.primaryAdUnit;
        MediatedInterstitial entry = interstitial;
        Activity activity = loader.activity;
        // A newly built interstitial has no state yet; it becomes LOADING before the adapter is
        // asked for an ad.
        if (entry.state == null) {
          entry.state = MediatedInterstitial.State.LOADING;
          Log.println(Log.DEBUG, "AppBrain",
              "Requesting mediated interstitial from " + h_2.h(info.type()));
          // For example, flags 9 (bits 1 and 8) with primaryAdUnit false request altUnitId; with
          // primaryAdUnit true, or with flags 1, unitId is used.
          String id = !done && (info.flags & 8) == 8 ? info.altUnitId : info.unitId;
          boolean success;
          try {
            entry.entry.adapter.requestInterstitialAd(activity, id, entry);
            success = true;
          } catch (Throwable t) {
            Log.println(Log.INFO, "AppBrain", "Error requesting interstitial: "
                + h_2.h(entry.entry.type) + ", " + t);
            success = false;
          }
          // A throwing adapter is handled like a reported ERROR, which destroys the interstitial
          // and calls requestNext again; otherwise the load timeout is armed.
          if (!success) {
            entry.a(FailureReason.ERROR);
          } else {
            MainThread.postToMainDelayed(new LoadTimeoutTask(entry), entry.loadTimeoutMillis);
          }
        }
        return;
      }
      // A network without an adapter is recorded as ADAPTER_NOT_FOUND, and the loop moves on to
      // the next network.
      TrackingStore ts = TrackingStore.getInstance();
      AdKey key = info.key;
      FailureReason reason = FailureReason.ADAPTER_NOT_FOUND;
      ts.recordFailure(loader.key, key, reason);
    }
  }
}
