/*
 * Carries, as plain strings, the payment fields handed to the app for a WeChat Pay request, with a
 * getter and setter per field and a toString over all of them. PayUtils.payByWx reads four of
 * them: wxpayid, nonceStr, timestamp and wxpaysign. No setter validates its value, and every field
 * stays null until it is set.
 */
package com.zenmero.wewing1.bean;

/**
 * H5js中传递给app调用微信支付的数据结构
 */

public class H5ToAppWXPayBean {
    /**
     * Read by PayUtils.payByWx as PayReq.prepayId; like every field here it is kept as text.
     */
    private String wxpayid;
    /**
     * Passed on as PayReq.sign exactly as received; nothing here computes or checks it.
     */
    private String wxpaysign;
    private String nonceStr;
    private String canshare;
    private String shareprice;
    private String isteamcode;
    /**
     * Kept as text and copied straight into PayReq.timeStamp, which the SDK also takes as a
     * string.
     */
    private String timestamp;
    private String cfn;
    private String backurl_success;
    private String backurl_fail;

    public String getWxpayid() {
        return wxpayid;
    }

    public void setWxpayid(String wxpayid) {
        this.wxpayid = wxpayid;
    }

    public String getWxpaysign() {
        return wxpaysign;
    }

    public void setWxpaysign(String wxpaysign) {
        this.wxpaysign = wxpaysign;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public void setNonceStr(String nonceStr) {
        this.nonceStr = nonceStr;
    }

    public String getCanshare() {
        return canshare;
    }

    public void setCanshare(String canshare) {
        this.canshare = canshare;
    }

    public String getShareprice() {
        return shareprice;
    }

    public void setShareprice(String shareprice) {
        this.shareprice = shareprice;
    }

    public String getIsteamcode() {
        return isteamcode;
    }

    public void setIsteamcode(String isteamcode) {
        this.isteamcode = isteamcode;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getCfn() {
        return cfn;
    }

    public void setCfn(String cfn) {
        this.cfn = cfn;
    }

    public String getBackurl_success() {
        return backurl_success;
    }

    public void setBackurl_success(String backurl_success) {
        this.backurl_success = backurl_success;
    }

    public String getBackurl_fail() {
        return backurl_fail;
    }

    public void setBackurl_fail(String backurl_fail) {
        this.backurl_fail = backurl_fail;
    }

    /**
     * String concatenation prints an unset field as the text null rather than failing.
     */
    @Override
    public String toString() {
        return "H5ToAppWXPayBean{" +
                "wxpayid='" + wxpayid + '\'' +
                ", wxpaysign='" + wxpaysign + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", canshare='" + canshare + '\'' +
                ", shareprice='" + shareprice + '\'' +
                ", isteamcode='" + isteamcode + '\'' +
                ", timestamp='" + timestamp + '\'' +
                ", cfn='" + cfn + '\'' +
                ", backurl_success='" + backurl_success + '\'' +
                ", backurl_fail='" + backurl_fail + '\'' +
                '}';
    }
}
