/*
 * Shows a centred consent popup whose text holds two tappable phrases, each of which opens
 * SettingActivity with a url and a title extra. Both buttons store the "agree" choice through
 * SPUtils before the popup closes. Declining then calls finishAll, and agreeing runs the consumer
 * callback supplied by the caller.
 */
package com.lantetia.temperature.dialog

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.lxj.xpopup.core.CenterPopupView
import com.lantetia.temperature.R
import com.lantetia.temperature.app.AQActivityLifecycleCallbacks
import com.lantetia.temperature.ext.SPUtils
import com.lantetia.temperature.v2.SettingActivity

class PrivacyDialog(
    val activity: Activity,
    val consumer: () -> Unit,
) : CenterPopupView(activity) {
    override fun getImplLayoutId() = R.layout.dialog_privacy

    override fun onCreate() {
        super.onCreate()

        // 用户协议
        val tips = context.getString(R.string.tips)
        val ss = SpannableString(tips)

        // Each span starts at the last occurrence of its phrase and ends 4 characters later,
        // because each phrase is four characters long. The tips string must contain both phrases,
        // or lastIndexOf returns -1.
        ss.setSpan(
            MyClickSpan(
                context,
                Color.parseColor("#02E06D"),
                "http://www.app-maker.example/user-agreement.html",
                "用户协议"
            ),
            tips.lastIndexOf("用户协议"),
            tips.lastIndexOf("用户协议") + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // 隐私政策
        ss.setSpan(
            MyClickSpan(
                context,
                Color.parseColor("#02E06D"),
                "https://files.app-maker.example/privacy.html",
                "隐私政策"
            ),
            tips.lastIndexOf("隐私政策"),
            tips.lastIndexOf("隐私政策") + 4,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        // The link movement method is what lets the ClickableSpans receive taps. The transparent
        // highlight stops a tapped phrase from showing a background.
        findViewById<TextView>(R.id.desc).apply {
            //设置 MovementMethod对象
            movementMethod = LinkMovementMethod.getInstance()
            text = ss
            //去除点击后的背景
            highlightColor = resources.getColor(android.R.color.transparent)
        }


        findViewById<View>(R.id.cancel).setOnClickListener {
            SPUtils.putBoolean("agree", false)
            // finishAll runs only after the popup has been dismissed.
            dismissWith {
                AQActivityLifecycleCallbacks.finishAll()
            }
        }

        findViewById<View>(R.id.agree).setOnClickListener {
            SPUtils.putBoolean("agree", true)
            dismissWith {
                consumer()
            }
        }
    }

    class MyClickSpan(
        val context: Context,
        val color: Int,
        var url: String,
        var title: String,
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            context.startActivity(
                Intent(context, SettingActivity::class.java)
                    .putExtra("url", url)
                    .putExtra("title", title)
            )
        }

        /**
         * Draws the phrase in the given colour without the usual link underline.
         */
        override fun updateDrawState(ds: TextPaint) {
            ds.color = this.color
            ds.isUnderlineText = false
        }

    }
}
