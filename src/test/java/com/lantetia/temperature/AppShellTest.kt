/*
 * Robolectric tests of the start-up path: the consent dialog, the project choice, the weight entry
 * screen and MainActivity's bottom navigation. Each test drives the real screens by clicking
 * views. It checks the results in the views, in the default MMKV store and in the intents the
 * screens start.
 */
package com.lantetia.temperature

import android.view.View
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.lantetia.temperature.ui.activity.EntryActivity
import com.lantetia.temperature.ui.activity.MainActivity
import com.lantetia.temperature.ui.activity.SelectProjectActivity
import com.lantetia.temperature.ui.activity.StartActivity
import com.lantetia.temperature.ui.fragment.TemperatureFragment
import com.tencent.mmkv.MMKV
import androidx.viewpager2.widget.ViewPager2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppShellTest {

    /**
     * The shared first step: the dialog must offer 同意, and accepting it makes StartActivity move
     * on. The screen is returned so tests can follow what it opened.
     */
    private fun consent(): StartActivity {
        val start = launch(StartActivity::class.java)
        assertTrue(latestDialog().window!!.decorView.texts().contains("同意"))
        latestDialog().findViewById<View>(R.id.agree).performClick()
        return start
    }

    @Test
    fun firstLaunchAsksConsentThenProjectSelection() {
        val start = consent()
        assertTrue(start.isFinishing)
        val select = follow<SelectProjectActivity>(start)
        assertFalse(select.isFinishing)

        // a second launch goes on by itself after 800 ms
        val again = launch(StartActivity::class.java)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(800))
        assertTrue(again.isFinishing)
        // This check reads the intent StartActivity started rather than a live screen.
        assertEquals(SelectProjectActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun refusingConsentClosesEveryScreen() {
        val start = launch(StartActivity::class.java)
        latestDialog().findViewById<View>(R.id.cancel).performClick()
        assertTrue(start.isFinishing)
    }

    @Test
    fun temperatureProjectOpensMainWithTemperatureFirst() {
        val select = follow<SelectProjectActivity>(consent())
        // s2 selects the temperature project, which sets both weights to 50 without going through
        // the entry screen.
        select.findViewById<View>(R.id.s2).performClick()
        select.findViewById<View>(R.id.ok).performClick()
        assertEquals(50f, MMKV.defaultMMKV().decodeFloat("initialWeight"))
        assertEquals(50f, MMKV.defaultMMKV().decodeFloat("targetWeight"))
        val main = follow<MainActivity>(select)
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        assertEquals("体温", nav.menu.getItem(0).title)
        assertEquals("体重", nav.menu.getItem(1).title)
        // "f0" is the tag FragmentStateAdapter gives the page at position 0, because
        // HomeFragmentAdapter keeps the default item ids.
        assertTrue(main.supportFragmentManager.findFragmentByTag("f0") is TemperatureFragment)
    }

    @Test
    fun weightProjectAsksTheWeightsFirst() {
        val select = follow<SelectProjectActivity>(consent())
        // Without s2, the default choice leads to EntryActivity.
        select.findViewById<View>(R.id.ok).performClick()
        val entry = follow<EntryActivity>(select)
        entry.findViewById<TextView>(R.id.et1).text = "70"
        // Only the first weight is filled in, so EntryActivity's float check fails on the empty
        // second field and nothing is stored.
        entry.findViewById<View>(R.id.ok).performClick()
        assertEquals("请输入正确的体重!", toast())
        assertFalse(MMKV.defaultMMKV().containsKey("initialWeight"))

        entry.findViewById<TextView>(R.id.et2).text = "60.5"
        entry.findViewById<View>(R.id.ok).performClick()
        assertEquals(70f, MMKV.defaultMMKV().decodeFloat("initialWeight"))
        assertEquals(60.5f, MMKV.defaultMMKV().decodeFloat("targetWeight"))
        follow<MainActivity>(entry)
    }

    @Test
    fun bottomBarSwitchesPages() {
        // Both weights are seeded first, as the entry flow would store them.
        MMKV.defaultMMKV().encode("initialWeight", 70f)
        MMKV.defaultMMKV().encode("targetWeight", 60f)
        val main = launch(MainActivity::class.java)
        val nav = main.findViewById<BottomNavigationView>(R.id.nav_view)
        val pager = main.findViewById<ViewPager2>(R.id.viewpager)
        nav.selectedItemId = R.id.ic_baseline_crop_square
        assertEquals(2, pager.currentItem)
        nav.selectedItemId = R.id.ic_baseline_person
        assertEquals(3, pager.currentItem)
        // Back from another page returns the pager to page 0.
        main.onBackPressed()
        assertEquals(0, pager.currentItem)
    }
}
