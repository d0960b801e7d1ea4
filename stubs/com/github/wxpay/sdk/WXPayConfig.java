/* Stand-in for WeChat Pay's Java SDK (com.github.wxpay.sdk): no served version has all the calls. */
package com.github.wxpay.sdk;

public abstract class WXPayConfig {
    public abstract String getAppID();

    public abstract String getMchID();

    public abstract String getKey();
}
