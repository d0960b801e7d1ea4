/*
 * WeChat opens this screen with its result in the launching intent; handleIntent reads the result
 * and calls back onReq or onResp.
 */
package com.lantetia.temperature.wxapi

import android.app.Activity
import android.os.Bundle
import com.lantetia.temperature.MyConfig
import com.lantetia.temperature.PayUtil
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

/**
 * The screen WeChat reports a payment to: a paid answer marks the purchase through PayUtil.
 */
class WXPayEntryActivity : Activity(), IWXAPIEventHandler {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WXAPIFactory.createWXAPI(this, MyConfig().appID).handleIntent(intent, this)
    }

    override fun onReq(req: BaseReq) {}

    override fun onResp(resp: BaseResp) {
        // A successful payment goes to PayUtil.query, and this branch does not call finish()
        // itself. Any other response, including a cancel or a failure, just closes the screen.
        if (resp.type == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) PayUtil.query(this)
        else finish()
    }
}
