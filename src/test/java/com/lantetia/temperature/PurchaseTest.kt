/*
 * Robolectric tests of the paid unlock: the pay dialog's texts, a failed sign-in, an unpaid order,
 * a purchase already stored as a LantetiaVipModel record, and a payment response from WeChat. The
 * state under test is MyApplication.good, both in memory and as the "good" flag in the default
 * MMKV store that MyApplication.onCreate reads back.
 */
package com.lantetia.temperature

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import cn.leancloud.LCObject
import cn.leancloud.LCQuery
import com.github.wxpay.sdk.WXPayRequest
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.ui.activity.MainActivity
import com.lantetia.temperature.wxapi.WXPayEntryActivity
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.channel.a.a as checksum
import com.tencent.mmkv.MMKV
import com.umeng.socialize.UMShareAPI
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    private lateinit var main: MainActivity

    @Before
    fun open() {
        main = openMain()
    }

    @After
    fun signOut() {
        // Clears the sign-in and sets the order answer back to FAIL, so one test's user or
        // successful order does not carry into the next.
        UMShareAPI.signIn(null)
        WXPayRequest.answer = "<xml><return_code>FAIL</return_code></xml>"
    }

    /**
     * Opens the pay dialog of the given type and clicks tv_ok; the cast fails the test if a
     * different kind of dialog is on top.
     */
    private fun unlock(type: Int): PayDialog {
        DialogUtil.show(main, type)
        val dialog = latestDialog() as PayDialog
        dialog.findViewById<View>(R.id.tv_ok).performClick()
        return dialog
    }

    @Test
    fun payDialogShowsThePriceAndWhatIsLocked() {
        // Type 1 is the export lock and type 2 is the time-change lock, and both texts include
        // MyApplication.price.
        DialogUtil.show(main, 1)
        val export = latestDialog().window!!.decorView.texts()
        assertTrue(export.contains("仅需${MyApplication.price}元即可解锁"))
        assertTrue(export.contains("表格导出为付费功能，只需一次性支付 ${MyApplication.price} 元即可解锁APP全部功能。"))
        DialogUtil.show(main, 2)
        assertTrue(latestDialog().window!!.decorView.texts().any { it.startsWith("修改时间为付费功能") })
    }

    @Test
    fun withoutAnAccountTheSignInFails() {
        unlock(1)
        idle()
        assertEquals("登录失败", toast())
        assertFalse(MyApplication.good)
    }

    @Test
    fun anUnpaidOrderLeavesTheFeaturesLocked() {
        UMShareAPI.signIn(mapOf("uid" to "unpaid-user"))
        unlock(1)
        // With the answer still at FAIL, the order fails; the test waits until the toast has
        // appeared and the dialog has closed.
        idleUntil { toast() == "支付失败！" && !ShadowDialog.getLatestDialog().isShowing }
        assertEquals("支付失败！", toast())
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(MyApplication.good)
        assertFalse(MMKV.defaultMMKV().decodeBool("good"))
    }

    @Test
    fun aStoredPurchaseIsFoundAndKept() {
        // The purchase record for paid-user is saved and the main looper idled before signing in,
        // so the check after tv_ok can find the record.
        LCObject("LantetiaVipModel").apply {
            put("user_id", "paid-user")
            put("vip_content", "vip_1")
        }.saveInBackground().subscribe()
        idle()
        UMShareAPI.signIn(mapOf("uid" to "paid-user"))
        unlock(2)
        idleUntil { MyApplication.good }
        assertEquals("欢迎回来，尊敬的特权用户", toast())
        // Clearing the flag and rerunning onCreate proves the flag was written to MMKV, because
        // onCreate reads it from there.
        MyApplication.good = false
        RuntimeEnvironment.getApplication().onCreate()
        assertTrue(MyApplication.good)
    }

    @Test
    fun aPaidResponseFromWeChatMarksThePurchase() {
        // A SUCCESS answer with a prepay id lets the order go out, but good stays false until
        // WeChat reports the payment.
        WXPayRequest.answer = "<xml><return_code>SUCCESS</return_code><result_code>SUCCESS</result_code>" +
            "<prepay_id>wx1</prepay_id><nonce_str>n1</nonce_str></xml>"
        UMShareAPI.signIn(mapOf("uid" to "new-user"))
        unlock(1)
        idleUntil { ShadowDialog.getLatestDialog() !is PayDialog && !ShadowDialog.getLatestDialog().isShowing }
        assertFalse(MyApplication.good)

        val content = "weixin://sendresp?appid="
        // The launch intent carries a PayResp bundle with errCode 0, together with the token key
        // and the message extras that accompany it.
        val intent = Intent().putExtras(Bundle().also { PayResp().apply { errCode = 0 }.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", checksum.a(content, 0, "com.tencent.mm"))
        val entry = launch(WXPayEntryActivity::class.java, intent)
        assertTrue(entry.isFinishing)
        assertEquals("支付成功", toast())
        assertTrue(MyApplication.good)
        assertTrue(MMKV.defaultMMKV().decodeBool("good"))
        var records = 0
        LCQuery<LCObject>("LantetiaVipModel").whereEqualTo("user_id", "new-user").findInBackground().subscribe { records = it.size }
        idle()
        // Exactly one purchase record for new-user must exist after the payment.
        assertEquals(1, records)
    }
}
