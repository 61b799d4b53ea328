/*
 * Robolectric tests of MainActivity's web page and its JS bridge handlers, driven through
 * TestSupport. call plays the page invoking a handler with callback id "cb", and callback gives
 * the URL the bridge loads to hand a value back, so most checks compare lastUrl. The tests cover
 * the progress bar, the bridge-ready handshake, the error page and its reload, the native handlers
 * the page can call, and how back behaves on each kind of page.
 */
package com.zenmero.wewing1;

import static com.zenmero.wewing1.TestSupport.call;
import static com.zenmero.wewing1.TestSupport.callback;
import static com.zenmero.wewing1.TestSupport.lastUrl;
import static com.zenmero.wewing1.TestSupport.startMain;
import static com.zenmero.wewing1.TestSupport.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;

import com.tamic.jswebview.browse.BridgeWebView;
import com.zenmero.wewing1.activity.MainActivity;
import com.zenmero.wewing1.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    /**
     * Makes the WebViewClient report a host-lookup failure (code -2) for the given URL, as a load
     * of an unreachable host would.
     */
    private void finishError(Activity main, String failing) {
        BridgeWebView view = webView(main);
        shadowOf(view).getWebViewClient().onReceivedError(view, -2, "net::ERR_NAME_NOT_RESOLVED", failing);
    }

    @Test
    public void mainPageLoadsWithProgressAndTellsPageBridgeIsDone() throws Exception {
        MainActivity main = startMain();
        BridgeWebView view = webView(main);
        View bar = main.findViewById(R.id.numberprogressbar);
        assertEquals(Config.LINK_URL, lastUrl(main));
        // Progress 40 shows the bar holding that value; progress 100 hides it.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, ((com.tamic.jswebview.view.NumberProgressBar) bar).getProgress());
        assertEquals(View.VISIBLE, bar.getVisibility());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        assertEquals(View.GONE, bar.getVisibility());

        BridgeWebView.Bridge page = TestSupport.loadPage(main, Config.LINK_URL);
        // Once the page finishes, the activity calls the page's AppJavascriptBridgeDone handler
        // with callback id java1. The page's "ready" answer to that id must reach the activity's
        // response handler, which logs it.
        assertEquals("javascript:WebViewJavascriptBridge._handle(\"AppJavascriptBridgeDone\",\"\",\"java1\")", lastUrl(main));
        page.response("java1", "ready");
        // The response is delivered through the main looper, so the looper is idled before the log
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("----> AppJavascriptBridgeDone----ready")));
    }

    @Test
    public void loadErrorShowsErrorPage() throws Exception {
        MainActivity main = startMain();
        finishError(main, "https://www.portal.example/gone.html");
        // A failed load replaces the page with Config.ERROR_URL. The Error.html asset must call
        // reloadNative, the handler the next test drives.
        assertEquals(Config.ERROR_URL, lastUrl(main));
        try (InputStream page = main.getAssets().open("error/Error.html")) {
            assertTrue(new Scanner(page, "UTF-8").useDelimiter("\\A").next().contains("callHandler('reloadNative'"));
        }
    }

    @Test
    public void reloadOnErrorPageLoadsFailedUrlAgain() throws Exception {
        MainActivity main = startMain();
        finishError(main, "https://www.portal.example/gone.html");
        // reloadNative, sent from the error page, must load the URL that failed, not the home URL.
        TestSupport.loadPage(main, Config.ERROR_URL).send("reloadNative", "", "cb");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://www.portal.example/gone.html", lastUrl(main));
    }

    @Test
    public void deviceIdStoredAtWelcomeGoesToPage() throws Exception {
        TestSupport.grantManifestPermissions();
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                .setDeviceId("860000000000002");
        // Running WelcomeActivity stores the ID. getDevice in a new MainActivity then returns that
        // stored value to the page callback.
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        MainActivity main = startMain();
        call(main, "getDevice", "");
        assertEquals(callback("860000000000002"), lastUrl(main));
    }

    @Test
    public void pickedPictureGoesToPage() throws Exception {
        MainActivity main = startMain();
        // Both handler names open an ACTION_GET_CONTENT image picker, and the picked content URI
        // reaches the page callback as a string.
        for (String handler : new String[]{"getPic", "picGet"}) {
            call(main, handler, "");
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals("image/*", picker.getType());
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://media/external/images/media/7")));
            assertEquals(callback("content://media/external/images/media/7"), lastUrl(main));
        }
    }

    @Test
    public void callTelOpensDialer() throws Exception {
        MainActivity main = startMain();
        // The page passes the bare number, and the dialer intent gets it with the tel: prefix.
        call(main, "callTel", "02088886666");
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02088886666", dial.getDataString());
    }

    @Test
    public void goToMapUsesBaiduWhenInstalledElseAmap() throws Exception {
        MainActivity main = startMain();
        // Data without a comma starts nothing. For "lng,lat" the amap web navigation URL opens by
        // default, and the baidumap scheme opens once that package is installed, with the order
        // swapped to lat,lng: 113.26,23.13 becomes destination=23.13,113.26.
        call(main, "goToMap", "113.26");
        assertNull(shadowOf(main).getNextStartedActivity());

        call(main, "goToMap", "113.26,23.13");
        assertEquals("http://uri.amap.com/navigation?from=&to=113.26,23.13,终点&mode=car&callnative=1",
                shadowOf(main).getNextStartedActivity().getDataString());
        TestSupport.installPackage("com.baidu.BaiduMap");
        call(main, "goToMap", "113.26,23.13");
        assertEquals("baidumap://map/direction?destination=23.13,113.26&mode=driving",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void locationAsksForGpsThenGoesToPage() throws Exception {
        MainActivity main = startMain();
        LocationManager manager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both providers off, getLocation shows a dialog, and its negative button opens the
        // location source settings for a result.
        call(main, "getLocation", "");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());

        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLongitude(113.25);
        location.setLatitude(23.5);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        // When settings returns, even with RESULT_CANCELED, the activity checks again. With a
        // provider now on, it returns the last network location as "lng,lat", here 113.25,23.5.
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(callback("113.25,23.5"), lastUrl(main));
    }

    @Test
    public void backClosesOnHomeRunsPageBackElsewhereAndNothingOnError() throws Exception {
        MainActivity main = startMain();
        // reload is static and acts on the current MainActivity. Off the home URL, back runs the
        // page's H5GoBack and stays open. On the error page back does nothing, and only on
        // Config.LINK_URL does it finish the activity.
        MainActivity.reload("https://www.portal.example/list.html");
        main.onBackPressed();
        assertEquals("javascript:H5GoBack()", lastUrl(main));
        assertFalse(main.isFinishing());

        finishError(main, "https://www.portal.example/gone.html");
        main.onBackPressed();
        assertEquals(Config.ERROR_URL, lastUrl(main));
        assertFalse(main.isFinishing());

        MainActivity.reload(Config.LINK_URL);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
