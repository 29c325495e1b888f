/*
 * Holds shared cached values. One is a four-hour ExpiringValue that yields the com.android.vending
 * app version, or -1 when getMarketPackage returns null. The other is a user-agent cache whose
 * refresh is posted to the main thread after five seconds and then runs on a pool.
 */
package app.cache;

import java.util.concurrent.TimeUnit;

public final class CacheDefaults {
   public static final ExpiringValue expiringValue;

   static {
      expiringValue = new ExpiringValue(TimeUnit.HOURS.toMillis(4), new ValueSupplier() {
         @Override
         public Object get(){
            if (PlayStoreInfo.getMarketPackage(0L) != null)
               return VendingVersionChecker.getAppVersion("com.android.vending");

            return -1;
         }
      });
   }

   public static final UserAgentCache defaultUserAgent = new UserAgentCache(System.getProperty("http.agent") + " (deferred init)") {
      @Override
      public void fetchFresh(CacheWriter callback) {
         UserAgentFetcher fetcher = new UserAgentFetcher(callback);
         MainThread.postToMainDelayed(new DelayedTask(fetcher), 5000L);
      }
   };
}
