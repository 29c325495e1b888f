package mediation.interstitial;

/**
 * Reasons why a mediated ad failed to load or open.
 */
public enum FailureReason {
  /** The adapter for an ad source could not be found. */
  ADAPTER_NOT_FOUND(2),
  /** The ad network did not have an ad to show. */
  NO_FILL(3),
  /** Generic error. */
  ERROR(4),
  /** We waited too long for the ad to load or show. */
  TIMEOUT(5);

  /**
   * This code is what gets recorded in tracking entries. failOpen and OpenTimeoutTask store it
   * directly.
   */
  public final int code;

  FailureReason(int code) {
    this.code = code;
  }
}
