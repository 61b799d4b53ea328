/*
 * Hosts the web app in a JsBridge WebView and answers the page's native requests. initViews loads
 * the start page, registers a set of handler names and sends each call, by its name, to sharing,
 * payment, push binding, dialing, map navigation, image picking or location lookup. Image picks
 * and location lookups finish later, so the page's callback is kept in a field and answered from
 * onActivityResult or getLocation. The activity registers itself with WXPayEntryActivity, which
 * reports payment results through putCode; the payment bean that wxPay stored decides which URL is
 * loaded next.
 */
package com.zenmero.wewing1.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;

import com.zenmero.wewing1.Config;
import com.zenmero.wewing1.R;
import com.zenmero.wewing1.bean.H5ToAppWXPayBean;
import com.zenmero.wewing1.bean.WXShareBean;
import com.zenmero.wewing1.service.AliBindService;
import com.zenmero.wewing1.utils.PayUtils;
import com.zenmero.wewing1.utils.Utils;
import com.zenmero.wewing1.utils.WXShareUtils;
import com.zenmero.wewing1.views.SharePopupWindow;
import com.zenmero.wewing1.wxapi.WXPayEntryActivity;
import com.move.update.UpdateManager;
import com.tamic.jswebview.browse.BridgeWebView;
import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.browse.JsWeb.CustomWebChromeClient;
import com.tamic.jswebview.browse.JsWeb.CustomWebViewClient;
import com.tamic.jswebview.browse.JsWeb.JavaCallHandler;
import com.tamic.jswebview.browse.JsWeb.JsHandler;
import com.tamic.jswebview.view.NumberProgressBar;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.Map;

/**
 * Implements putWx so that the payment entry activity can pass the result code back through
 * putCode.
 */
public class MainActivity extends BaseActivity implements WXPayEntryActivity.putWx {

    private static final String TAG = "MainActivity";

    /**
     * The field is static so that reload() can reach it without an instance, and it refers to the
     * view of the most recently created MainActivity.
     */
    private static BridgeWebView mWebView;
    private NumberProgressBar mNumberProgressBar;
    private IWXAPI msgApi;
    private ArrayList<String> nativeList = new ArrayList<>();
    /**
     * Holds the callback of the latest getPic or picGet request. A newer request replaces it, and
     * it is answered only when a picture is actually chosen.
     */
    private CallBackFunction picCallBack;
    /**
     * Holds the callback of the latest getLocation request. getLocation answers it once a location
     * provider exists.
     */
    private CallBackFunction locationCallBack;
    /**
     * onActivityResult uses these request codes to tell picker results apart from a return from
     * the location settings screen.
     */
    private final int REQUEST_CODE_PIC = 0;
    private final int REQUEST_CODE_LOCATION = 1;
    /**
     * wxPay sets this field, and putCode reads it to choose the success or failure URL.
     */
    private H5ToAppWXPayBean h5ToAppWXPayBean;
    /**
     * The last URL that failed to load; it is reloaded when the error page calls reloadNative.
     */
    private String errorUrl;
    private SharePopupWindow sharePopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initViews();
        // Runs the update check on every create, pointing it at the configured check and download
        // addresses.
        UpdateManager.create(this).setUrl(Config.CHECK_URL).setDownLoadUrl(Config.DOWNLOAD_URL)
                .setManual(true).setWifiOnly(false).setNotifyId(999).check();

    }

    private void initViews() {
        mWebView = findViewById(R.id.mywebview);   //自定义的带有JsBridge接口的WebView
        mNumberProgressBar = findViewById(R.id.numberprogressbar);
        mWebView.setWebChromeClient(new CustomWebChromeClient(mNumberProgressBar));
        mWebView.setWebViewClient(new CustomWebViewClient(mWebView) {
            @Override
            public Map<String, String> onPageHeaders(String url) {  //用于设置webview访问该地址的请求头，以Map<String,String>返回
                return null;
            }

            @Override
            public String onPageError(String url) {
                // Remembers the failed address so that reloadNative can retry it, and returns the
                // bundled error page to show in its place.
                errorUrl = url;
                return Config.ERROR_URL;
            }
        });
        mWebView.loadUrl(Config.LINK_URL);   //访问相应链接

        // Only the names in this list are registered with the bridge, and each one also needs a
        // branch in OnHandler below, or its calls are ignored. getPic and picGet are two names for
        // the same picker flow.
        nativeList.add("reloadNative");
        nativeList.add("getPic");
        nativeList.add("getDevice");
        nativeList.add("wxShare");
        nativeList.add("wxPay");
        nativeList.add("bindAliPush");
        nativeList.add("unBindAliPush");
        nativeList.add("callTel");
        nativeList.add("goToMap");
        nativeList.add("getLocation");
        nativeList.add("picGet");

        mWebView.registerHandlers(nativeList, new JsHandler() {
            @Override
            public void OnHandler(String handlerName, String responseData, CallBackFunction function) {
                if ("reloadNative".equals(handlerName)) {
                    Log.e(TAG, "刷新");
                    // Retries the address that onPageError saved.
                    mWebView.loadUrl(errorUrl);
                } else if ("getDevice".equals(handlerName)) {   //js调用native方法获取设备id
                    // Answers with the stored device id, or with a fixed default if no id has been
                    // saved.
                    String imei = mPreferences.getString("imei", "1234567");
                    function.onCallBack(imei);   //java回调，返回给js处理
                } else if ("wxShare".equals(handlerName)) {
                    Log.e(TAG, responseData);
                    wxShare(responseData);
                } else if ("wxPay".equals(handlerName)) {
                    Log.e(TAG,"--------------------------------------");
                    wxPay(responseData);
                } else if ("bindAliPush".equals(handlerName)) {
                    // Binding passes the page's data as uuid with isBind set to 1; unbinding sends
                    // only isBind set to 0, with no uuid.
                    startService(new Intent(MainActivity.this, AliBindService.class)
                            .putExtra("uuid", responseData).putExtra("isBind", 1));
                } else if ("unBindAliPush".equals(handlerName)) {
                    Log.e(TAG, "-------->");
                    startService(new Intent(MainActivity.this, AliBindService.class)
                            .putExtra("isBind", 0));
                } else if ("getPic".equals(handlerName)) {
                    // The callback is kept because the picked image arrives later, in
                    // onActivityResult.
                    picCallBack = function;
                    pickFile();
                } else if ("callTel".equals(handlerName)) {
                    Utils.callTel(MainActivity.this, responseData);
                } else if ("goToMap".equals(handlerName)) {
                    // Expects "longitude,latitude"; input with fewer than two parts is dropped and
                    // the page gets no answer.
                    String[] arr = responseData.split(",");
                    if (arr.length >= 2)
                        goToMap(arr[0], arr[1]);
                } else if ("getLocation".equals(handlerName)) {
                    // Kept for getLocation, which may run only after the user comes back from the
                    // location settings screen.
                    locationCallBack = function;
                    checkGPS();
                } else if ("picGet".equals(handlerName)) {
                    picCallBack = function;
                    pickFile();
                }
            }
        });

        /**
         * 安卓调用js方法，handlerName为方法名
         */
        mWebView.callHandler("AppJavascriptBridgeDone", "", new JavaCallHandler() {
            @Override
            public void OnHandler(String handlerName, String jsResponseData) {
                //由AppJavascriptBridgeDone方法接收到回调数据jsResponseData
                Log.e(TAG, "---->" + " " + handlerName + "----" + jsResponseData);

            }
        });

        // Registers this activity to receive payment result codes in putCode.
        WXPayEntryActivity.setPutCallback(this);
    }

    @Override
    public void onBackPressed() {
        String url = mWebView.getUrl();
        // On the error page, back does nothing. On the start page, whose URL contains hy3-1, it
        // closes the activity. Anywhere else it asks the page to go back through its H5GoBack
        // function.
        if (!Config.ERROR_URL.equals(url)) {
            if (!url.contains("hy3-1")) {
                mWebView.loadUrl("javascript:H5GoBack()");
            } else {
                finish();
            }
        }
    }

    /**
     * Loads a URL into the current web view from outside the activity.
     */
    public static void reload(String url) {
        mWebView.loadUrl(url);
    }

    public void pickFile() {
        // Opens a picker for any image type; the result comes back under REQUEST_CODE_PIC.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PIC);
    }

    /**
     * 分享
     *
     * @param json
     */
    public void wxShare(String json) {
        // wxCheck returns true when the WeChat app is missing or the JSON is empty; it also makes
        // sure msgApi exists for the popup below.
        if (wxCheck(json)) return;
        WXShareBean shareBean = Utils.getJson(json, WXShareBean.class);
        Log.e(TAG, shareBean.toString());

        sharePopupWindow = new SharePopupWindow(this, shareBean, msgApi);
        sharePopupWindow.show(getWindow().getDecorView());
    }

    public void wxPay(String json) {
        if (wxCheck(json)) return;

        // Kept in a field because putCode needs its success and failure URLs after the payment
        // screen returns.
        h5ToAppWXPayBean = Utils.getJson(json, H5ToAppWXPayBean.class);
        Log.e(TAG, h5ToAppWXPayBean.toString());
        PayUtils.payByWx(msgApi, h5ToAppWXPayBean);
    }

    /**
     * A true result means the caller should stop: either the app is not installed or json is
     * empty. msgApi is created once, on the first call that finds the app installed.
     */
    private boolean wxCheck(String json) {
        if (WXShareUtils.checkPackageInstalled(this, "com.tencent.mm", "http://weixin.qq.com")) {
            if (msgApi == null) msgApi = WXAPIFactory.createWXAPI(this, Config.APP_ID);
            return TextUtils.isEmpty(json);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_PIC:
                // A cancelled pick leaves picCallBack unanswered.
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    Log.e(TAG, "-----> " + uri.toString());
                    if (picCallBack != null)
                        picCallBack.onCallBack(uri.toString());
                }
                break;
            case REQUEST_CODE_LOCATION:
                // Coming back from the location settings screen runs the check again, so the
                // dialog reappears until location is switched on.
                checkGPS();
                break;
        }
    }

    @Override
    public void putCode(int Code) {
        // ERR_OK loads the success URL, and every other code, cancel included, loads the failure
        // URL. An empty URL leaves the page as it is.
        switch (Code) {
            case BaseResp.ErrCode.ERR_OK:
                if (!TextUtils.isEmpty(h5ToAppWXPayBean.getBackurl_success()))
                    mWebView.loadUrl(h5ToAppWXPayBean.getBackurl_success());
                break;
            default:
                if (!TextUtils.isEmpty(h5ToAppWXPayBean.getBackurl_fail()))
                    mWebView.loadUrl(h5ToAppWXPayBean.getBackurl_fail());
                break;
        }
    }

    public void goToMap(String lng, String lat) {
        /**
         百度地图参数为纬度在前，高德地图为经度在前
         */
        Intent intent = new Intent();
        // The two targets take coordinates in opposite orders. For "116.4,39.9", the installed-app
        // URI gets destination=39.9,116.4, while the web navigation URL gets to=116.4,39.9.
        boolean baidu = Utils.isInstalled(this, "com.baidu.BaiduMap");
        if (baidu) {
            intent.setData(Uri.parse(String.format("baidumap://map/direction?" +
                    "destination=%s,%s&mode=driving", lat, lng)));
            startActivity(intent);
        } else {
            intent.setData(Uri.parse(String.format("http://uri.amap.com/navigation?from=" +
                    "&to=%s,%s,终点&mode=car&callnative=1", lng, lat)));
            startActivity(intent);
        }
    }

    public String getLocation() {
        String lngLat = "";
        // 获取位置管理服务
        LocationManager locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        String provider;
        // Tries the network provider first, then GPS. If neither exists, it returns an empty
        // string without answering the page.
        if (null != locationManager.getProvider(LocationManager.NETWORK_PROVIDER)) {
            provider = LocationManager.NETWORK_PROVIDER;
        } else if (null != locationManager.getProvider(LocationManager.GPS_PROVIDER)) {
            provider = LocationManager.GPS_PROVIDER;
        } else {
            return lngLat;
        }

        // 获取Location对象，可以包含定位信息
        Location location = locationManager.getLastKnownLocation(provider);
        //获取地理位置失败则返回空字符串，成功则根据location对象获取当前位置信息
        if (location != null) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            // A longitude of 116.4 and a latitude of 39.9 give "116.4,39.9". With no fix, the page
            // receives an empty string.
            lngLat = String.valueOf(longitude) + "," + String.valueOf(latitude);
        }
        if (locationCallBack != null) locationCallBack.onCallBack(lngLat);
        Log.e(TAG,"-----> " + lngLat);
        return lngLat;
    }

    public void checkGPS() {
        // If neither location permission has been granted, the method does nothing and the page
        // gets no answer.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // When location is off, a dialog that cannot be cancelled sends the user to settings.
            // That screen returns under REQUEST_CODE_LOCATION, which calls checkGPS again.
            if (!Utils.isOPen(this)) {
                new AlertDialog.Builder(this).setTitle("温馨提示：").setMessage("请打开GPS定位,能更好的为您服务！")
                        .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, REQUEST_CODE_LOCATION);
                            }
                        }).setCancelable(false).show();
                return;
            } else {
                getLocation();
            }
        }
    }

}
