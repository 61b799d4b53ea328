/*
 * Stand-in for the com.tamic.jswebview library (a WebView JavaScript bridge): see BridgeWebView.
 */
package com.tamic.jswebview.browse.JsWeb;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tamic.jswebview.browse.BridgeWebView;

import java.util.Map;

/** Installs the bridge on each loaded page, and lets the app set headers and an error page. */
public abstract class CustomWebViewClient extends WebViewClient {

    private BridgeWebView mWebView;

    public CustomWebViewClient(BridgeWebView webView) {
        mWebView = webView;
    }

    /** Headers for loading url, or null to load it as WebView would. */
    public abstract Map<String, String> onPageHeaders(String url);

    /** The URL to show instead of url, which failed to load. */
    public abstract String onPageError(String url);

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Map<String, String> headers = onPageHeaders(url);
        if (headers == null) return false;
        view.loadUrl(url, headers);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        mWebView.onPageStarted();
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        mWebView.onPageFinished();
        super.onPageFinished(view, url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        view.loadUrl(onPageError(failingUrl));
    }
}
