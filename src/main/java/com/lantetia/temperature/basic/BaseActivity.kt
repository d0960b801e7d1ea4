/*
 * Base activity that inflates a view binding with the constructor's inflater, sets it as the
 * content view, registers with EventBus if useEventBus() allows, then calls initialization() for
 * subclass setup. A main-looper Handler made in onCreate backs post and postDelayed. It is removed
 * and nulled in onDestroy. Analytics resume and pause calls mark each screen, and backPress gives
 * a double-press exit.
 */
package com.lantetia.temperature.basic

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import androidx.viewbinding.ViewBinding
import com.lantetia.temperature.app.AQActivityLifecycleCallbacks
import com.lantetia.temperature.ext.OnNetworkChangeEvent
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseActivity<VB : ViewBinding>(private val bindingInflater: (LayoutInflater) -> VB) :
	AppCompatActivity() {
	
	protected lateinit var binding: VB
	
	/**
	 * Returns null and never runs the runnable if called before onCreate or after onDestroy,
	 * because mHandler is null then.
	 */
	open fun post(runnable: () -> Unit) = getHandler()?.post(runnable)
	
	open fun postDelayed(delayMilli: Long, runnable: () -> Unit) =
		getHandler()?.postDelayed(runnable, delayMilli)
	
	private var mHandler: Handler? = null
	fun getHandler(): Handler? {
		return mHandler
	}
	
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		mHandler = Handler(Looper.getMainLooper())
		// The binding must exist before setContentView and initialization(), because both read it.
		binding = bindingInflater.invoke(layoutInflater)
		setContentView(binding.root)
		if (useEventBus())
			EventBus.getDefault().register(this)
		initialization()
	}
	
	/**
	 * 是否使用使用EventBus 默认使用
	 */
	open fun useEventBus(): Boolean {
		return true
	}
	
	@Subscribe(threadMode = ThreadMode.MAIN)
	open fun onNetworkChangeEvent(event: OnNetworkChangeEvent) {
		checkNetwork(event.isConnected)
	}
	
	abstract fun initialization()
	
	open fun onRetry() {
		initialization()
	}
	
	private fun checkNetwork(isConnected: Boolean) {
		enableNetworkTip()
	}
	
	open fun enableNetworkTip(): Boolean {
		return true
	}
	
	/**
	 * 使用夜间模式
	 */
	protected fun useNightMode(isNight: Boolean) {
		if (isNight) {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
		} else {
			AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO)
		}
		// recreate() rebuilds this activity so it picks up the new default night mode right away.
		recreate()
	}
	
	override fun onResume() {
		super.onResume()
		MobclickAgent.onResume(this)
	}
	
	override fun onPause() {
		super.onPause()
		MobclickAgent.onPause(this)
	}
	
	override fun onDestroy() {
		// This uses the same check as onCreate, so useEventBus() must give the same answer at both
		// times.
		if (useEventBus())
			EventBus.getDefault().unregister(this)
		// Pending posted runnables are dropped so they cannot run against a destroyed activity.
		mHandler?.removeCallbacksAndMessages(null)
		mHandler = null
		super.onDestroy()
	}
	
	private var lastClickTime: Long = 0
	
	/**
	 * The first call only stores the time. With calls at t=0 and t=600 ms, the gap is under 1000,
	 * so the app runs the default back action and finishes all activities. A call at t=1500
	 * instead just restarts the window.
	 */
	protected fun backPress() {
		if (lastClickTime <= 0)
			lastClickTime = System.currentTimeMillis()
		else {
			val currentTimeMillis = System.currentTimeMillis()
			if (currentTimeMillis - lastClickTime < 1000) {
				super.onBackPressed()
				AQActivityLifecycleCallbacks.finishAll()
			} else {
				lastClickTime = currentTimeMillis
			}
		}
	}
}
