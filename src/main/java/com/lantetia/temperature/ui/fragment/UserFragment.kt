/*
 * Builds the actions on the user tab. Each view in the binding gets a click handler that does one
 * of three things: edits a stored target weight, opens another activity, or launches an external
 * chat link. The target-weight dialog checks the input, writes it to the default MMKV store under
 * "targetWeight" and asks the hosting MainActivity to refresh, so that key must match what the
 * activity reads. Activity launches go through the host activity so the tooltip enter/exit
 * animation runs right after each start. The version label is filled once, when the listeners are
 * attached.
 */
package com.lantetia.temperature.ui.fragment

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.lxj.xpopup.XPopup
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseFragment
import com.lantetia.temperature.databinding.FragmentUserBinding
import com.lantetia.temperature.ext.putExtras
import com.lantetia.temperature.ui.activity.ExcelActivity
import com.lantetia.temperature.ui.activity.MainActivity
import com.lantetia.temperature.ui.activity.UserInfoActivity
import com.lantetia.temperature.v2.SettingActivity
import com.tencent.mmkv.MMKV

class UserFragment: BaseFragment<FragmentUserBinding>(FragmentUserBinding::inflate){



    override fun initLazyLoad() {
        binding.ss0.setOnClickListener {
            XPopup.Builder(context)
                .asInputConfirm("修改", "请重新设定您的目标体重,单位(kg)") {
                    // Null or blank input is rejected here, so the parse step below only ever sees
                    // non-empty text.
                    if(it.isNullOrEmpty()){
                        Toast.makeText(context, "目标体重不能为空!", Toast.LENGTH_SHORT).show()
                        return@asInputConfirm
                    }
                    // This parse only checks the input. For example, "65.5" passes, while "abc"
                    // throws, shows the error toast and returns before anything is stored.
                    try {
                        it.toFloat()
                    }catch (e:Exception){
                        Toast.makeText(context, "您的输入有误!", Toast.LENGTH_SHORT).show()
                        return@asInputConfirm

                    }
                    MMKV.defaultMMKV()?.encode("targetWeight", it.toFloat())
                    (activity as? MainActivity)?.updateTargetWeight()
                    Toast.makeText(context, "修改成功!", Toast.LENGTH_SHORT).show()

                }
                .show()
        }
        binding.s5.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, ExcelActivity::class.java))
                it.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }
        binding.s0.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, UserInfoActivity::class.java))
                it.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }
        binding.s2.setOnClickListener {
            activity?.let {
                // SettingActivity receives a page address and a title as extras, here for the
                // privacy policy. The user-agreement handler below reuses it with different
                // extras.
                it.startActivity(Intent(it, SettingActivity::class.java).putExtras("url" to "https://files.app-vendor.example/temperature/privacy.html", "title" to "隐私政策"))
                it.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }
        binding.s1.setOnClickListener {
            activity?.let {
                it.startActivity(Intent(it, SettingActivity::class.java).putExtras("url" to "http://www.app-vendor.example/tizhongyonghu.html", "title" to "用户协议"))
                it.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }
        binding.s3.setOnClickListener {
            val url = "mqqwpa://im/chat?chat_type=wpa&uin=123456789"//uin是发送过去的qq号码
            // If no installed app handles this URI scheme, startActivity throws and the toast says
            // the chat app is missing.
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            }catch (e:Exception){
                Toast.makeText(context,"没有安装QQ",Toast.LENGTH_SHORT).show()
            }
        }
        binding.version.text = getVersionName()
        binding.version.setOnClickListener {
            Toast.makeText(context, "已是最新版本", Toast.LENGTH_SHORT).show()
        }
        binding.title.titleBar?.leftView?.visibility = View.GONE
    }

    override fun initialization() {

    }
    /**
     * Returns the installed package's version name, or an empty string when the package lookup
     * throws NameNotFoundException.
     */
    private fun getVersionName(): String {
        val packageManager: PackageManager = requireContext().packageManager
        var versionName = ""
        try {
            val packageInfo: PackageInfo = packageManager.getPackageInfo(requireContext().packageName, 0)
            versionName = packageInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionName
    }

}
