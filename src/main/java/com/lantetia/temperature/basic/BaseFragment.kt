/*
 * Base fragment that inflates its view binding in onCreateView without attaching it to the
 * container, then calls initialization() once the view exists. The binding and the main-looper
 * Handler behind post and postDelayed live only until onDestroyView, where both are nulled.
 * initLazyLoad runs on the first onResume only, for deferred loading.
 */
package com.lantetia.temperature.basic

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding

abstract class BaseFragment<VB : ViewBinding>(private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> VB) :
    Fragment() {
    
    private var _binding: VB? = null
    /**
     * Reading this throws NullPointerException before onCreateView or after onDestroyView.
     */
    val binding get() = _binding!!
    
    open fun post(runnable: () -> Unit) = getHandler()?.post(runnable)
    
    open fun postDelayed(delayMilli: Long, runnable: () -> Unit) =
        getHandler()?.postDelayed(runnable, delayMilli)
    
    private var mHandler: Handler? = null
    private fun getHandler(): Handler? {
        return mHandler
    }
    
    private var isFirstLoad = true
    
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = bindingInflater(inflater, container, false)
        return binding.root
    }
    
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHandler = Handler(Looper.getMainLooper())
        initialization()
    }
    
    abstract fun initialization()
    
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
        mHandler?.removeCallbacksAndMessages(null)
        mHandler = null
    }
    
    override fun onResume() {
        super.onResume()
        // isFirstLoad is cleared after the first resume, so later resumes skip initLazyLoad even
        // when the view is recreated.
        if (isFirstLoad) {
            initLazyLoad()
        }
        isFirstLoad = false
    }
    
    open fun initLazyLoad() {
    
    }
}
