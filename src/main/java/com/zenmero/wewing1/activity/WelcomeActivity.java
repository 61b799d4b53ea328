/*
 * Stores the telephony device ID under the "imei" key through the inherited mEditor, then starts
 * MainActivity and finishes, so back never returns to this page.
 */
package com.zenmero.wewing1.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * 欢迎页：保存设备id后进入主页
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mEditor.putString("imei", telephonyManager.getDeviceId()).commit();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
