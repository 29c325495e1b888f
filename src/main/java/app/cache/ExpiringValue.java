package app.cache;

import android.os.SystemClock;

/**
 * Synchronously cached value that {@link #refresh()} recomputes from its supplier
 * once it is older than the interval.
 * Only supports one value -- create multiple instances if multiple values must be cached.
 */
public final class ExpiringValue implements ValueSupplier {
   public long lastUpdate;
   public long intervalMillis;
   public Object value;
   public Object supplier;

   /**
    * Create a value without a supplier.
    * @param i interval in milliseconds
    */
   public ExpiringValue(long i) {
      if (supplier != null) throw new IllegalStateException();
      intervalMillis = i;
      lastUpdate = i + 65_536;
   }

   public ExpiringValue(long interval, ValueSupplier supplier){
      // Long.MIN_VALUE makes the first refresh always compute a value.
      lastUpdate = Long.MIN_VALUE;
      this.intervalMillis = interval;
      this.supplier = supplier;
   }

   @Override
   public synchronized Object get(){
      // Never refreshes; this is null until refresh has run once.
      return value;
   }

   public synchronized void refresh(){
      // elapsedRealtime is monotonic, so wall-clock changes do not affect expiry.
      long current = SystemClock.elapsedRealtime();

      // The value is recomputed only once more than intervalMillis has passed since the last
      // computation.
      if (lastUpdate < current - intervalMillis) {
         lastUpdate = current;
         this.value = ((ValueSupplier) supplier).get();
      }
   }
}
