/*
 * A property delegate that looks up an Activity intent extra by name and caches the result. It
 * falls back to defaultValue when the lookup yields null.
 */
package com.lantetia.temperature.ext

import android.app.Activity
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class ActivityExtras<T>(private val extraName: String, private val defaultValue: T) : ReadWriteProperty<Activity, T> {
    private var extra: T? = null

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: Activity, property: KProperty<*>): T {
        // A null cache triggers a new lookup, so a null default or a null set value is looked up
        // again on every read.
        if (extra == null) {
            extra = thisRef.intent?.get(extraName)
            if (extra == null) {
                extra = defaultValue
            }
        }

        return extra as T
    }

    /**
     * Only the cached value changes; the intent is left as it was.
     */
    override fun setValue(thisRef: Activity, property: KProperty<*>, value: T) {
        extra = value
    }
}
