/*
 * Stand-in for Aliyun's push SDK (com.alibaba.sdk.android.push), which no registry serves. The
 * push server is not rebuilt: this plain stand-in keeps the device's account binding in memory.
 */
package com.alibaba.sdk.android.push;

import android.text.TextUtils;

public class CloudPushService {

    private String mAccount;

    /** Binds this device to account; an empty account fails. */
    public synchronized void bindAccount(String account, CommonCallback callback) {
        if (TextUtils.isEmpty(account)) {
            callback.onFailed("ACCOUNT_EMPTY", "account is empty");
            return;
        }
        mAccount = account;
        callback.onSuccess(account);
    }

    /** Drops the binding; fails when no account is bound. */
    public synchronized void unbindAccount(CommonCallback callback) {
        if (mAccount == null) {
            callback.onFailed("NOT_BOUND", "no account is bound");
            return;
        }
        String account = mAccount;
        mAccount = null;
        callback.onSuccess(account);
    }
}
