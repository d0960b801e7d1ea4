/*
 * Stand-in for WeChat Pay's order service (com.github.wxpay.sdk), billing that cannot be had here:
 * every order is answered unpaid (return_code FAIL) unless a test's own call sets another answer.
 */
package com.github.wxpay.sdk;

public class WXPayRequest {
    public static String answer = "<xml><return_code>FAIL</return_code><return_msg>unpaid</return_msg></xml>";

    public WXPayRequest(WXPayConfig config) {
    }

    public String requestWithoutCert(String urlSuffix, String uuid, String data, boolean autoReport) {
        // Ignores its arguments; nothing is sent.
        return answer;
    }
}
