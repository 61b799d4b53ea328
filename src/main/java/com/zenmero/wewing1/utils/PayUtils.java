/*
 * Turns an H5ToAppWXPayBean into a WeChat PayReq, taking the app and merchant ids from Config and
 * the prepay id, nonce, timestamp and signature from the bean. It then registers the app id and
 * sends the request through the given IWXAPI, and does not return the result of sendReq.
 */
package com.zenmero.wewing1.utils;

import com.zenmero.wewing1.Config;
import com.zenmero.wewing1.bean.H5ToAppWXPayBean;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class PayUtils {
    public static void payByWx(IWXAPI WxPayApi,H5ToAppWXPayBean payBean){
        //封装请求的参数
        PayReq WeiXinReq = new PayReq();
        WeiXinReq.appId = Config.APP_ID;
        WeiXinReq.partnerId = Config.MCH_ID;
        WeiXinReq.prepayId = payBean.getWxpayid();
        WeiXinReq.packageValue = "Sign=WXPay";
        WeiXinReq.nonceStr = payBean.getNonceStr();
        WeiXinReq.timeStamp = payBean.getTimestamp();
        WeiXinReq.sign = payBean.getWxpaysign();

        WxPayApi.registerApp(Config.APP_ID);
        //发起请求
        WxPayApi.sendReq(WeiXinReq);
    }

}
