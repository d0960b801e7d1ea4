/*
 * Shortcuts for starting screens with extras and for reading extras back. The reified
 * startActivity overloads build an Intent for T from a Context or from a Fragment's context and
 * pass the pairs through putExtras.
 */
package com.lantetia.temperature.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import java.io.Serializable

inline fun <reified T : Activity> Context.startActivity(vararg pairs: Pair<String, Any?>) =
    startActivity(Intent(this, T::class.java).putExtras(*pairs))

inline fun <reified T : Activity> Fragment.startActivity(vararg pairs: Pair<String, Any?>) =
    startActivity(Intent(requireContext(), T::class.java).putExtras(*pairs))

fun Intent.putExtras(vararg pairs: Pair<String, Any?>): Intent {
    // The types are tested in order, and Int, Float, String and Boolean come before Serializable
    // because their boxed values are Serializable too; a null or any other value is skipped
    // without notice.
    pairs.forEach { (key, value) ->
        when (value) {
            is Int -> putExtra(key, value)
            is Float -> putExtra(key, value)
            is String -> putExtra(key, value)
            is Boolean -> putExtra(key, value)
            is Serializable -> putExtra(key, value)
        }
    }
    return this
}

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <O> Intent.get(key: String): O? = extras?.get(key) as O?

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T> Bundle.get(key: String): T? = get(key) as T?

fun decimal(value: Float) = value.decimal()
