/*
 * Tests the update check that MainActivity runs on start, against a local TLS server that answers
 * from the files map. A version file answering "2" brings up a dialog whose positive button
 * downloads the APK, starts an install intent for the saved file and posts notification 999.
 * Answering "1" toasts that the app is current, and a missing file toasts that the check failed.
 */
package com.zenmero.wewing1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Config.CHECK_URL's host is 127.0.0.1 here, by the hosts file the test JVM is given; it is served over TLS. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The map is concurrent because the server thread reads it while the tests fill or clear it.
     */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private HttpServer server;

    @Before
    public void serve() throws Exception {
        // The server listens on 443, the default HTTPS port, where the check request lands.
        server = TestSupport.serveTls(443, files);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void startMain() throws Exception {
        TestSupport.startMain();
        // The check finishes on another thread, so startMain waits until it has ended in either a
        // dialog or a toast.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                || ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        byte[] apk = new byte[100000];
        // A 100000-byte body with one non-zero byte lets assertArrayEquals tell a complete copy
        // from a truncated or blank file.
        apk[7] = 7;
        // The version text carries a trailing newline, which the check must still read as 2.
        files.put("/app/s/10007/wemv.aspx", "2\n".getBytes("UTF-8"));
        files.put("/app/s/10007/wem2.apk", apk);
        startMain();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(apk, Files.readAllBytes(Paths.get(install.getData().getPath())));
        assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(999));
    }

    @Test
    public void noNewerVersionOrFailedCheckIsTold() throws Exception {
        files.put("/app/s/10007/wemv.aspx", "1".getBytes("UTF-8"));
        startMain();
        assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
        files.clear();
        // With the files cleared, the version request gets 404. Resetting the toasts makes sure
        // the next check sees only the new toast.
        ShadowToast.reset();
        startMain();
        assertEquals("检查更新失败", ShadowToast.getTextOfLatestToast());
    }
}
