/*
 * Static, stateless helpers for the page bridge: they parse JSON with Gson, open the dialer, test
 * whether a package is installed, and test whether location is on.
 */
package com.zenmero.wewing1.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.Uri;

import com.google.gson.Gson;

/**
 * 工具类，共用
 */

public class Utils {

    /**
     * 解析H5传过来的json
     */
    public static <T> T getJson(String json, Class<T> clazz) {
        // A new Gson is made on each call, and Gson returns null for an empty string, so callers
        // must handle a null result.
        return new Gson().fromJson(json, clazz);
    }

    /**
     * 打开拨号界面
     */
    public static void callTel(Context context, String tel) {
        // The number is appended as it comes. ACTION_DIAL only opens the dialer with the number
        // filled in and needs no call permission.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
        context.startActivity(intent);
    }

    /**
     * 检查应用是否安装
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra details, because only whether the lookup succeeds matters:
            // NameNotFoundException means the package is not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * GPS或者网络定位打开其一即为打开
     */
    public static boolean isOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
