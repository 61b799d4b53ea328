/*
 * Tests the WeChat flows through MainActivity's bridge. A fake IWXAPI puts every request it sends
 * into a queue, and a local HTTP server on a free port serves two PNGs and an HTML page. The tests
 * cover sharing each type to each scene through SharePopupWindow, shares whose thumbnail is
 * missing, the pay request and its result, empty JSON, the fallbacks when WeChat is not installed,
 * and the static helpers reload, jumpToWx, saveImg and sharePic.
 */
package com.zenmero.wewing1;

import static com.zenmero.wewing1.TestSupport.call;
import static com.zenmero.wewing1.TestSupport.lastUrl;
import static com.zenmero.wewing1.TestSupport.startMain;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.PopupWindow;

import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbiz.JumpToBizProfile;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zenmero.wewing1.activity.MainActivity;
import com.zenmero.wewing1.utils.WXShareUtils;
import com.zenmero.wewing1.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

@RunWith(RobolectricTestRunner.class)
public class WeChatTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String pics;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into pics.
        server = TestSupport.serve(0, Map.of("/a.png", TestSupport.png(), "/b.png", TestSupport.png(),
                "/page.html", "<html></html>".getBytes("UTF-8")));
        pics = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    /**
     * Runs one share round. The wxShare handler must show the popup and the click must dismiss it.
     * The request is then polled for up to 10 s, and null means none arrived in that time.
     */
    private SendMessageToWX.Req share(MainActivity main, BlockingQueue<BaseReq> sent, String json, int button)
            throws Exception {
        call(main, "wxShare", json);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(button).performClick();
        assertFalse(popup.isShowing());
        return (SendMessageToWX.Req) sent.poll(10, SECONDS);
    }

    @Test
    public void shareSendsEachTypeToChosenScene() throws Exception {
        MainActivity main = startMain();
        BlockingQueue<BaseReq> sent = TestSupport.wechat(main);
        // A real PNG in the cache dir serves as the local picture for pic_source "1".
        File local = new File(main.getCacheDir(), "local.png");
        try (FileOutputStream out = new FileOutputStream(local)) {
            out.write(TestSupport.png());
        }

        // Type "1" sends its text as a WXTextObject, and the share_session button picks
        // WXSceneSession.
        SendMessageToWX.Req req = share(main, sent, "{type:'1',text:'你好'}", R.id.share_session);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("你好", ((WXTextObject) req.message.mediaObject).text);

        // A local picture is sent by its path, and a thumbnail is still made from it.
        req = share(main, sent, "{type:'2',pic_source:'1',pic_url:'" + local + "'}", R.id.share_timeline);
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(local.getPath(), ((WXImageObject) req.message.mediaObject).imagePath);
        assertNotNull(req.message.thumbData);

        // A network picture is downloaded and sent as bytes in imageData, not as a path.
        req = share(main, sent, "{type:'2',pic_source:'2',pic_url:'" + pics + "/a.png'}", R.id.share_favorite);
        assertEquals(SendMessageToWX.Req.WXSceneFavorite, req.scene);
        assertNotNull(((WXImageObject) req.message.mediaObject).imageData);

        // Types 3, 4 and 5 use the same fields. linkUrl becomes musicUrl, videoUrl or webpageUrl,
        // title and description go on the message, and the thumbnail is fetched from thumbImgUrl.
        String media = ",linkUrl:'https://www.portal.example/m',title:'标题',description:'描述',thumbImgUrl:'"
                + pics + "/b.png'}";
        req = share(main, sent, "{type:'3'" + media, R.id.share_session);
        assertEquals("https://www.portal.example/m", ((WXMusicObject) req.message.mediaObject).musicUrl);
        assertEquals("标题", req.message.title);
        assertNotNull(req.message.thumbData);
        req = share(main, sent, "{type:'4'" + media, R.id.share_session);
        assertEquals("https://www.portal.example/m", ((WXVideoObject) req.message.mediaObject).videoUrl);
        req = share(main, sent, "{type:'5'" + media, R.id.share_timeline);
        assertEquals("https://www.portal.example/m", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("描述", req.message.description);

        // Cancel sends nothing, and the extra 300 ms poll checks that no late request arrives.
        assertNull(share(main, sent, "{type:'1',text:'不发'}", R.id.share_cancel));
        assertNull(sent.poll(300, MILLISECONDS));
    }

    @Test
    public void shareWithoutThumbnailStillSendsAndUnknownPictureSourceNothing() throws Exception {
        MainActivity main = startMain();
        BlockingQueue<BaseReq> sent = TestSupport.wechat(main);
        for (String type : new String[]{"3", "4", "5"}) {
            // Each of the three types is tried with an empty and with a 404 thumbnail URL. The
            // share must still be sent, only without thumbData.
            for (String thumb : new String[]{"", pics + "/missing.png"}) {
                SendMessageToWX.Req req = share(main, sent, "{type:'" + type
                        + "',linkUrl:'https://www.portal.example/m',thumbImgUrl:'" + thumb + "'}", R.id.share_session);
                assertNotNull(type + thumb, req);
                assertNull(req.message.thumbData);
            }
        }
        // Picture source "3" is neither local nor network, so sharePic sends nothing.
        WXShareUtils.sharePic(TestSupport.wechatApi(sent), "3", pics + "/a.png", 1);
        assertNull(sent.poll(300, MILLISECONDS));
    }

    /**
     * Packs a PayResp with the given errCode into an intent shaped like WeChat's reply and
     * launches WXPayEntryActivity with it. The activity must finish right away.
     */
    private void payResult(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        String content = "weixin://sendresp";
        Intent intent = new Intent().putExtras(bundle)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 1, "com.tencent.mm"))
                .putExtra("_wxapi_command_type", ConstantsAPI.COMMAND_PAY_BY_WX);
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get().isFinishing());
    }

    @Test
    public void paySendsRequestAndResultLoadsBackUrl() throws Exception {
        MainActivity main = startMain();
        BlockingQueue<BaseReq> sent = TestSupport.wechat(main);
        // The pay JSON supplies prepayId from wxpayid and sign from wxpaysign. appId and partnerId
        // come from Config, and the package value is fixed at "Sign=WXPay".
        call(main, "wxPay", "{wxpayid:'wx2017',nonceStr:'n0',timestamp:'1500000000',wxpaysign:'S1',"
                + "backurl_success:'https://www.portal.example/ok.html',backurl_fail:'https://www.portal.example/no.html'}");
        PayReq req = (PayReq) sent.poll(1, SECONDS);
        assertEquals(Config.APP_ID, req.appId);
        assertEquals(Config.MCH_ID, req.partnerId);
        assertEquals("wx2017", req.prepayId);
        assertEquals("Sign=WXPay", req.packageValue);
        assertEquals("S1", req.sign);

        // errCode 0 loads backurl_success, and -2, a user cancel, loads backurl_fail.
        payResult(0);
        assertEquals("https://www.portal.example/ok.html", lastUrl(main));
        payResult(-2);
        assertEquals("https://www.portal.example/no.html", lastUrl(main));
    }

    @Test
    public void emptyShareAndPayJsonSendNothing() throws Exception {
        MainActivity main = startMain();
        BlockingQueue<BaseReq> sent = TestSupport.wechat(main);
        // Empty JSON makes both handlers stop with no popup and no request.
        call(main, "wxShare", "");
        call(main, "wxPay", "");
        assertNull(shadowOf(app).getLatestPopupWindow());
        assertNull(sent.poll(300, MILLISECONDS));
    }

    @Test
    public void noWeChatOpensMarketElseBrowserElseTells() throws Exception {
        MainActivity main = startMain();
        // Without WeChat installed, a share opens WeChat's market page instead of the popup.
        call(main, "wxShare", "{type:'1',text:'x'}");
        assertEquals("market://details?id=com.tencent.mm", shadowOf(app).getNextStartedActivity().getDataString());
        assertNull(shadowOf(app).getLatestPopupWindow());

        // checkActivities makes any start without a matching activity fail, so the market intent
        // now fails and the browser fallback to WeChat's site is used.
        shadowOf(app).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse("http://weixin.qq.com"));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.browser";
        info.activityInfo.name = "com.android.browser.BrowserActivity";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(browser, info);
        call(main, "wxPay", "{wxpayid:'wx1'}");
        assertEquals("http://weixin.qq.com", shadowOf(app).getNextStartedActivity().getDataString());

        // With the browser removed too, neither intent resolves, and the activity shows a toast
        // instead of the popup.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(browser, "com.android.browser");
        call(main, "wxShare", "{type:'1',text:'x'}");
        assertEquals("您的手机上没有没有应用市场也没有浏览器，想办法安装微信吧", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void publicCallsWithoutScreenDoWhatTheySay() throws Exception {
        MainActivity main = startMain();
        MainActivity.reload("https://www.portal.example/again.html");
        assertEquals("https://www.portal.example/again.html", lastUrl(main));

        BlockingQueue<BaseReq> sent = new LinkedBlockingQueue<>();
        // jumpToWx sends a JumpToBizProfile request carrying the configured account and "extMsg".
        WXShareUtils.jumpToWx(TestSupport.wechatApi(sent));
        JumpToBizProfile.Req jump = (JumpToBizProfile.Req) sent.poll(1, SECONDS);
        assertEquals("gh_example000000", jump.toUserName);
        assertEquals("extMsg", jump.extMsg);

        // Undecodable bytes are refused here, so the HTML page yields no bitmap and saveImg keeps
        // only the PNG: 2 URLs in, 1 picture saved.
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as Android: a page decodes to no picture
        assertEquals(1, WXShareUtils.saveImg(Arrays.asList(pics + "/page.html", pics + "/a.png")).size());
        // The list form of sharePic starts WeChat's ShareToTimeLineUI directly, with the text
        // under Kdescription. Each picture is saved to bk/sharePic on external storage and passed
        // as an EXTRA_STREAM URI.
        WXShareUtils.sharePic(main, new ArrayList<>(Arrays.asList(pics + "/a.png", pics + "/b.png")), "两张");
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareToTimeLineUI", intent.getComponent().getClassName());
        assertEquals("两张", intent.getStringExtra("Kdescription"));
        ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            File saved = new File(uri.getPath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "bk/sharePic"), saved.getParentFile());
            assertTrue(saved.length() > 0);
        }
    }
}
