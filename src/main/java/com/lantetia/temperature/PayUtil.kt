/*
 * Starts a WeChat app payment. prePay checks the network and shows a loading popup. It then builds
 * a timestamp and order number on a worker thread and calls order. order signs and posts a
 * unified-order request, then signs a second parameter set from the returned prepay_id and
 * nonce_str and sends a PayReq to the WeChat app. Whether it succeeds or fails, order ends by
 * messaging a main-looper Handler that dismisses the popup. resultListener keeps the listener from
 * the latest prePay, and query runs it later, shows a success toast and finishes the activity.
 */
package com.lantetia.temperature

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.github.wxpay.sdk.WXPayRequest
import com.github.wxpay.sdk.WXPayUtil
import com.lxj.xpopup.XPopup
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.umeng.socialize.utils.DeviceConfig
import java.util.LinkedHashMap

object PayUtil {

    /**
     * Holds the order number from the most recent prePay and is overwritten on each call.
     */
    private var out_trade_no = ""

    /**
     * 预下单
     */
    fun prePay(context: Context, orderBean: OrderBean, resultListener: () -> Unit) {
        // Stored before the network check, so a call that stops at the check still replaces any
        // earlier listener.
        this.resultListener = resultListener
        //网络状态检查
        if (!DeviceConfig.isNetworkAvailable(context)) {
            ToastUtils.show("网络不通,请稍候再试!")
            return
        }
        //正在打开微信支付页面弹窗
        val loadPopup =
            XPopup.Builder(context).dismissOnBackPressed(false).dismissOnTouchOutside(false)
                .asLoading()
                .setTitle("正在跳转微信支付").show()
        // Any message to this handler dismisses the popup, and order's callback sends one from the
        // worker thread so that the dismiss runs on the main thread.
        val handler = Handler(Looper.getMainLooper()) {
            loadPopup.dismiss()
            true
        }
        loadPopup.show()
        //获取ip地址
        Thread {
            val ipAddr = DeviceConfig2.getIPAddress(context)
            // The helper can return the text "SocketException" or "null" instead of an address,
            // and these cases and a real null all use the fixed fallback address.
            val ip = if (ipAddr != null && ipAddr != "SocketException" && ipAddr != "null") {
                ipAddr
            } else {
                "203.0.113.11"
            }
            //获取时间戳,用于后续下单
            val timestamp = (System.currentTimeMillis() / 1000).toString()
            out_trade_no = WXPayUtil.getUUIDStr()
            order(
                context,
                orderBean,
                timestamp,
                out_trade_no,
                ip
            ) { handler.sendEmptyMessage(0) }
        }.start()
    }

    private var resultListener: (() -> Unit)? = null

    private fun order(
        context: Context,
        orderBean: OrderBean,
        timestamp: String,
        out_trade_no: String,
        ip: String,
        inlineConsumer: () -> Unit
    ) {
        val config = MyConfig()
        val msgApi = WXAPIFactory.createWXAPI(context, config.appID, false)
        val map: MutableMap<String, String> = LinkedHashMap()
        map["appid"] = config.appID
        map["mch_id"] = config.mchID
        map["nonce_str"] = WXPayUtil.generateNonceStr()
        map["body"] = orderBean.desc
        map["out_trade_no"] = out_trade_no
        map["total_fee"] = orderBean.amount
        map["spbill_create_ip"] = ip
        map["notify_url"] = "http://pay-notify.example/"
        map["trade_type"] = "APP"
        //签名
        val sign = WXPayUtil.generateSignature(map, config.key)
        map["sign"] = sign
        val xml = WXPayUtil.mapToXml(map)
        //统一下单
        val response = WXPayRequest(config).requestWithoutCert(
            "/pay/unifiedorder", WXPayUtil.getUUIDStr(),
            xml, false
        )
        val payResult = WXPayUtil.xmlToMap(response)
        // Both codes must contain SUCCESS. A missing key gives the string "null" through toString,
        // so the check fails.
        if (payResult == null || !payResult["return_code"].toString()
                .contains("SUCCESS") || !payResult["result_code"].toString()
                .contains("SUCCESS")
        ) {
            ToastUtils.show("支付失败！")
            inlineConsumer.invoke()
            return
        }
        val request = PayReq()
        request.appId = config.appID
        request.partnerId = config.mchID
        request.prepayId = payResult["prepay_id"]
        request.nonceStr = payResult["nonce_str"]
        request.packageValue = "Sign=WXPay"
        request.timeStamp = timestamp
        // The client-side signature uses its own lowercase key names, and its values repeat the
        // ones set on request just above.
        val signParamters: MutableMap<String, String?> = LinkedHashMap()
        signParamters["appid"] = config.appID
        signParamters["partnerid"] = config.mchID
        signParamters["prepayid"] = payResult["prepay_id"].toString()
        signParamters["package"] = "Sign=WXPay"
        signParamters["noncestr"] = payResult["nonce_str"].toString()
        signParamters["timestamp"] = timestamp
        request.sign = WXPayUtil.generateSignature(signParamters, config.key)
        msgApi.sendReq(request)
        // Dismisses the popup once the request has been sent; the payment result is not waited for
        // here.
        inlineConsumer.invoke()
    }

    /**
     * Reports success without checking any order status; it runs the listener saved by the last
     * prePay, if there is one.
     */
    fun query(activity: Activity) {
        resultListener?.invoke()
        ToastUtils.show("支付成功")
        activity.finish()
    }
}
