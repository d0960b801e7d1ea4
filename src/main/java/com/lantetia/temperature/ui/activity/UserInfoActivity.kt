package com.lantetia.temperature.ui.activity

import android.content.Intent
import android.widget.Toast
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.databinding.ActivityUserInfoBinding
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.ext.putExtras
import com.tencent.mmkv.MMKV

/**
 * Screen that collects height, weight and age, remembers them in MMKV and forwards height and
 * weight to BMIResultActivity.
 */
class UserInfoActivity : BaseActivity<ActivityUserInfoBinding>(ActivityUserInfoBinding::inflate){

    private lateinit var mmkv:MMKV

    override fun initialization() {
        mmkv = MMKV.defaultMMKV()!!

        //更新历史数据
        mmkv.decodeInt("initialHeight", 0).takeIf { it!=0 }?.also {
            binding.et1.setText(it.toString())
        }

        mmkv.decodeFloat("initialUserWeight", 0f).takeIf { it!=0f }?.also {
            binding.et2.setText(decimal(it))
        }
        mmkv.decodeInt("initialAge", 0).takeIf { it!=0 }?.also {
            binding.et3.setText(it.toString())
        }


        binding.tvBmi.setOnClickListener {

            // Each field is checked in order and only the first empty one (or a weight that is not
            // a number) is reported, so nothing is saved until all three are filled.
            if (binding.et1.text.isNullOrEmpty()){
                Toast.makeText(this,"请输入身高!",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            if (binding.et2.text.toString().toFloatOrNull() == null){
                Toast.makeText(this,"请输入体重!",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }


            if (binding.et3.text.isNullOrEmpty()){
                Toast.makeText(this,"请输入年龄!",Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Values are stored before navigating so the fields are prefilled next time; the
            // weight check above lets only text that toFloat reads through.
            mmkv.encode("initialHeight",binding.et1.text.toString().toInt())
            mmkv.encode("initialUserWeight",binding.et2.text.toString().toFloat())
            mmkv.encode("initialAge",binding.et3.text.toString().toInt())

            val intent = Intent(this, BMIResultActivity::class.java)
            // Age is saved but not passed on; only "s1" (height as Int) and "s2" (weight as Float)
            // go to the result screen.
            val arr = arrayOf("s1" to binding.et1.text.toString().toInt(),"s2" to binding.et2.text.toString().toFloat())
            startActivity(intent.putExtras(*arr))
            //切换动画
            overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)

            // Finishing removes this form from the back stack, so back from the result does not
            // return here.
            finish()
        }

    }

}
