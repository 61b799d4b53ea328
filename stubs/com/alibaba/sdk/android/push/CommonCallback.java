/*
 * Stand-in for Aliyun's push SDK (com.alibaba.sdk.android.push), which no registry serves: see
 * CloudPushService.
 */
package com.alibaba.sdk.android.push;

/** The outcome of a call to the push service. */
public interface CommonCallback {
    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
