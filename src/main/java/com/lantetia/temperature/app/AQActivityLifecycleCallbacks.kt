/*
 * Registered by MyApplication.onCreate, this object adds each activity when it is created and
 * removes it when it is destroyed. finishAll walks a copy of the list, so removals made by
 * onActivityDestroyed never change the list being walked. The other lifecycle callbacks do
 * nothing.
 */
package com.lantetia.temperature.app

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Keeps the live activities, so that every screen can be closed at once.
 */
object AQActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    private val activities = mutableListOf<Activity>()

    fun finishAll() {
        activities.toList().forEach { it.finish() }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activities.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
