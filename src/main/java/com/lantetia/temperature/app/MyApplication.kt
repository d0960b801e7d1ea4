package com.lantetia.temperature.app

import android.app.Application
import android.content.Context
import com.lantetia.temperature.manager.UserManager
import com.tencent.mmkv.MMKV

class MyApplication : Application() {

    companion object {
        lateinit var instance: MyApplication

        /** Whether the purchase unlocked the paid features; only a stored purchase sets it. */
        @JvmField
        var good = false

        @JvmField
        var price = "9.9"

        @JvmField
        var temperature_key = "temperature_key"

        @JvmField
        var category_key = "category_key"

        /**
         * Points the record keys at the chosen member, and stores the member list once so the
         * members screen can be opened.
         */
        fun init(context: Context) {
            val user = UserManager.queryCurrentData()
            temperature_key = user.temperature_key
            category_key = user.category_key
            // Only while no "user_key" entry exists, so a stored list is left alone.
            if (!MMKV.defaultMMKV().containsKey("user_key")) UserManager.setData(UserManager.queryData())
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Set first: SPUtils and ToastUtils reach the application through instance.
        instance = this
        // MMKV must be initialised before any defaultMMKV() call, including the one below and the
        // one in init().
        MMKV.initialize(this)
        registerActivityLifecycleCallbacks(AQActivityLifecycleCallbacks)
        // An absent "good" entry reads as false.
        good = MMKV.defaultMMKV().decodeBool("good")
    }
}
