/*
 * Boolean get and put on the private "sp" preferences file, fetched again on every call through
 * MyApplication.instance; putBoolean writes with apply, which saves asynchronously.
 */
package com.lantetia.temperature.ext

import android.content.Context
import com.lantetia.temperature.app.MyApplication

object SPUtils {
    private val sp get() = MyApplication.instance.getSharedPreferences("sp", Context.MODE_PRIVATE)

    fun getBoolean(key: String, defaultValue: Boolean) = sp.getBoolean(key, defaultValue)

    fun putBoolean(key: String, value: Boolean) = sp.edit().putBoolean(key, value).apply()
}
