/*
 * Looks up, once at initialization, reflective handles to the Intent extras field and to the
 * bundle's map field and unparcel method, and makes them accessible.
 */
package com.lantetia.temperature.ext

import android.content.Intent
import android.os.BaseBundle
import android.os.Build
import android.os.Bundle
import java.lang.reflect.Field
import java.lang.reflect.Method

object IntentFieldMethod {
    lateinit var mExtras: Field
    lateinit var mMap: Field
    lateinit var unparcel: Method

    init {
        try {
            mExtras = Intent::class.java.getDeclaredField("mExtras")
            // From Lollipop on, the map and unparcel are looked up on BaseBundle; before that, on
            // Bundle.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                mMap = BaseBundle::class.java.getDeclaredField("mMap")
                unparcel = BaseBundle::class.java.getDeclaredMethod("unparcel")
            } else {
                mMap = Bundle::class.java.getDeclaredField("mMap")
                unparcel = Bundle::class.java.getDeclaredMethod("unparcel")
            }
            mExtras.isAccessible = true
            mMap.isAccessible = true
            unparcel.isAccessible = true

        } catch (e: Exception) {
            // Errors are only printed, so a handle left unassigned throws when read.
            e.printStackTrace()
        }
    }
}
