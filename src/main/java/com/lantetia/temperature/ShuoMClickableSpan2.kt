package com.lantetia.temperature

import android.content.Context
import android.content.Intent
import android.view.View
import android.text.style.ClickableSpan
import com.lantetia.temperature.ext.yhxy_url
import com.lantetia.temperature.v2.SettingActivity

/**
 * The 点击这里 link of the pay dialog: opens the user agreement.
 */
class ShuoMClickableSpan2(private val context: Context) : ClickableSpan() {
    /**
     * The context must be an Activity, since starting an activity from another context without
     * FLAG_ACTIVITY_NEW_TASK throws.
     */
    override fun onClick(widget: View) {
        context.startActivity(Intent(context, SettingActivity::class.java).putExtra("url", yhxy_url).putExtra("title", "用户协议"))
    }
}
