/*
 * Stand-in for the com.tamic.jswebview library (a WebView JavaScript bridge), which no registry
 * serves: only the members this app calls, written from its callers.
 */
package com.tamic.jswebview.browse;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.tamic.jswebview.browse.JsWeb.JavaCallHandler;
import com.tamic.jswebview.browse.JsWeb.JsHandler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A WebView whose page reaches Java handlers through window.WebViewJavascriptBridge, and whose
 * Java side calls the handlers the page registered. The script is installed each time a page
 * finishes loading (see JsWeb.CustomWebViewClient); calls from Java made before that wait for it.
 */
public class BridgeWebView extends WebView {

    /** The name of the JavaScript interface object the script talks to. */
    public static final String INTERFACE_NAME = "WebViewJavascriptBridgeNative";

    private static final String BRIDGE_JS = "(function(){if(window.WebViewJavascriptBridge)return;"
            + "var n=window." + INTERFACE_NAME + ",h={},c={},i=0;"
            + "window.WebViewJavascriptBridge={"
            + "registerHandler:function(a,f){h[a]=f;},"
            + "callHandler:function(a,d,f){var id='js'+(++i);if(f)c[id]=f;n.send(a,d==null?'':String(d),id);},"
            + "_callback:function(id,v){var f=c[id];delete c[id];if(f)f(v);},"
            + "_handle:function(a,d,id){var f=h[a];if(f)f(d,function(r){n.response(id,r==null?'':String(r));});}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady',false,false);"
            + "document.dispatchEvent(e);})()";

    private final Map<String, JsHandler> mHandlers = new HashMap<>();
    private final Map<String, String> mCallNames = new HashMap<>();
    private final Map<String, JavaCallHandler> mCallHandlers = new HashMap<>();
    private final List<String> mPending = new ArrayList<>();
    private boolean mBridgeReady;
    private int mCallId;

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new Bridge(), INTERFACE_NAME);
    }

    /** Makes each named handler callable from the page. */
    public void registerHandlers(List<String> handlerNames, JsHandler handler) {
        for (String name : handlerNames) {
            mHandlers.put(name, handler);
        }
    }

    /** Calls a handler the page registered; its answer goes to javaCallHandler. */
    public void callHandler(String handlerName, String data, JavaCallHandler javaCallHandler) {
        String id = "java" + (++mCallId);
        mCallNames.put(id, handlerName);
        mCallHandlers.put(id, javaCallHandler);
        String js = "WebViewJavascriptBridge._handle(" + JSONObject.quote(handlerName) + ","
                + JSONObject.quote(data) + "," + JSONObject.quote(id) + ")";
        if (mBridgeReady) {
            loadUrl("javascript:" + js);
        } else {
            mPending.add(js);
        }
    }

    /** A new page is loading: its script is not there yet. */
    public void onPageStarted() {
        mBridgeReady = false;
    }

    /** The page has loaded: installs the script and delivers the calls that waited for it. */
    public void onPageFinished() {
        mBridgeReady = true;
        loadUrl("javascript:" + BRIDGE_JS);
        for (String js : mPending) {
            loadUrl("javascript:" + js);
        }
        mPending.clear();
    }

    /** What the page's script calls. WebView calls it on a background thread. */
    public class Bridge {

        @JavascriptInterface
        public void send(final String handlerName, final String data, final String callbackId) {
            post(new Runnable() {
                @Override
                public void run() {
                    JsHandler handler = mHandlers.get(handlerName);
                    if (handler == null) return;
                    handler.OnHandler(handlerName, data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String value) {
                            loadUrl("javascript:WebViewJavascriptBridge._callback("
                                    + JSONObject.quote(callbackId) + "," + JSONObject.quote(value) + ")");
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void response(final String callId, final String data) {
            post(new Runnable() {
                @Override
                public void run() {
                    JavaCallHandler handler = mCallHandlers.remove(callId);
                    String name = mCallNames.remove(callId);
                    if (handler != null) handler.OnHandler(name, data);
                }
            });
        }
    }
}
