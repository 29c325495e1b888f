/*
 * Caches ad responses per request key and picks a package from them by weighted random choice.
 * fetch answers from an unexpired CacheEntry at once; otherwise it queues the callback under its
 * CacheKey, and only the first queued caller starts loadData. loadData sends the request off the
 * calling thread, and onPostExecute stores the result (null on failure) and then calls every
 * callback queued for that key. AdResponse.selectPackage reads and updates the cache-wide
 * lastPackage, so a pick from any response of this cache excludes the package picked just before.
 */
package com.appbrain.offerwall;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import codec.MessageParser;
import codec.WeightTable;

import ads.ui.AdProvider;

import net.EventSender;

import proto.AdType;
import proto.ResponseBody;
import proto.ResponseMessage;

import app.cache.AsyncTaskBase;
import app.cache.Callback;
import app.cache.PlayStoreInfo;
import app.cache.RandomUtil;

/** Cache for AdResponses. */
public final class AdResponseCache {
  /**
   * Pairs a response with the elapsed-realtime instant after which fetch treats it as stale; a
   * null response is a cached failure.
   */
  public static final class CacheEntry {
    public final AdResponse data;
    public final long expiresAt;

    public CacheEntry(AdResponse adResponse) {
      this.data = adResponse;
      // Failures expire after 2 minutes and real responses after 7. Both use the monotonic
      // elapsedRealtime clock, so changing the wall clock does not shift expiry.
      this.expiresAt =
          SystemClock.elapsedRealtime() + (this.data == null ? 120000 : 420000);
    }
  }

  /**
   * Identifies a request by ad type, index and tag. Any of the three may be null, and equals and
   * hashCode treat null as its own value, so two keys with the same missing parts still match.
   */
  public static final class CacheKey {
    public final AdType format;
    public final Integer index;
    public final String tag;

    public CacheKey(AdType format, Integer index, String tag) {
      this.format = format;
      this.index = index;
      this.tag = tag;
    }

    @Override
    public boolean equals(Object other) {
      if (this == other) {
        return true;
      }
      if (other == null || getClass() != other.getClass()) {
        return false;
      }
      CacheKey cacheKey = (CacheKey) other;
      if (this.format != cacheKey.format) {
        return false;
      }
      if (this.index != null ? !this.index.equals(cacheKey.index)
          : cacheKey.index != null) {
        return false;
      }
      if (this.tag != null) {
        return this.tag.equals(cacheKey.tag);
      }
      return cacheKey.tag == null;
    }

    @Override
    public int hashCode() {
      // Uses the usual 31-multiplier scheme, ((format * 31) + index) * 31 + tag, with 0 for each
      // null part; for example, a key whose three parts are all null hashes to 0.
      int result = this.format != null ? this.format.hashCode() : 0;
      int i = result * 31;
      result = this.index != null ? this.index.hashCode() : 0;
      i = (i + result) * 31;
      int hashCode;
      if (this.tag != null) {
        hashCode = this.tag.hashCode();
      } else {
        hashCode = 0;
      }
      return i + hashCode;
    }
  }

  /** Holds the response and information on how to select a package. */
  public final class AdResponse {
    public final ResponseBody response;

    public AdResponse(ResponseBody r) {
      this.response = r;
    }

    /** Selects a package from the response based on whether the package is installed. */
    public int selectPackage() {
      // Collects the indices of packages that are neither the previously picked package nor
      // reported available by PlayStoreInfo.
      List<Integer> available = new ArrayList<Integer>();
      for (int i = 0; i < this.response.packages.size(); i++) {
        String pkg = (String) this.response.packages.get(i);
        if (!pkg.equals(AdResponseCache.this.lastPackage)
            && !PlayStoreInfo.isAvailable(pkg)) {
          available.add(i);
        }
      }
      if (!available.isEmpty()) {
        // Weighted draw: with candidate weights 2 and 3 the total is 5, and a draw of 3 leaves 1
        // after the first candidate and -2 after the second, so the second index wins. Each
        // candidate is chosen with probability weight/total.
        int totalWeight = 0;
        for (Integer index : available) {
          totalWeight = totalWeight + ((WeightTable) this.response.weights).weightOf(index);
        }
        int toPick = RandomUtil.nextInt(totalWeight);
        for (Integer index2 : available) {
          toPick -= ((WeightTable) this.response.weights).weightOf(index2);
          if (toPick < 0) {
            // Remembering the pick makes the next call skip this package, whether it runs on this
            // response or on another response from the same cache.
            AdResponseCache.this.lastPackage = (String) this.response.packages.get(index2);
            return index2;
          }
        }
      }
      // -1 means no candidate remained, for example because the package list is empty or every
      // package was filtered out.
      return -1;
    }
  }

  public static AdResponseCache instance;
  public final HashMap<CacheKey, CacheEntry> cache = new HashMap<CacheKey, CacheEntry>();
  public String lastPackage;
  public final HashMap<CacheKey, List<Callback>> pendingCallbacks =
      new HashMap<CacheKey, List<Callback>>();

  /** Checks the cache and either calls callback right away or saves it for later. */
  public void fetch(AdType format, Integer index, String tag, final Callback callback) {
    // A new key is built on each call; lookups rely on CacheKey's value-based equals and hashCode.
    final CacheKey key = new CacheKey(format, index, tag);
    CacheEntry entry = this.cache.get(key);
    // An expired entry is not removed here. It stays in the map and is ignored until a reload
    // replaces it.
    boolean freshEntry =
        entry != null && entry.expiresAt > SystemClock.elapsedRealtime();
    if (freshEntry) {
      // A fresh hit, including a cached null failure, is delivered synchronously before fetch
      // returns.
      callback.accept(entry.data);
      return;
    }
    // A key present in pendingCallbacks marks a load in flight. Reading this before the list is
    // inserted means only the first caller starts a request, however many callers arrive while it
    // runs.
    boolean loading = this.pendingCallbacks.containsKey(key);
    List<Callback> callbacks = this.pendingCallbacks.get(key);
    if (callbacks == null) {
      callbacks = new ArrayList<Callback>();
      this.pendingCallbacks.put(key, callbacks);
    }
    callbacks.add(callback);
    if (!loading) {
      loadData(key);
    }
  }

  /**
   * Runs the request in doInBackground2 and delivers the result in onPostExecute. The key must
   * already have a list in pendingCallbacks, because onPostExecute iterates over the list it
   * removes.
   */
  private void loadData(final CacheKey key) {
    final long startTime = SystemClock.elapsedRealtime();
    new AsyncTaskBase() {
      @Override
      public ResponseBody doInBackground2() {
        ResponseMessage.Builder request = ResponseMessage.newBuilder();
        // Only the key's non-null parts are set, and an empty tag is also left out, so the request
        // carries exactly what the key specifies.
        if (key.format != null) {
          request.setAdType(key.format.value);
        }
        if (key.index != null) {
          request.setIndex(key.index.intValue());
        }
        if (!TextUtils.isEmpty(key.tag)) {
          request.setTag(key.tag);
        }
        try {
          EventSender sender = AdProvider.getSender();
          ResponseMessage message = request.build();
          MessageParser parser = ResponseBody.defaultInstance.parser();
          byte[] bytes = sender.send(message, "ba");
          // A null reply, or any exception during sending or parsing, yields null, which
          // onPostExecute treats as a failed load.
          return bytes == null ? null : (ResponseBody) parser.parse(bytes);
        } catch (Exception e) {
          return null;
        }
      }

      @Override
      public void onPostExecute(Object arg) {
        AdResponse adResponse;
        ResponseBody response = (ResponseBody) arg;
        if (response == null) {
          adResponse = null;
        } else {
          adResponse = AdResponseCache.this.new AdResponse(response);
        }
        // Failures and responses without presence bit 4 are cached. A response with that bit set
        // is passed to the callbacks but not stored, so the next fetch for the key loads again.
        if (adResponse == null
            || (adResponse.response.presenceBits & 4) != 4) {
          AdResponseCache.this.cache.put(key,
              new CacheEntry(adResponse));
        }
        // Removing the list ends the in-flight marker and gives every waiting callback the same
        // result. A fetch that arrives after this either hits the new entry or starts a fresh
        // load.
        for (Callback callback : AdResponseCache.this.pendingCallbacks.remove(key)) {
          callback.accept(adResponse);
        }
      }
    }.execute();
  }
}
