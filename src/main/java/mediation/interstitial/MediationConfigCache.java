/*
 * Holds mediation configs keyed by ad type name and placement id, in a HashMap backed by shared
 * preferences. The constructor restores fresh entries from the "ab_mediation_cfg" preferences.
 * loadConfig answers from a fresh entry at once or starts a ConfigLoadTask, which writes the new
 * config back into the cache and the preferences.
 */
package mediation.interstitial;

import android.content.SharedPreferences;
import android.util.Base64;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.ads.AdId;

import config.PlacementConfig;

import proto.AdNetworkInfo;
import proto.ConfigResponse;

import runtime.MessageBase;
import runtime.WeightTable;

import ads.ui.SecondaryAdProvider;
import ads.ui.Sdk;

import types.AdTypes;

import app.cache.AppContext;
import app.cache.Callback;

/**
 * Caches the mediation configs, which list the ad networks and their weights, per ad type and
 * placement, in memory and in shared preferences.
 */
public final class MediationConfigCache {

  public static final long maxAgeMillis = TimeUnit.DAYS.toMillis(1);
  public static final long shortMaxAgeMillis = TimeUnit.SECONDS.toMillis(30);
  /**
   * Created lazily by LoadTask on first use.
   */
  public static MediationConfigCache instance;
  public final HashMap<String, CachedConfig> cache;
  public final SecondaryAdProvider store;
  public final SharedPreferences prefs;

  public static final class CachedConfig {
    public final ConfigResponse config;
    public final long expiresAt;

    public CachedConfig(ConfigResponse config, long expiresAt) {
      this.config = config;
      this.expiresAt = expiresAt;
    }
  }

  /**
   * An expiry counts as fresh only when it lies in the future by less than the current maximum
   * age. For example, an expiry ten minutes ahead is fresh under the one-day limit but not under
   * the 30-second one, so switching to the short age discards longer-lived entries.
   */
  public static boolean isFresh(long expiresAt) {
    long delta = expiresAt - System.currentTimeMillis();
    return delta > 0 && delta < (Sdk.settings.useShortAge()
        ? shortMaxAgeMillis
        : maxAgeMillis);
  }

  public MediationConfigCache() {
    SecondaryAdProvider provider;
    // The shared SecondaryAdProvider is created at most once, under a lock on its class.
    synchronized (SecondaryAdProvider.class) {
      if (SecondaryAdProvider.instance == null) {
        SecondaryAdProvider.instance = new SecondaryAdProvider();
      }
      provider = SecondaryAdProvider.instance;
    }
    store = provider;
    prefs = AppContext.getContext().getSharedPreferences("ab_mediation_cfg", 0);
    HashMap<String, CachedConfig> cache = new HashMap<>();
    for (Map.Entry<String, ?> e : prefs.getAll().entrySet()) {
      try {
        // Each stored value is an expiry time and a Base64 config joined by the first underscore;
        // a malformed value is skipped by the catch below.
        String[] parts = ((String) e.getValue()).split("_", 2);
        long expTime = Long.parseLong(parts[0]);
        if (isFresh(expTime)) {
          byte[] bytes = Base64.decode(parts[1], 0);
          ConfigResponse r =
              (ConfigResponse) MessageBase.parseFrom(ConfigResponse.PARSER, bytes);
          cache.put(e.getKey(), new CachedConfig(r, expTime));
        }
      } catch (Exception ignored) {
        e.getKey();
      }
    }
    this.cache = cache;
  }

  public void loadConfig(
      AdId placement, int adType, Callback callback) {
    PlacementConfig config = Adapters.configFor(placement, adType);
    if (config == null) {
      callback.accept(null);
      return;
    }
    // The key joins the ad type's name and the placement id with a slash, and ConfigLoadTask
    // stores the fetched config under the same key.
    String cacheKey = AdTypes.nameOf(adType) + "/" + placement.id;
    CachedConfig cached = cache.get(cacheKey);
    if (cached != null && isFresh(cached.expiresAt)) {
      if (cached.config != null) {
        for (int i = 0; i < cached.config.adNetworks.size(); i++) {
          AdNetworkInfo ad = (AdNetworkInfo) cached.config.adNetworks.get(i);
          WeightTable wt = (WeightTable) cached.config.weights;
          wt.select(i);
          float weight = wt.values[i];
        }
      }
      callback.accept(cached.config);
      return;
    }
    new ConfigLoadTask(this, config, cached, cacheKey, callback).execute(new Void[0]);
  }
}
