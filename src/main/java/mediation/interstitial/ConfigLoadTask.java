/*
 * Fetches a placement's mediation config off the main thread and stores it. doInBackground posts a
 * ConfigRequest to the "conf" endpoint of the owner's SecondaryAdProvider and parses the reply.
 * onPostExecute then puts the result in the owner's in-memory cache, rewrites the shared
 * preferences from that cache and hands the response, or null on failure, to the callback. The
 * preference format written here is the one MediationConfigCache's constructor reads back.
 */
package mediation.interstitial;

import android.content.SharedPreferences;
import android.util.Base64;

import java.io.IOException;
import java.util.Map;

import config.PlacementConfig;

import errors.ParseError;

import proto.AdNetworkInfo;
import proto.ConfigRequest;
import proto.ConfigResponse;

import runtime.MessageBase;
import runtime.WeightTable;

import ads.ui.SecondaryAdProvider;
import ads.ui.Sdk;

import app.cache.AppPrefs;
import app.cache.AsyncTaskBase;
import app.cache.Callback;

/**
 * An async task which requests the mediation config for a placement, stores it in the
 * cache and passes it to the callback.
 */
public final class ConfigLoadTask extends AsyncTaskBase {
  public final MediationConfigCache owner;
  public final PlacementConfig request;
  public final MediationConfigCache.CachedConfig cached;
  public final String cacheKey;
  public final Callback callback;

  public ConfigLoadTask(
      MediationConfigCache owner, PlacementConfig request, MediationConfigCache.CachedConfig cached,
      String cacheKey, Callback callback) {
    this.owner = owner;
    this.request = request;
    this.cached = cached;
    this.cacheKey = cacheKey;
    this.callback = callback;
  }

  @Override
  public Object doInBackground() {
    try {
      ConfigRequest.Builder req =
          (ConfigRequest.Builder) ConfigRequest.DEFAULT_INSTANCE.newBuilderForType();
      req.setPlacement(request);
      // loadConfig only gets here without a fresh cache entry, so this cached config is expired,
      // but its etag is still sent.
      if (cached != null) {
        req.setEtag(cached.config.etag);
      }
      SecondaryAdProvider store = owner.store;
      ConfigRequest value = (ConfigRequest) req.build();
      String url = "conf";
      byte[] responseBytes = store.post(value, url);
      // The result stays null when post returns null or when an IOException or ParseError is
      // thrown while posting or parsing.
      if (responseBytes != null) {
        return (ConfigResponse) MessageBase.parseFrom(ConfigResponse.PARSER, responseBytes);
      }
    } catch (IOException | ParseError e) {
      // Nothing is returned when the request or parsing fails.
    }
    return null;
  }

  @Override
  public void onPostExecute(Object o) {
    ConfigResponse response = (ConfigResponse) o;
    long maxAge;
    if (response != null) {
      for (int i = 0; i < response.adNetworks.size(); i++) {
        AdNetworkInfo as = (AdNetworkInfo) response.adNetworks.get(i);
        WeightTable wt = (WeightTable) response.weights;
        wt.select(i);
        float weight = wt.values[i];
      }
    }
    if (response != null) {
      if (Sdk.settings.useShortAge()) {
        maxAge = MediationConfigCache.shortMaxAgeMillis;
      } else {
        maxAge = MediationConfigCache.maxAgeMillis;
      }
      // The lifetime is the smaller of the configured maximum and the server's cacheSeconds; for
      // example 600 seconds against one day gives 600,000 ms, while cacheSeconds of 0 makes the
      // entry expire at once and keeps it out of the preferences.
      maxAge = Math.min(maxAge, response.cacheSeconds * 1000L);
      owner.cache.put(cacheKey, new MediationConfigCache.CachedConfig(
          response, System.currentTimeMillis() + maxAge));
      SharedPreferences.Editor ed = owner.prefs.edit();
      // The preferences are cleared and rebuilt from the whole cache, writing only fresh entries
      // as expiresAt, an underscore and the Base64 config bytes.
      ed.clear();
      for (Map.Entry<String, MediationConfigCache.CachedConfig> e : owner.cache.entrySet()) {
        MediationConfigCache.CachedConfig conf = e.getValue();
        if (MediationConfigCache.isFresh(conf.expiresAt)) {
          ed.putString(e.getKey(), conf.expiresAt
              + "_" + Base64.encodeToString(conf.config.toByteArray(), Base64.DEFAULT));
        }
      }
      AppPrefs.applyEdit(ed);
    }
    callback.accept(response);
  }
}
