/*
 * Shows either the bundled privacy page or the online documentation in a WebView, chosen by the
 * int extra "page"; any other value, including the default 0 when the extra is missing, leaves the
 * WebView empty. Only the documentation page installs UrlOverrideClient, which sends link
 * navigations to openInBrowser. openInBrowser hands links that fail the site's http pattern to the
 * app that opens the site, using a data URL form that posts the link to the documentation address;
 * when that is not possible, the WebView loads the link. onDestroy detaches and destroys the
 * WebView.
 */
package com.sellalix.tvstreams;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.webkit.WebView;

import app.ui.AnalyticsLogger;

import java.util.Locale;

@SuppressWarnings("deprecation")
public class WebviewActivity extends Activity{
    @SuppressLint("ConstantLocale")
    public static final String DOCS_URL = "https://www.publisher.example/app/documentation/?app&locale=" + Locale.getDefault();
    public WebView webView = null;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(!TVStreamsApplication.instance.userPrefs.getBoolean("prefFullScreen", getResources().getBoolean(R.bool.pref_defaults_fullscreen))){
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        AppUtils.setupActivity(this);

        setContentView(R.layout.webview_activity);

        this.webView = (WebView) this.findViewById(R.id.webview);
        // Software layer: the WebView is drawn without hardware acceleration.
        this.webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        switch (this.getIntent().getIntExtra("page", 0)) {
            case 2:
                setTitle("Privacy");
                // Local asset with no WebViewClient, so its links get the WebView's default
                // handling.
                webView.loadUrl("file:///android_asset/privacy.html");
                break;
            case 1:
                setTitle("Documentation");
                // The client must be set before loadUrl so that link taps on the documentation
                // page reach openInBrowser.
                webView.setWebViewClient(new UrlOverrideClient());
                webView.loadUrl(DOCS_URL);
                break;
        }
    }

    public static boolean openInBrowser(final Context context, final String url){
        if(!url.matches("http://www\\.publisher\\.example/.*")){
            // find the activity that opens the web site
            final Intent testIntent = new Intent(Intent.ACTION_VIEW);
            testIntent.setData(Uri.parse("https://www.publisher.example"));
            final PackageManager packageManager = context.getPackageManager();
            // The component that would open the site's https address also receives the data URL.
            final ComponentName componentName = testIntent.resolveActivity(packageManager);
            if(componentName != null){
                // post the url to the documentation page through a self-submitting form
                final Intent styIntent = new Intent();
                styIntent.setComponent(componentName);
                styIntent.setAction(Intent.ACTION_VIEW);
                // The action and the redirect url are HTML-encoded, so quotes or angle brackets
                // cannot break out of the attribute values; Uri.encode then percent-encodes the
                // whole page for the data URL.
                final String dataStr = "<html><body onLoad=\"document.getElementById('form').submit()\"><form id=\"form\" target=\"_self\" method=\"POST\" action=\"" + TextUtils.htmlEncode(DOCS_URL) + "\"><input type=\"hidden\" name=\"redirect_url\" value=\"" + TextUtils.htmlEncode(url) + "\" /></form></body></html>";
                styIntent.setData(Uri.parse("data:text/html," + Uri.encode(dataStr)));

                // The chosen component may not accept data URLs; if resolving fails, false lets
                // the WebView load the url instead.
                if(styIntent.resolveActivity(packageManager) != null){
                    // start browser activity
                    context.startActivity(styIntent);

                    // the browser handles the url
                    return true;
                }
            }
        }

        // the WebView loads the url itself
        return false;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        WebView myWebView = this.webView;
        if(myWebView != null){
            // Detached from its parent first, since WebView.destroy expects a WebView that is no
            // longer in the view hierarchy.
            ViewParent myParent = myWebView.getParent();
            if(myParent != null){
                final ViewGroup parent = (ViewGroup) myParent;
                parent.removeView(myWebView);
            }
            myWebView.clearHistory();
            myWebView.clearCache(false);
            myWebView.onPause();
            myWebView.removeAllViews();
            myWebView.destroy();
            this.webView = null;
        }
    }

    @Override
    public final void onStart() {
        // Logged on every start, so returning to this screen counts as a new view.
        AnalyticsLogger.logScreenView("WebviewActivity");

        super.onStart();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
