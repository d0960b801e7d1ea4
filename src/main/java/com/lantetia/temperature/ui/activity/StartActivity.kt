/*
 * Serves as the launch screen: once the privacy agreement is accepted, it starts a background
 * price fetch and routes to MainActivity or SelectProjectActivity. A stored agreement skips the
 * dialog and waits 800 ms; otherwise a dialog that ignores back presses and outside taps calls
 * startActivity from its callback.
 */
package com.lantetia.temperature.ui.activity

import android.os.Bundle
import android.os.Handler
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.XPopup
import com.lantetia.temperature.ThreadPool
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.dialog.PrivacyDialog
import com.lantetia.temperature.ext.SPUtils
import com.lantetia.temperature.ext.startActivity
import com.tencent.mmkv.MMKV
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray

class StartActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (SPUtils.getBoolean("agree", false)) {
            Handler(mainLooper).postDelayed({ startActivity() }, 800)
        } else {
            XPopup.Builder(this).dismissOnBackPressed(false) //点击返回时不消失
                .dismissOnTouchOutside(false) //点击外部时不消失
                .asCustom(PrivacyDialog(this) {
                    startActivity()
                }).show()
        }
    }

    fun startActivity() {
        // The fetch runs on ThreadPool, so it does not delay navigation and may finish after this
        // activity is gone.
        getPriceFromNet()
        val mmkv = MMKV.defaultMMKV()
        // Both weight keys present means a project was already set up; otherwise the user must
        // choose one first.
        if (mmkv.containsKey("initialWeight") && mmkv.containsKey("targetWeight"))
            startActivity<MainActivity>()
        else
            startActivity<SelectProjectActivity>()
        finish()
    }

    private fun getPriceFromNet() {
        ThreadPool.execute {
            try {
                // Each network phase gives up after 3 s with no retry; a null body throws at !!
                // and, like any failure, is only printed.
                val data = OkHttpClient.Builder()
                    .connectTimeout(3000, TimeUnit.MILLISECONDS)
                    .writeTimeout(3000, TimeUnit.MILLISECONDS)
                    .readTimeout(3000, TimeUnit.MILLISECONDS)
                    .retryOnConnectionFailure(false) //错误重连，false为不重连
                    .build()
                    .newCall(
                        Request.Builder()
                            .get()
                            .url("https://files.example/temperature/体温_price.txt")
                            .build()
                    )
                    .execute()
                    .body!!
                checkConfig(data.string())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun checkConfig(jsonStr: String) {
        try {
            val jsonArray = JSONArray(jsonStr)
            val size = jsonArray.length()
            // Each element's price overwrites the last, so the final one wins:
            // [{"price":"9.9"},{"price":"12"}] leaves "12". toFloat runs first, so a non-numeric
            // price throws and stops the loop before it is stored.
            for (i in 0 until size) {
                val jsonItem = jsonArray.getJSONObject(i)
                val price = jsonItem.getString("price")
                Log.e("StartActivity","price = ${price.toFloat()}")
                MyApplication.price = price
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
