/*
 * Extension helpers: two page URL constants, an adapter that reduces ObservableList callbacks to
 * one lambda, HTML-to-plain-text conversion, and a Float formatter that drops a zero fraction.
 */
package com.lantetia.temperature.ext

import android.os.Build
import android.text.Html
import androidx.databinding.ObservableList

const val yhxy_url = "http://www.legal-pages.example/tizhongyonghu.html"

const val yszc_url = "https://files.example/privacy/privacy.html"

/**
 * Only insertions and removals reach consumer; changed, moved and whole-list events do nothing.
 */
fun <T> ObservableList<T>.addOnListChangedCallback(consumer: (Int, Int, Boolean) -> Unit) =
    addOnListChangedCallback(object : ObservableList.OnListChangedCallback<ObservableList<T>>() {
        override fun onChanged(sender: ObservableList<T>?) {

        }

        override fun onItemRangeMoved(
            sender: ObservableList<T>?,
            fromPosition: Int,
            toPosition: Int,
            itemCount: Int,
        ) {

        }

        override fun onItemRangeChanged(
            sender: ObservableList<T>?,
            positionStart: Int,
            itemCount: Int,
        ) {

        }

        override fun onItemRangeRemoved(
            sender: ObservableList<T>?,
            positionStart: Int,
            itemCount: Int,
        ) {
            sender?.let {
                // Count comes before position, so removing 2 items at index 3 calls consumer(2, 3,
                // true).
                consumer.invoke(itemCount, positionStart, true)
            }
        }

        override fun onItemRangeInserted(
            sender: ObservableList<T>?,
            positionStart: Int,
            itemCount: Int,
        ) {
            sender?.let {
                consumer.invoke(itemCount, positionStart, false)
            }
        }
    })

/**
 * 去除html转义字符
 * @receiver String
 */
fun String.removeEscapeCharacter() =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        // FROM_HTML_MODE_LEGACY needs API 24 (N); older devices take the single-argument overload
        // below.
        Html.fromHtml(
            this,
            Html.FROM_HTML_MODE_LEGACY
        ).toString()
    } else {
        Html.fromHtml(this).toString()
    }

fun Float.decimal(): String {
    val temp = this.toString()
    // For example, 36.0f becomes "36", while 36.5f stays "36.5".
    if (temp.endsWith(".0"))
        return temp.substring(0, temp.length - 2)
    if (temp.endsWith(".00"))
        return temp.substring(0, temp.length - 3)
    return temp
}
