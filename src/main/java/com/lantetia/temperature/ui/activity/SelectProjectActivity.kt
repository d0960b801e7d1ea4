/*
 * Lets the user pick weight (1) or temperature (2) as the tracked project, highlighting the chosen
 * button, and on confirmation stores the choice under "index" before moving on.
 */
package com.lantetia.temperature.ui.activity

import android.annotation.SuppressLint
import android.graphics.Color
import android.view.KeyEvent
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.databinding.ActivitySelectResultBinding
import com.lantetia.temperature.ext.startActivity
import com.tencent.mmkv.MMKV

class SelectProjectActivity : BaseActivity<ActivitySelectResultBinding>(ActivitySelectResultBinding::inflate) {

    private var index: Int = 1  // 1 = 体重， 2 = 体温

    @SuppressLint("SetTextI18n")
    override fun initialization() {
        binding.ok.setOnClickListener {
            MMKV.defaultMMKV().encode("index", index)
            if (index == 1) {
                startActivity<EntryActivity>()
            } else {
                // Writing both weights lets StartActivity, which checks for these two keys, go
                // straight to MainActivity on later launches; the weight path goes through
                // EntryActivity instead.
                MMKV.defaultMMKV().encode("initialWeight", 50f)
                MMKV.defaultMMKV().encode("targetWeight", 50f)
                startActivity<MainActivity>()
            }
            finish()
        }

        binding.s1.setOnClickListener {
            binding.desc.text = "请选择你要进行的项目(已选择：体重)"
            index = 1
            reset(1)
        }

        binding.s2.setOnClickListener {
            binding.desc.text = "请选择你要进行的项目(已选择：体温)"
            index = 2
            reset(2)
        }

    }

    /**
     * Resets both buttons to the unselected colour and background, then marks only the one for the
     * given index; any value other than 1 highlights s2.
     */
    fun reset(index: Int) {
        binding.s1.setTextColor(Color.parseColor("#70E1A3"))
        binding.s2.setTextColor(Color.parseColor("#70E1A3"))
        binding.s1.setBackgroundResource(R.drawable.c1)
        binding.s2.setBackgroundResource(R.drawable.c1)
        if (index == 1) {
            binding.s1.setTextColor(Color.WHITE)
            binding.s1.setBackgroundResource(R.drawable.c2)
        } else {
            binding.s2.setTextColor(Color.WHITE)
            binding.s2.setBackgroundResource(R.drawable.c2)
        }
    }

    /**
     * Reports every key as unhandled without calling the superclass implementation.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        return false
    }
}
