/*
 * Binds or unbinds this device's Alibaba Cloud push account on a worker thread, chosen by the int
 * extra "isBind" of each start intent: 1 binds to the "uuid" string extra and 0 unbinds.
 * IntentService queues the intents, handles them one at a time and stops itself once the queue is
 * empty. Outcomes are only written to the log under the tag "MainActivity", so whoever starts the
 * service gets no reply.
 */
package com.zenmero.wewing1.service;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class AliBindService extends IntentService {

    public AliBindService() {
        super(AliBindService.class.getName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // A missing extra yields -1, which falls through to the empty default branch, as does any
        // value other than 0 or 1.
        switch (intent.getIntExtra("isBind", -1)) {
            case 1:
                // An empty or absent uuid, or a null push service, skips the bind without writing
                // any log.
                if (!TextUtils.isEmpty(intent.getStringExtra("uuid"))&& null!=pushService) {
                    Log.e("MainActivity", "uuid: " + intent.getStringExtra("uuid"));
                    try {
                        // Success or failure arrives later through the callback, so the catch only
                        // sees exceptions thrown while the call is being made.
                        pushService.bindAccount(intent.getStringExtra("uuid"), new CommonCallback() {

                            @Override
                            public void onSuccess(String s) {
                                Log.e("MainActivity", "绑定成功");
                            }

                            @Override
                            public void onFailed(String s, String s1) {
                                Log.e("MainActivity", "绑定失败");

                            }
                        });
                    } catch (Exception e) {
                        Log.e("MainActivity", "绑定失败", e);
                    }
                }
                break;

            // Unbinding takes no account id. Exceptions from the call are logged, as is the
            // outcome by the callback.
            case 0:
                try {
                    pushService.unbindAccount(new CommonCallback() {

                        @Override
                        public void onSuccess(String s) {
                            Log.e("MainActivity", "解绑成功");

                        }

                        @Override
                        public void onFailed(String s, String s1) {
                            Log.e("MainActivity", "解绑失败");

                        }
                    });
                } catch (Exception e) {
                    Log.e("MainActivity", "解绑失败", e);
                }
                break;

            default:

        }
    }
}
