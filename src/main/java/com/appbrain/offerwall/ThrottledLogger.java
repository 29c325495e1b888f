package com.appbrain.offerwall;

import android.os.SystemClock;

import core.Diagnostics;
import core.SampledLog;
import ads.ui.SettingsStore;

/** Logs messages, throttled and sampled. */
public final class ThrottledLogger {
  public static final ThrottledLogger errorLog = new ThrottledLogger();
  public static final ThrottledLogger eventLog = new ThrottledLogger();

  /** Builds a string of query parameters. */
  public static final class QueryBuilder {
    public final StringBuilder builder = new StringBuilder();

    public void addParam(String name, String value) {
      // The value is appended exactly as given, and every parameter starts with "&", so the first
      // one does too.
      this.builder.append("&").append(name).append("=").append(value);
    }

    @Override
    public String toString() {
      return this.builder.toString();
    }
  }

  /**
   * MIN_VALUE lets the first call always pass the time check.
   */
  public long lastLogTime = Long.MIN_VALUE;

  /**
   * Logs a message with a probability of 1/2^sampledSettingName, where
   * sampledSettingName is looked up in the internal settings. Only logs one of
   * these sampled messages per time period.
   */
  public void logSampled(String msg, String sampledSettingName) {
    // Each instance keeps its own window, so errorLog and eventLog are throttled separately.
    synchronized (this) {
      long now = SystemClock.elapsedRealtime();
      // Log at most one per 30 seconds.
      if (lastLogTime < now - 30000) {
        // The window is used up before sampling. A call that loses the draw still blocks others
        // for 30 seconds.
        lastLogTime = now;
        int sampledValue = SettingsStore.getInt(sampledSettingName, 3);
        // Sample 1 in 2^sampledValue messages.
        if (Math.random() < 1.0 / (1 << sampledValue)) {
          Diagnostics d = Diagnostics.getInstance();
          SampledLog runnable = new SampledLog(d, msg, sampledValue);
          d.executor.execute(runnable);
        }
      }
    }
  }
}
