/*
 * The OK button parses both fields as floats. If either is empty or not a number, it shows a toast
 * and stores nothing. Otherwise it saves both values to the default MMKV store under initialWeight
 * and targetWeight, opens MainActivity and finishes, so going back does not return to this screen.
 */
package com.lantetia.temperature.ui.activity

import android.widget.Toast
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.databinding.ActivityEntryBinding
import com.lantetia.temperature.ext.startActivity
import com.tencent.mmkv.MMKV

/**
 * First weight entry: the current and the target weight, then the main screen.
 */
class EntryActivity : BaseActivity<ActivityEntryBinding>(ActivityEntryBinding::inflate) {

    override fun initialization() {
        binding.ok.setOnClickListener {
            val initialWeight = binding.et1.text.toString().toFloatOrNull()
            val targetWeight = binding.et2.text.toString().toFloatOrNull()
            if (initialWeight == null || targetWeight == null) {
                Toast.makeText(this, "请输入正确的体重!", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            MMKV.defaultMMKV().encode("initialWeight", initialWeight)
            MMKV.defaultMMKV().encode("targetWeight", targetWeight)
            startActivity<MainActivity>()
            finish()
        }
    }
}
