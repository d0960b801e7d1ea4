package com.lantetia.temperature

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import com.lantetia.temperature.app.MyApplication

/**
 * Toasts from any thread: the toast is shown on the main thread.
 */
object ToastUtils {
    /**
     * Needs MyApplication.onCreate to have set instance.
     */
    @JvmStatic
    fun show(text: String) = show(MyApplication.instance, text)

    @JvmStatic
    fun show(context: Context, text: String) {
        // Posting to the main looper lets worker threads call this.
        Handler(Looper.getMainLooper()).post {
            Toast.makeText(context.applicationContext, text, Toast.LENGTH_SHORT).show()
        }
    }
}
