/*
 * Stand-in for the com.tamic.jswebview library (a WebView JavaScript bridge): see BridgeWebView.
 */
package com.tamic.jswebview.browse;

/** Hands a Java handler's answer to the page's callback. */
public interface CallBackFunction {
    void onCallBack(String data);
}
