/*
 * Property delegate for a Fragment value: the first read takes the argument under extraName, or
 * defaultValue, and caches it so later reads skip the arguments.
 */
package com.lantetia.temperature.ext

import androidx.fragment.app.Fragment
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class FragmentExtras<T>(
    private val extraName: String,
    private val defaultValue: T
) : ReadWriteProperty<Fragment, T> {
    private var extra: T? = null

    override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
        var value = extra ?: thisRef.arguments?.get<T>(extraName)?.also {
            extra = it
        }
        if (value == null) {
            value = defaultValue
            extra = value
        }
        @Suppress("UNCHECKED_CAST")
        return value as T
    }

    /**
     * Only the cache changes; the Fragment's arguments keep the old value.
     */
    override fun setValue(thisRef: Fragment, property: KProperty<*>, value: T) {
        extra = value
    }
}
