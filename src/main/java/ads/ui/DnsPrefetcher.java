package ads.ui;

/**
 * Remembers the last prefetched host list and when it was resolved.
 */
public final class DnsPrefetcher {
  public static DnsPrefetcher instance;
  public String lastHost;
  /**
   * Set from elapsedRealtime, with 0 meaning never resolved. There is no synchronization.
   */
  public long lastTime = 0;
}
