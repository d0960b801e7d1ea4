package com.lantetia.temperature.ui.activity

import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.databinding.ActivityBmiResultBinding
import com.lantetia.temperature.ext.ActivityExtras

/**
 * Shows the BMI of the height ("s1", cm) and weight ("s2", kg) it is given, and its band.
 */
class BMIResultActivity : BaseActivity<ActivityBmiResultBinding>(ActivityBmiResultBinding::inflate) {
    private val height by ActivityExtras("s1", 0)
    private val weight by ActivityExtras("s2", 0f)

    override fun initialization() {
        // Height is in cm. 170 cm and 65 kg give 65 / (1.7 × 1.7) = 22.49, shown as 22.5, in the
        // band 正常.
        val bmi = weight / (height / 100f * height / 100f)
        binding.tvBmi.text = String.format("%.1f", bmi)
        binding.tvResult.text = when {
            bmi < 18.5 -> "偏瘦"
            bmi < 24 -> "正常"
            bmi < 28 -> "偏胖"
            else -> "肥胖"
        }
    }
}
