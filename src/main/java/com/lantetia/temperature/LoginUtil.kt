/*
 * Fetches a user's profile from a third-party platform through the UMeng share API and passes it
 * on to DialogUtil.thirdPartLogin for the app's own login. login registers a one-off auth
 * listener. When the listener completes with a profile map, it records the platform type, shows a
 * progress toast and hands the map and consumer on. Errors and cancellations call consumer2
 * instead.
 */
package com.lantetia.temperature

import android.app.Activity
import com.google.gson.Gson
import com.umeng.socialize.UMAuthListener
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.bean.SHARE_MEDIA

object LoginUtil {
    private var snsType = "weixin"//获取wx或者qq的用户信息,拿到后端登录
    private val gson = Gson()

    fun login(
        context: Activity,
        shareMedia: SHARE_MEDIA,
        consumer: (Int) -> Unit,
        consumer2: () -> Unit
    ) {
        val umShareAPI = UMShareAPI.get(context)
        umShareAPI.getPlatformInfo(context, shareMedia, object : UMAuthListener {
            override fun onStart(p0: SHARE_MEDIA?) {
            }

            override fun onComplete(p0: SHARE_MEDIA?, p1: Int, p2: MutableMap<String, String>?) {
                // A null profile map ends the flow silently, and neither consumer nor consumer2 is
                // called.
                if (p2 == null) {
                    return
                }
                // QQ maps to "qq", and every other platform falls back to "weixin".
                snsType = when (shareMedia) {
                    SHARE_MEDIA.QQ -> "qq"
                    else -> "weixin"
                }
                ToastUtils.show("正在登录中...")
                DialogUtil.thirdPartLogin(context, p2,consumer)
            }

            override fun onError(p0: SHARE_MEDIA?, p1: Int, p2: Throwable?) {
                consumer2.invoke()
            }

            override fun onCancel(p0: SHARE_MEDIA?, p1: Int) {
                consumer2.invoke()
            }
        })
    }

}
