/*
 * Receives WeChat's pay reply. onCreate hands the launching intent to a fresh IWXAPI, which calls
 * onResp, and then the activity finishes at once without showing anything. Only pay responses are
 * forwarded: their errCode goes to the static putWx callback.
 */
package com.zenmero.wewing1.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zenmero.wewing1.Config;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果回调页，把errCode交给putWx
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    public interface putWx {
        void putCode(int Code);
    }

    /**
     * This field is static, so it outlives each activity instance. It must be set through
     * setPutCallback before any pay reply arrives, because onResp calls it directly.
     */
    private static putWx mPutWx;

    public static void setPutCallback(putWx putWx) {
        mPutWx = putWx;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, Config.APP_ID).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            mPutWx.putCode(baseResp.errCode);
        }
    }
}
