/*
 * Shows the offer wall inside a web view, with a loading overlay on top until the page has loaded
 * enough. createView reads the serialized options and source from the arguments and picks the
 * server URL. It starts building the request URL in the background, then sets up the web view, its
 * JavaScript bridge and its clients, and starts the load. urlSupplier builds the URL lazily from a
 * protobuf request, which encodePostData gzips and base64-encodes into a data parameter. Lifecycle
 * callbacks pause, resume and disable the web view, and report through the bridge.
 */
package com.appbrain.offerwall;

import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.m0_2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import app.ads.AdId;

import ads.ui.BuilderAdapter;
import ads.ui.EventLogger;
import ads.ui.InterstitialOptions;
import ads.ui.ServerConfigs;
import ads.ui.SettingsStore;
import ads.ui.StringRes;

import encoding.EncoderConfig;
import encoding.RequestEncoder;

import envelope.RequestEnvelope;

import proto.OfferwallRequest;
import proto.OfferwallSource;

import app.cache.AppPrefs;
import app.cache.AsyncTaskBase;
import app.cache.FileStore;
import app.cache.LazyValue;
import app.cache.Log2;
import app.cache.MainThread;
import app.cache.PlatformCompat;
import app.cache.Prefs;
import app.cache.ValueSupplier;
import util.WebViewUtil;

/**
 * Screen that shows the offer wall in a web view.
 */
public final class OfferwallView extends AppScreen {
  /**
   * Sources for which isAppPopup reports true; any other source, including a null one, gives
   * false.
   */
  public static final Set<OfferwallSource> interstitialSources =
      Collections.unmodifiableSet(new HashSet<>(Arrays.asList(OfferwallSource.SKIPPED_INTERSTITIAL,
          OfferwallSource.DIRECT, OfferwallSource.USER_COMEBACK_INTERSTITIAL_EVENT,
          OfferwallSource.ACTIVITY_STARTED_INTERSTITIAL_EVENT)));
  public static final RequestEncoder encoder =
      new RequestEncoder(new EncoderConfig());
  public final long createdTime;
  public boolean urlLoaded = false;
  /**
   * Builds the URL once, on first get(), from the arguments and options set in createView, so it
   * must not be read before createView has run. Each field write calls copyOnWrite first and then
   * re-reads builder.instance, since copyOnWrite may replace the instance. Each field also sets
   * its own presence bit in bitField0.
   */
  public final LazyValue urlSupplier = new LazyValue(new ValueSupplier() {
    @Override
    public final Object compute() {
      OfferwallRequest.Builder builder = OfferwallRequest.newBuilder();
      int orientation = themedContext.getResources().getConfiguration().orientation;
      builder.copyOnWrite();
      OfferwallRequest request = (OfferwallRequest) builder.instance;
      request.bitField0 |= 0x20;
      request.orientation = orientation;
      builder.copyOnWrite();
      request = (OfferwallRequest) builder.instance;
      request.bitField0 |= 2;
      request.source = source.number;
      // The button style is sent only when "bt" is present; -1 means it is absent.
      int buttonStyle = args.getInt("bt", -1);
      if (buttonStyle != -1) {
        builder.copyOnWrite();
        request = (OfferwallRequest) builder.instance;
        request.bitField0 |= 4;
        request.buttonStyle = buttonStyle;
      }
      if (args.containsKey("bo")) {
        boolean optionFlag = args.getBoolean("bo");
        builder.copyOnWrite();
        request = (OfferwallRequest) builder.instance;
        request.bitField0 |= 8;
        request.optionFlag = optionFlag;
      }
      AdId adId = options.adId;
      if (adId != null) {
        builder.copyOnWrite();
        request = (OfferwallRequest) builder.instance;
        request.bitField0 |= 0x40;
        request.adId = adId.value;
      }

      // The type reports whether the host is full screen, with any configured type in front of it.
      // For example, type "x" on a full-screen host gives "x&full", and an empty type gives just
      // "full".
      String offerwallType = host.isFullScreen() ? "full" : "frag";
      String type = options.type;
      if (!TextUtils.isEmpty(type)) {
        offerwallType = type + "&" + offerwallType;
      }
      builder.setType(offerwallType);
      // Joins with '?' when the base URL has no query yet and with '&' when it does, so a base
      // without '?' becomes base?data=....
      return baseUrl
          + (!baseUrl.contains("?") ? "?" : "&")
          + encodePostData(requestBuilder.createRequest(builder.build(), "ow",
              requestBuilder.infoCollector.collect(requestBuilder.context, true)));
    }
  });

  public final BuilderAdapter requestBuilder;
  public Bundle args;
  public InterstitialOptions options;
  public WebView webView;
  public LinearLayout loadingView;
  public WebOfferBridge jsInterface;
  public OfferwallSource source;
  public String baseUrl;

  public OfferwallView(AppScreen.ScreenHost h) {
    super(h);
    this.createdTime = SystemClock.elapsedRealtime();
    Math.random();
    Double.parseDouble(AppPrefs.Reader.of(AppPrefs.instance.settings)
        .getString("log_offerwall_chance", "0.0"));
    this.requestBuilder = new BuilderAdapter(0);
  }

  @Override
  public final View createView(Bundle args, Bundle savedInstanceState) {
    // The arguments are kept because urlSupplier reads "bt" and "bo" from them later.
    this.args = args;
    this.options = (InterstitialOptions) args.getSerializable("intlop");
    // Without options there is nothing to build a request from, so no view is returned.
    if (options == null) {
      Log2.logVerbose("Can't show offerwall without options");
      return null;
    }
    this.source = OfferwallSource.forNumber(args.getInt("src", -1));
    baseUrl = source == OfferwallSource.NO_PLAY_STORE ? ServerConfigs.noGooglePlayServer.toString()
        : ServerConfigs.offerWallServer.toString();
    // Starts computing the URL early, so that a later loadOfferwall may find it already computed
    // and load it right away.
    AsyncTaskBase.runAsync(new Runnable() {
      @Override
      public final void run() {
        urlSupplier.get();
      }
    });
    webView = WebViewUtil.create(themedContext);
    // A null view is returned when no web view could be created.
    if (webView == null) {
      return null;
    }
    // The listener closes this screen on close and logs interaction events under this host's key.
    jsInterface = new WebOfferBridge(getActivity(),
        true, new WebOfferBridge.OfferWallListener() {
      @Override
      public final void onShowOfferWall() {
        Log2.logDebug("AdJavaScriptInterface.showOfferWall() called from offerwall");
      }

      @Override
      public final void onClose() {
        dismiss();
      }

      @Override
      public final void onInteraction() {
        EventLogger.logEvent(AppScreen.logKey(host), 4);
      }
    }, options.adId);
    if (source == OfferwallSource.NO_PLAY_STORE) {
      jsInterface.setNoTracking();
    }

    // Clear the web view cache when it was last cleared more than three days ago
    FileStore store = AppPrefs.instance.getStore();
    long now = System.currentTimeMillis();
    long lastClear = store.getLong("last_cache_clear", 0L);
    // A stored time of 0 (first run) or one later than now (the clock went back) skips the clear,
    // and the branch below stores the current time. A stored time within three days keeps its
    // value, so nothing is written. For example, if lastClear + 259200001 ms equals now, the cache
    // is cleared and now is stored.
    if (lastClear != 0L && now >= lastClear) {
      if (now > 259200000L + lastClear) {
        webView.clearCache(true);
      } else {
        now = lastClear;
      }
    }
    if (now != lastClear) {
      // The write is counted and a flush is scheduled only when no flush is pending yet, so
      // several writes share one delayed flush.
      synchronized (store) {
        store.values.put("last_cache_clear", now);
      }
      store.pendingWrites.incrementAndGet();
      if (store.flushScheduled.compareAndSet(false, true)) {
        MainThread.runOnMainDelayed(new FileStore.FlushTask(store), 100L);
      }
    }

    WebViewUtil.configure(webView);
    WebSettings settings = webView.getSettings();
    settings.setSupportZoom(false);
    settings.setSavePassword(false);
    settings.setSaveFormData(false);
    settings.setBlockNetworkImage(false);
    settings.setLoadsImagesAutomatically(true);
    settings.setDefaultTextEncodingName("UTF-8");
    // Pages reach the bridge through the name adApi, and the error page's Cancel button uses it
    // too.
    webView.addJavascriptInterface(jsInterface, "adApi");
    webView.setWebChromeClient(new OfferwallChromeClient());
    webView.setBackgroundColor(0);
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public final boolean shouldOverrideUrlLoading(WebView webview, String url) {
        boolean shouldOverride = true;
        // Once the screen is closed, returning true stops any more navigation in the web view.
        if (isClosed()) {
          return true;
        }
        // Relative URLs, URLs on the offer wall server and data URLs stay in the web view. Other
        // URLs go first to a market handler and then to an external handler. If neither of them
        // takes the URL, false lets the web view load it.
        if (!url.startsWith("/") && !url.startsWith(baseUrl)
            && !url.startsWith("data:")) {
          Uri uri = Uri.parse(url);

          if (!UrlHelper.openMarketLink(getActivity(), uri)) {
            if (!UrlHelper.openExternalLink(getActivity(), uri)) {
              shouldOverride = false;
            }
          }
        } else {
          shouldOverride = false;
        }
        return shouldOverride;
      }

      @Override
      public final void onReceivedError(WebView view, int errorCode, String description, String realUrl) {
        boolean closed = isClosed();
        // When the device is offline and the screen is open, a toast is shown and the screen
        // closes, with no error page.
        if (!OfferwallLayouts.isOnline() && !closed) {
          Toast.makeText(themedContext, "You are not connected to the internet",
              Toast.LENGTH_SHORT).show();
          dismiss();
          return;
        }
        // Escape the URL for the href attribute of the URL-encoded error page
        String escapedUrl = realUrl == null ? null : realUrl.replace("%", "%25").replace("#", "%23")
            .replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
        // Because loadData reads the markup as URL-encoded, '#' in the colors is written as %23.
        // The retry link points back to the URL that failed.
        view.loadData("<html><body style=\"color: %23444; background-color: %23fff\"><h2>There was a network error.</h2><p>Please check your internet connection and <a href=\""
                + escapedUrl
                + "\"> click here to try again</a>.</p><p><button onclick=\"adApi.close()\">Cancel</button></p></body></html>",
            "text/html", "utf-8");
      }
    });
    webView.setVerticalScrollBarEnabled(true);
    webView.setHorizontalScrollBarEnabled(false);
    loadingView = new LinearLayout(themedContext);
    // Loads only if the URL is already computed; otherwise this call does nothing, and the call
    // after the layout is built does the load.
    loadOfferwall(false);

    final int layoutMargin = m0_2.b(16.0F);
    GradientDrawable background = new GradientDrawable();
    background.setColor(0x88000000);
    background.setCornerRadius(layoutMargin);
    ProgressBar pro = new ProgressBar(themedContext);
    pro.setIndeterminate(true);
    if (Build.VERSION.SDK_INT >= 21) {
      pro.setIndeterminateTintList(ColorStateList.valueOf(0xffcccccc));
    }
    TextView text = new TextView(themedContext);
    text.setText(StringRes.get(25, Prefs.getInstance().language));
    text.setTextColor(0xffcccccc);
    text.setPadding(0, layoutMargin, 0, 0);
    loadingView.setOrientation(LinearLayout.VERTICAL);
    loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
    loadingView.setBackground(background);
    loadingView.setPadding(layoutMargin, layoutMargin, layoutMargin, layoutMargin);
    loadingView.addView(pro, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    loadingView.addView(text, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    // The loading overlay is built before this point so the layout can place it over the web view.
    RelativeLayout result = OfferwallLayouts.createLayout(webView, loadingView);
    loadOfferwall(true);
    return result;
  }

  @Override
  public final String getScreenName() {
    return "offerwall";
  }

  @Override
  public final boolean isAppPopup() {
    return interstitialSources.contains(source);
  }

  @Override
  public final void onShown() {
    PlatformCompat.getInstance().resumeWebView(webView);
  }

  @Override
  public final boolean isBackBlocked() {
    // Back presses first go through the web view's history. Only when there is no page to go back
    // to is the press left to the host.
    if (webView != null && webView.canGoBack()) {
      webView.goBack();
      return true;
    }
    return false;
  }

  @Override
  public final void onPauseScreen() {
    PlatformCompat.getInstance().pauseWebView(webView);
    if (jsInterface != null) {
      // Pausing also makes the bridge send its report.
      jsInterface.sendReport();
    }
  }

  @Override
  public final void onDestroyScreen() {
    if (webView != null) {
      // Turning JavaScript off on destroy stops scripts on the page from calling the bridge any
      // further.
      webView.getSettings().setJavaScriptEnabled(false);
    }
  }

  /**
   * With the URL already computed, it loads at once and marks the page as loaded, so later calls
   * return early. Otherwise, only when withLoadingView is true, it computes the URL in a
   * background task and loads it in onPostExecute.
   */
  public final void loadOfferwall(boolean withLoadingView) {
    if (urlLoaded) {
      return;
    }
    final Runnable loadRunnable = new Runnable() {
      @Override
      public final void run() {
        webView.loadUrl((String) urlSupplier.get());
        // The overlay is hidden 2500 ms after the load starts at the latest; the chrome client may
        // hide it sooner, based on progress.
        loadingView.postDelayed(new Runnable() {
          @Override
          public final void run() {
            if (!isClosed() && loadingView.getVisibility() != View.GONE) {
              loadingView.setVisibility(View.GONE);
            }
          }
        }, 2500L);
      }
    };
    if (urlSupplier.computed) {
      loadRunnable.run();
      urlLoaded = true;
      return;
    }

    if (withLoadingView) {
      (new AsyncTaskBase() {
        @Override
        public final Object doInBackground() {
          urlSupplier.get();
          return null;
        }

        @Override
        public final void onPostExecute(Object result) {
          loadRunnable.run();
        }
      }).execute(new Void[0]);
    }
  }

  // Gzips the encoded request and returns it as a URL-safe base64 query parameter
  public static String encodePostData(RequestEnvelope.Builder builder) {
    encoder.prepare(builder);
    // The envelope is serialized only after the encoder has prepared the builder.
    byte[] protobuf = ((RequestEnvelope) builder.build()).toByteArray();
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    try {
      GZIPOutputStream gzipOutput = new GZIPOutputStream(output);
      gzipOutput.write(protobuf);
      gzipOutput.flush();
      // Closing the stream writes the gzip trailer, so the output bytes are complete only after
      // close.
      gzipOutput.close();
    } catch (Exception ignore) {
    }
    return "data=" + Base64.encodeToString(output.toByteArray(), 11);
  }

  public final class OfferwallChromeClient extends WebChromeClient {
    /**
     * The load progress above which the overlay is hidden; it comes from the "ophs" setting and
     * defaults to 20.
     */
    public final int progressThreshold;

    public OfferwallChromeClient() {
      progressThreshold = SettingsStore.getInt("ophs", 20);
    }

    @Override
    public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
      // Confirming right away means no alert dialog is shown and the page goes on running.
      result.confirm();
      return true;
    }

    @Override
    public final boolean onConsoleMessage(ConsoleMessage consoleMessage) {
      consoleMessage.sourceId();
      consoleMessage.lineNumber();
      consoleMessage.message();
      // Returning true marks the message as handled, so the web view does not log it itself.
      return true;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
      // With the default of 20, progress 21 hides the overlay. The hide runs on the main thread
      // and is skipped if the screen is closed or the overlay is already gone.
      if (progress > progressThreshold) {
        MainThread.runOnMain(new Runnable() {
          @Override
          public final void run() {
            if (!isClosed() && loadingView.getVisibility() != View.GONE) {
              loadingView.setVisibility(View.GONE);
            }
          }
        });
      }
      super.onProgressChanged(view, progress);
    }
  }
}
