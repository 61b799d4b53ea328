/*
 * Base for the app's activities: it locks each one to portrait and, on every create, opens the
 * private "zenmero" preferences into static fields that subclasses read and write.
 */
package com.zenmero.wewing1.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
    /**
     * These are static, so they stay null until some subclass's onCreate has run, and the last
     * created activity sets them.
     */
    protected static SharedPreferences mPreferences;
    protected static SharedPreferences.Editor mEditor;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPreferences = getSharedPreferences("zenmero", Context.MODE_PRIVATE);
        mEditor = mPreferences.edit();
    }
}
