/*
 * Bridge called by the offer wall page's JavaScript, filling one shared impression request and
 * sending it once. setImpressionParams decodes the page's impression data on the main thread,
 * checks which listed apps are installed, and publishes an ImpressionResult under a lock on
 * ImpressionResult.class. getShowableOffers waits for that result, records the missing packages
 * and installed count, returns the titles of missing apps, and moves state out of
 * HAVE_NOT_HANDLED_INIT. Clicks, the visible index and close add to the same request, and
 * sendReport hands it to ImpressionFetchTask. So setImpressionParams should come before
 * getShowableOffers, and no report goes out until getShowableOffers has run.
 */
package com.appbrain.offerwall;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.JavascriptInterface;

import app.ads.AdId;

import com.appbrain.KeepClass;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

import core.ConfigValues;
import core.ErrorLogger;
import ads.ui.EventTracker;

import proto.ErrorReport;
import proto.ImpressionData;
import proto.RequestMessage;

import app.cache.AppContext;
import app.cache.AsyncTaskBase;
import app.cache.Log2;
import app.cache.MainThread;
import app.cache.PlayStoreInfo;

/**
 * Java entry point for the offer wall JavaScript code.
 */
public class WebOfferBridge implements KeepClass {
  private static final int SDK_VERSION = 200;
  public final Activity activity;
  public final OfferWallListener listener;
  public final boolean reportsEnabled;

  /**
   * The impression information gathered so far; sent to the server by {@link #sendReport()}.
   */
  public final RequestMessage.Builder impressionBuilder =
      (RequestMessage.Builder) RequestMessage.DEFAULT_INSTANCE.r();
  /**
   * Elapsed-realtime millisecond when the offers were handed to the page; 0 until then, which
   * sendReport turns into a view time of -1.
   */
  public long responseTime;
  /**
   * Volatile because the JavaScript methods, the main thread and the pool thread all read it;
   * moves from HAVE_NOT_HANDLED_INIT to HANDLED_INIT in getShowableOffers and to SENDING_REPORT in
   * sendReport, or is set to NO_TRACKING by setNoTracking.
   */
  public volatile int state = HAVE_NOT_HANDLED_INIT;

  /**
   * Result of checking the impression data, set once setImpressionParams has been handled.
   */
  public ImpressionResult impressionResult = null;
  private static final int HAVE_NOT_HANDLED_INIT = 1;
  private static final int HANDLED_INIT = 2;
  private static final int SENDING_REPORT = 3;
  private static final int NO_TRACKING = 4;
  public final AdId adIdInfo;

  public WebOfferBridge(Activity context, boolean reportsEnabled, OfferWallListener listener,
      AdId adIdInfo) {
    activity = context;
    this.listener = listener;
    this.reportsEnabled = reportsEnabled;
    this.adIdInfo = adIdInfo;
    SystemClock.elapsedRealtime(); // Result unused; warms up the clock early
  }

  /**
   * Base64-decodes with default flags, gunzips and parses the bytes. The message is returned only
   * if its check passes, otherwise an exception is thrown. Bad Base64 or gzip input is logged and
   * yields null, which setImpressionParams records as the "error" impression id.
   */
  private static ImpressionData decodeImpressionData(String data) {
    try {
      GZIPInputStream inputStream = new GZIPInputStream(
          new ByteArrayInputStream(Base64.decode(data, 0)));
      v1.q_2 message =
          v1.q_2.f(ImpressionData.DEFAULT_INSTANCE, new v1.k_2(inputStream), v1.n_2.a());
      if (message.o()) {
        return (ImpressionData) message;
      }
      throw new v1.t_2(new k7.f_2().getMessage());
    }
    catch (IOException | IllegalArgumentException e) {
      Log2.logVerbose("Error decoding imp data " + e.getMessage());
    }
    return null;
  }

  /**
   * Reporting needs the impressionId presence bit (2), which setImpressionParams sets together
   * with the id. The marker ids "error" and "nosend" never report, nor does NO_TRACKING;
   * SENDING_REPORT is not checked here, so this can still be true after a send.
   */
  private boolean canReport() {
    return state != NO_TRACKING
        && (((RequestMessage) impressionBuilder.d).presenceBits & 2) == 2
        && !"error".equals(((RequestMessage) impressionBuilder.d).impressionId)
        && !"nosend".equals(((RequestMessage) impressionBuilder.d).impressionId);
  }

  public final void sendReport() {
    if (state == HAVE_NOT_HANDLED_INIT) {
      // Not even initialized, we have not created a report
      return;
    }
    // The check and the move to SENDING_REPORT happen under one lock, so two threads calling at
    // once cannot both build and send the request; after that, every later call returns here.
    synchronized (this) {
      if (!canReport() || state == SENDING_REPORT) {
        return;
      }
      state = SENDING_REPORT;
    }
    // With reports enabled, the view time is measured up to the send. Example: responseTime 10000
    // and now 25000 give 15000 ms.
    if (reportsEnabled) {
      // Avoid reporting the offer wall time when not recording it
      long totalViewTime = responseTime > 0 ? (SystemClock.elapsedRealtime() - responseTime) : -1;
      impressionBuilder.e();
      RequestMessage message = (RequestMessage) impressionBuilder.d;
      message.presenceBits |= 4;
      message.totalViewTime = totalViewTime;
    }

    // The request is built from the shared builder, so clicks, index and close recorded before
    // this point are included and later ones are not.
    final RequestMessage request = (RequestMessage) impressionBuilder.g();
    new ImpressionFetchTask(request).execute(new Void[0]);
  }

  @JavascriptInterface
  public void appClicked(final String url, final String packageName, final String webTrackingId,
      final String trackingId, final int index) {
    MainThread.postToMain(new Runnable() {

      @Override
      public void run() {
        // Read before sendReport so that the same decision both triggers the report and travels in
        // ClickInfo to OfferLauncher; the listener and the launch run even when reporting is not
        // allowed.
        boolean canReport = canReport();
        if (canReport) {
          sendReport();
          EventTracker.SharedInstance.INSTANCE
              .recordInstall(packageName, webTrackingId, trackingId);

          ConfigValues.incrementCounter("ow_click");
        }

        listener.onOfferClicked();
        OfferLauncher.launchOffer(activity, url,
            new OfferLauncher.ClickInfo(index, packageName, webTrackingId, trackingId, canReport));
      }
    });
  }

  /**
   * Only marks the request as closed and tells the listener; the flag reaches the server only if
   * sendReport runs afterwards.
   */
  @JavascriptInterface
  public void close() {
    MainThread.postToMain(new Runnable() {
      @Override
      public void run() {
        impressionBuilder.e();
        RequestMessage request = (RequestMessage) impressionBuilder.d;
        request.presenceBits |= 0x10;
        request.closed = true;
        listener.onClose();
      }
    });
  }

  @JavascriptInterface
  public void debugLog(String log) {
  }

  @JavascriptInterface
  public int getSdkVersion() {
    return SDK_VERSION;
  }

  @JavascriptInterface
  public String getAdIdString() {
    return adIdInfo == null ? "" : adIdInfo.id;
  }

  /**
   * Blocks the calling JavaScript thread until setImpressionParams publishes a result or the time
   * limit passes, so it must not be called on the main thread, where that result is produced. A
   * second call returns "false" without waiting.
   */
  @JavascriptInterface
  public String getShowableOffers() {
    if (state != HAVE_NOT_HANDLED_INIT) {
      // The offers were already handed out once
      return "false";
    }
    final int initTimeLimit = 2300;
    final long startTime = SystemClock.elapsedRealtime();
    String asd = "false";
    // The loop re-checks the remaining time after each wake-up, because wait can return early.
    // Example: started at 1000 and woken at 1500, it waits 1800 ms more; at 3300 or later it stops
    // with whatever result is there, possibly null.
    synchronized (ImpressionResult.class) {
      while (impressionResult == null) {
        long wait = startTime + initTimeLimit - SystemClock.elapsedRealtime();
        if (wait <= 0) {
          break;
        }
        try {
          ImpressionResult.class.wait(wait);
        }
        catch (InterruptedException ignored) {
        }
      }
    }
    ImpressionResult result = impressionResult;
    ConfigValues.incrementCounter("ow_imp");
    // A timeout or failed decode records the single entry "ALL" as missing and returns "false", so
    // the page gets no titles.
    if (result == null || !result.valid) {
      // No result from init, so don't show any offers
      impressionBuilder.e();
      RequestMessage request = (RequestMessage) impressionBuilder.d;
      if (!((v1.h_2) request.missingPackages).c) {
        request.missingPackages = v1.q_2.i(request.missingPackages);
      }
      request.missingPackages.add("ALL");
    }
    else {
      impressionBuilder.e();
      RequestMessage request = (RequestMessage) impressionBuilder.d;
      if (!((v1.h_2) request.missingPackages).c) {
        request.missingPackages = v1.q_2.i(request.missingPackages);
      }
      request.missingPackages.addAll(result.missingPackages);
      impressionBuilder.e();
      request = (RequestMessage) impressionBuilder.d;
      request.presenceBits |= 0x20;
      request.installedCount = result.installedCount;
      JSONArray array = new JSONArray();
      // Returns a JSON array of the missing apps' titles, in the same order as the packages
      // recorded above.
      for (String s : result.missingTitles) {
        array.put(s);
      }
      asd = array.toString();
    }
    // Without report-on-click, the report goes out right away on a pool thread, so this JavaScript
    // call does not wait for it; responseTime and state are set first, so sendReport sees an
    // initialized bridge.
    responseTime = SystemClock.elapsedRealtime();
    state = HANDLED_INIT;
    if (!reportsEnabled && canReport()) {
      AsyncTaskBase.executeOnPool(new Runnable() {
        @Override
        public void run() {
          sendReport();
        }
      });
    }
    return asd;
  }

  @JavascriptInterface
  public boolean openInBrowser(String url) {
    // The page receives true only when OfferLauncher.handleUri returns false for the parsed URL.
    return !OfferLauncher.handleUri(activity, Uri.parse(url));
  }

  @JavascriptInterface
  public void setImpressionParams(final String impressionData) {
    SystemClock.elapsedRealtime(); // Result unused; warms up the clock early
    // Package lookups run inside the posted Runnable, on the main thread, and the result is
    // published at its end, so getShowableOffers must be waiting on another thread.
    MainThread.postToMain(new Runnable() {
      @Override
      public void run() {
        ImpressionData data = decodeImpressionData(impressionData);
        final ImpressionResult result = new ImpressionResult();
        if (data == null) {
          result.valid = false;
          impressionBuilder.e();
          RequestMessage request = (RequestMessage) impressionBuilder.d;
          request.presenceBits |= 2;
          request.impressionId = "error";
        }
        else {
          impressionBuilder.e();
          RequestMessage request = (RequestMessage) impressionBuilder.d;
          request.presenceBits |= 2;
          request.impressionId = data.impressionId;
          // Count the installed packages and collect the missing ones
          for (int i = 0; i < data.packageNames.size(); i++) {
            // Titles are read by the same index, so titles needs at least as many entries as
            // packageNames. Example: packages a, b, c with only b installed give installedCount 1
            // and missing a and c with their titles.
            String packageName = (String) data.packageNames.get(i);

            PackageInfo packageInfo;
            try {
              packageInfo = AppContext.get().getPackageManager().getPackageInfo(packageName, 0);
            }
            catch (PackageManager.NameNotFoundException e) {
              packageInfo = null;
            }
            catch (Throwable e) {
              if (PlayStoreInfo.errorReporter != null) {
                ErrorLogger logger = ErrorLogger.getInstance();
                ErrorReport.Builder report = ErrorLogger.newReport(4);
                String message = e.getMessage();
                report.e();
                ErrorReport reportMessage = (ErrorReport) report.d;
                reportMessage.presenceBits |= 0x10;
                reportMessage.message = message;
                logger.report(report);
              }
              packageInfo = null;
            }
            boolean enabled = packageInfo != null;
            if (enabled) {
              result.installedCount++;
            }
            else {
              result.missingPackages.add(packageName);
              result.missingTitles.add((String) data.titles.get(i));
            }
          }
        }
        // Publishes and wakes every waiter under the lock that getShowableOffers waits on; outside
        // the lock, a waiter could miss the notify and sleep until its timeout.
        synchronized (ImpressionResult.class) {
          impressionResult = result;
          ImpressionResult.class.notifyAll();
        }
      }
    });
  }

  /**
   * Once set, canReport is false, so no later sendReport sends anything.
   */
  public void setNoTracking() {
    state = NO_TRACKING;
  }

  @JavascriptInterface
  public void setVisibleAppIndex(final int index) {
    MainThread.postToMain(new Runnable() {
      @Override
      public void run() {
        // Update the last index, but only if it's larger.
        boolean hasIndex = (((RequestMessage) impressionBuilder.d).presenceBits & 8) == 8;
        // Keeps the largest index seen. Example: calls with 3 and then 1 leave 3; the first call
        // always stores its index because the presence bit (8) is not yet set.
        boolean shouldUpdate =
            !hasIndex || index > ((RequestMessage) impressionBuilder.d).visibleAppIndex;
        if (shouldUpdate) {
          impressionBuilder.e();
          RequestMessage request = (RequestMessage) impressionBuilder.d;
          request.presenceBits |= 8;
          request.visibleAppIndex = index;
        }
      }
    });
  }

  @JavascriptInterface
  public void showOfferWall() {
    MainThread.postToMain(new Runnable() {
      @Override
      public void run() {
        listener.onShowOfferWall();
      }
    });
  }

  @JavascriptInterface
  public void startDebugLog() {
  }

  /**
   * Filled only on the main thread before it is published; valid is false only when the impression
   * data could not be decoded.
   */
  public static final class ImpressionResult {
    public final ArrayList<String> missingPackages = new ArrayList<>();
    public final ArrayList<String> missingTitles = new ArrayList<>();
    public int installedCount;
    public boolean valid = true;
  }

  /**
   * Callbacks from the offer wall page.
   */
  public interface OfferWallListener {
    /**
     * Called when an offer is clicked, before it is launched.
     */
    void onOfferClicked();

    void onClose();

    void onShowOfferWall();
  }
}
