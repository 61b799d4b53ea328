/*
 * Constants for the app's web addresses and WeChat identifiers, read by the activities and the
 * update check.
 */
package com.zenmero.wewing1;

public class Config {
    public static final String LINK_URL = "https://www.portal.example/hy3-1.html";
    public static final String CHECK_URL = "https://update.example/app/s/10007/wemv.aspx";
    public static final String DOWNLOAD_URL = "https://update.example/app/s/10007/wem%d.apk";
    /**
     * MainActivity compares the web view's current URL to this value to tell when the error page
     * is showing.
     */
    public static final String ERROR_URL = "file:///android_asset/error/Error.html";
    public static final String APP_ID="YOUR_WX_APP_ID";
    public static final String MCH_ID = "YOUR_WX_MCH_ID";
}
