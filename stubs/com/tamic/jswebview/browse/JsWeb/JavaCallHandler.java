/*
 * Stand-in for the com.tamic.jswebview library (a WebView JavaScript bridge): see BridgeWebView.
 */
package com.tamic.jswebview.browse.JsWeb;

/** Receives the answer of a page handler that Java called. */
public interface JavaCallHandler {
    void OnHandler(String handlerName, String jsResponseData);
}
