/*
 * Stand-in for the com.tamic.jswebview library (a WebView JavaScript bridge): see BridgeWebView.
 */
package com.tamic.jswebview.browse.JsWeb;

import com.tamic.jswebview.browse.CallBackFunction;

/** A Java handler the page calls by name. */
public interface JsHandler {
    void OnHandler(String handlerName, String data, CallBackFunction function);
}
