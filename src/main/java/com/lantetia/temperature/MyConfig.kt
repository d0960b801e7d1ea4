package com.lantetia.temperature

import com.github.wxpay.sdk.WXPayConfig

/**
 * WeChat Pay merchant settings: this project has no merchant account, so they are empty.
 */
class MyConfig : WXPayConfig() {
    /**
     * WXPayEntryActivity creates the WeChat API with this app ID.
     */
    override fun getAppID() = ""

    override fun getMchID() = ""

    override fun getKey() = ""
}
