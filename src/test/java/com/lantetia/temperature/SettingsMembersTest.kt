/*
 * Drives the settings tab and the member screen of MainActivity under Robolectric, checking the
 * toasts, stored MMKV values and screen texts that each action leaves. Each test starts from
 * openMain, which stores a 70 kg current weight and a 60 kg target weight. The tests then click
 * views, follow the activities those clicks start with follow, and type into input dialogs with
 * confirmInput. Results are read back through the fragments' view bindings and the views of the
 * followed activities.
 */
package com.lantetia.temperature

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.manager.WeightDataManager
import com.lantetia.temperature.ui.activity.BMIResultActivity
import com.lantetia.temperature.ui.activity.MainActivity
import com.lantetia.temperature.ui.activity.UserInfoActivity
import com.lantetia.temperature.ui.activity.UserManagerActivity
import com.lantetia.temperature.ui.fragment.UserFragment
import com.lantetia.temperature.ui.fragment.WeightFragment
import com.lantetia.temperature.v2.AddWeightActivity
import com.lantetia.temperature.v2.SettingActivity
import com.lantetia.temperature.widget.TitleBarLayout
import com.tencent.mmkv.MMKV
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsMembersTest {
    private lateinit var main: MainActivity

    @Before
    fun open() {
        main = openMain()
    }

    private fun settings() = main.tab<UserFragment>(R.id.ic_baseline_person)

    @Test
    fun targetWeightSetOnSettingsShowsOnTheWeightTab() {
        val user = settings()
        assertEquals("1.7", user.binding.version.text)
        user.binding.ss0.performClick()
        confirmInput("")
        assertEquals("目标体重不能为空!", toast())
        user.binding.ss0.performClick()
        confirmInput("abc")
        assertEquals("您的输入有误!", toast())
        // Neither rejected input changed the stored target, which still holds the 60 set by
        // openMain.
        assertEquals(60f, MMKV.defaultMMKV().decodeFloat("targetWeight"))
        user.binding.ss0.performClick()
        confirmInput("55.5")
        assertEquals("修改成功!", toast())
        assertEquals("55.5kg", main.fragment<WeightFragment>().binding.targetHeight.text)
        // With the 70 kg current weight from openMain, the new 55.5 kg target leaves 70 - 55.5 =
        // 14.5 kg to lose.
        assertEquals("待减少14.5kg", main.fragment<WeightFragment>().binding.desc.text)
    }

    @Test
    fun personalInfoGivesTheBmi() {
        settings().binding.s0.performClick()
        val info = follow<UserInfoActivity>(main)
        info.findViewById<TextView>(R.id.et1).text = "170"
        info.findViewById<View>(R.id.tvBmi).performClick()
        // Height alone is refused, so the weight field must be filled before a BMI is computed.
        assertEquals("请输入体重!", toast())
        info.findViewById<TextView>(R.id.et2).text = "65"
        info.findViewById<TextView>(R.id.et3).text = "30"
        info.findViewById<View>(R.id.tvBmi).performClick()
        // The click stores height and age in MMKV before the result screen opens.
        assertEquals(170, MMKV.defaultMMKV().decodeInt("initialHeight", 0))
        assertEquals(30, MMKV.defaultMMKV().decodeInt("initialAge", 0))
        val bmi = follow<BMIResultActivity>(info)
        // 65 kg at 1.70 m gives 65 / 2.89 = 22.49, shown with one decimal as 22.5, which the
        // screen rates as 正常.
        assertEquals("22.5", bmi.findViewById<TextView>(R.id.tvBmi).text)
        assertEquals("正常", bmi.findViewById<TextView>(R.id.tvResult).text)
    }

    @Test
    fun webPageShowsItsTitle() {
        settings().binding.s1.performClick()
        val page = follow<SettingActivity>(main)
        assertEquals("用户协议", page.findViewById<TitleBarLayout>(R.id.title).titleBar.titleView.text)
        // Only the scheme is checked, so the test does not depend on the page's exact address.
        assertTrue(shadowOf(page.findViewById<WebView>(R.id.webview)).lastLoadedUrl.startsWith("http"))
    }

    /**
     * Returns the row text view whose text starts with name. texts is called first only to measure
     * and lay out the list, since an unlaid RecyclerView has no row views to search.
     */
    private fun row(members: UserManagerActivity, name: String): TextView {
        val list = members.findViewById<RecyclerView>(R.id.recyclerView)
        list.texts()
        return list.all<TextView>().first { it.text.startsWith(name) }
    }

    @Test
    fun membersKeepTheirOwnRecords() {
        main.fragment<WeightFragment>().binding.title.performClick()
        val members = follow<UserManagerActivity>(main)
        val add = members.findViewById<View>(R.id.add)
        // Three spaces are refused like an empty name, so a name made only of whitespace counts as
        // empty.
        add.performClick(); confirmInput("   ")
        assertEquals("请输入内容后再试", toast())
        // Sixteen characters, one more than the 15 that the message allows.
        add.performClick(); confirmInput("一二三四五六七八九十一二三四五六")
        assertEquals("名称长度最大不超过15个字", toast())
        add.performClick(); confirmInput("小明")
        assertEquals("已添加", toast())
        add.performClick(); confirmInput("小明")
        assertEquals("当前名称已经存在，请换个名称再试", toast())
        add.performClick(); confirmInput("小红")

        // rename 小红, then switch to 小明
        row(members, "小红").performClick()
        // Item 0 of the row's menu renames the member; item 1, used below, makes the member
        // current.
        shadowOf(alert()).clickOnItem(0)
        confirmInput("小红红")
        assertEquals("已修改", toast())
        row(members, "小明").performClick()
        shadowOf(alert()).clickOnItem(1)
        assertEquals("小明（当前成员）", row(members, "小明").text)
        // Only the current member's row carries the suffix, so the renamed row shows its bare
        // name.
        assertTrue(row(members, "小红红").text == "小红红")
        members.finish()

        // 小明's record is his own, also after a restart
        main.fragment<WeightFragment>().binding.floating.performClick()
        val weight = follow<AddWeightActivity>(main)
        weight.findViewById<TextView>(R.id.edit).text = "40"
        weight.findViewById<View>(R.id.save).performClick()
        // A fresh MainActivity must show 小明 as current again, so the selection has to survive the
        // restart.
        val restarted = launch(MainActivity::class.java)
        assertEquals("体重(小明)", restarted.fragment<WeightFragment>().binding.title.text)
        assertTrue(restarted.fragment<WeightFragment>().binding.recyclerView.texts().contains("40kg"))
        MMKV.defaultMMKV().encode("selectStr", "本机用户")
        // Pointing selectStr at 本机用户 and rerunning init reloads the manager for that member, whose
        // records must not contain 小明's 40 kg.
        MyApplication.init(restarted)
        assertFalse(WeightDataManager.queryData().any { it.weight == 40f })
    }
}
