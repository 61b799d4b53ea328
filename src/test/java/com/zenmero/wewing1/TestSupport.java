package com.zenmero.wewing1;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.tamic.jswebview.browse.BridgeWebView;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.zenmero.wewing1.activity.MainActivity;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** Plays Android's install, the page's side of the bridge, WeChat and the web servers. */
public final class TestSupport {

    /** Grants what the manifest asks for, as Android does at install for an app targeting SDK 22. */
    public static void grantManifestPermissions() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
    }

    public static MainActivity startMain() throws Exception {
        grantManifestPermissions();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static BridgeWebView webView(Activity activity) {
        return activity.findViewById(R.id.mywebview);
    }

    public static String lastUrl(Activity activity) {
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The WebView has loaded url: the bridge's script is in, and the page can reach the handlers. */
    public static BridgeWebView.Bridge loadPage(Activity activity, String url) {
        BridgeWebView view = webView(activity);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
        return (BridgeWebView.Bridge) shadowOf(view).getJavascriptInterface(BridgeWebView.INTERFACE_NAME);
    }

    /** The page calls a native handler, as window.WebViewJavascriptBridge.callHandler does. */
    public static void call(Activity activity, String handler, String data) {
        loadPage(activity, Config.LINK_URL).send(handler, data, "cb");
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the bridge runs to hand value to the page's callback. */
    public static String callback(String value) {
        return "javascript:WebViewJavascriptBridge._callback(\"cb\"," + JSONObject.quote(value) + ")";
    }

    /** Installs WeChat and hands the activity an IWXAPI whose requests land in the queue. */
    public static BlockingQueue<BaseReq> wechat(MainActivity activity) throws Exception {
        installPackage("com.tencent.mm");
        BlockingQueue<BaseReq> sent = new LinkedBlockingQueue<>();
        Field field = MainActivity.class.getDeclaredField("msgApi");
        field.setAccessible(true);
        field.set(activity, wechatApi(sent));
        return sent;
    }

    /** WeChat's side: an IWXAPI whose requests land in the queue. */
    public static IWXAPI wechatApi(BlockingQueue<BaseReq> sent) {
        return (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendReq")) sent.add((BaseReq) args[0]);
                    return method.getReturnType() == boolean.class ? true : null;
                });
    }

    public static void installPackage(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** A server on 127.0.0.1 that answers each path with its bytes, and 404 elsewhere. */
    public static HttpServer serve(int port, Map<String, byte[]> files) throws Exception {
        return serve(HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0), files);
    }

    /** The same over TLS, with the key of the trust store the test JVM is given (update.example's). */
    public static HttpServer serveTls(int port, Map<String, byte[]> files) throws Exception {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return serve(server, files);
    }

    private static HttpServer serve(HttpServer server, Map<String, byte[]> files) {
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            exchange.close();
        });
        server.start();
        return server;
    }

    public static byte[] png() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Runs the main looper until the work of other threads has come true. */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }
}
