/*
 * WebViewClient that passes every link navigation to WebviewActivity.openInBrowser, through both
 * the request-based callback of API 24 and newer and the older string callback; a true result
 * stops the WebView from loading the link itself.
 */
package com.sellalix.tvstreams;

import android.annotation.TargetApi;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

@SuppressWarnings("deprecation")
public final class UrlOverrideClient extends WebViewClient {

    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return WebviewActivity.openInBrowser(view.getContext(), request.getUrl().toString());
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        return WebviewActivity.openInBrowser(view.getContext(), url);
    }
}
