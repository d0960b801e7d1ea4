/*
 * Robolectric tests of adding, editing, deleting and listing weight and temperature records. They
 * go through MainActivity's fragments, the add screens and WeightCalendarActivity, and also cover
 * the value checks and the purchase gate on saving. Results are read from the fragments' bindings,
 * from the lists WeightDataManager and TemperatureDataManager return, from toasts and from MMKV.
 */
package com.lantetia.temperature

import android.app.Activity
import android.app.AlertDialog
import android.graphics.Color
import android.view.View
import android.widget.DatePicker
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.manager.TemperatureDataManager
import com.lantetia.temperature.manager.WeightDataManager
import com.lantetia.temperature.ui.activity.MainActivity
import com.lantetia.temperature.ui.fragment.StatisticalFragment
import com.lantetia.temperature.ui.fragment.TemperatureFragment
import com.lantetia.temperature.ui.fragment.WeightFragment
import com.lantetia.temperature.v2.AddTemperatureActivity
import com.lantetia.temperature.v2.AddWeightActivity
import com.lantetia.temperature.v2.WeightCalendarActivity
import com.tencent.mmkv.MMKV
import android.os.Looper
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RecordsTest {
    /**
     * This is the same "yyyy.MM.dd" text that the records and the calendar screens use for a day.
     */
    private val today = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date())
    private lateinit var main: MainActivity

    @Before
    fun open() {
        main = openMain()
    }

    /**
     * Runs main-thread work due within a minute, taps the fragment's floating button, fills in the
     * add screen and saves. The add screen is returned so callers can check whether saving closed
     * it.
     */
    private fun <T : Activity> add(floating: View, value: String): T {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        floating.performClick()
        val add = follow<T>(main)
        add.findViewById<TextView>(R.id.edit).text = value
        add.findViewById<View>(R.id.save).performClick()
        idle()
        return add
    }

    private fun addWeight(value: String) = add<AddWeightActivity>(main.fragment<WeightFragment>().binding.floating, value)

    private fun addTemperature(value: String) = add<AddTemperatureActivity>(main.fragment<TemperatureFragment>().binding.floating, value)

    @Test
    fun addedWeightsAreGroupedUnderTheirDate() {
        assertTrue(addWeight("68.5").isFinishing)
        assertEquals("保存成功", toast())
        addWeight("68.2")
        val weight = main.fragment<WeightFragment>().binding
        val rows = weight.recyclerView.texts()
        // Two records from the same day share a single date row.
        assertEquals(1, rows.count { it == today })
        assertTrue(rows.containsAll(listOf("68.5kg", "68.2kg", "进食前")))
        assertEquals("68.2kg", weight.currentHeight.text)
        // The target is 60 kg, as the deletion test shows, so the newest weight of 68.2 leaves 8.2
        // to lose.
        assertEquals("待减少8.2kg", weight.desc.text)
    }

    @Test
    fun editAndDeleteARecord() {
        addWeight("68.5")
        addWeight("66")
        val weight = main.fragment<WeightFragment>().binding
        weight.recyclerView.texts()
        val edits = weight.recyclerView.all<TextView>().filter { it.id == R.id.tv_edit }
        // The list shows the newest record first, so index 1 is the 68.5 record.
        edits[1].performClick()
        val edit = follow<AddWeightActivity>(main)
        assertEquals("68.5", edit.findViewById<TextView>(R.id.edit).text.toString())
        edit.findViewById<TextView>(R.id.edit).text = "67"
        edit.findViewById<View>(R.id.save).performClick()
        idle()
        assertEquals("修改成功", toast())
        // The edited record keeps its place: [66, 68.5] becomes [66, 67].
        assertEquals(listOf(66f, 67f), WeightDataManager.queryData().map { it.weight })

        // the statistics tab reloads the records; the weight tab's delete must still see its own
        main.tab<StatisticalFragment>(R.id.ic_baseline_crop_square)
        main.tab<WeightFragment>(R.id.ic_baseline_home)
        weight.recyclerView.texts()
        // The first row's menu belongs to the newest record, 66, so only 67 remains.
        weight.recyclerView.all<TextView>().first { it.id == R.id.tv_menu }.performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf(67f), WeightDataManager.queryData().map { it.weight })
        assertTrue(weight.recyclerView.texts().contains("67kg"))
        assertEquals("67kg", weight.currentHeight.text)
    }

    @Test
    fun editingHighlightsTheStoredStatus() {
        WeightDataManager.setData(mutableListOf(WeightData(1, today, "08:00", 66f, "睡觉前")))
        TemperatureDataManager.setData(mutableListOf(TemperatureData(1, today, "08:00", 36.6f, "发冷")))
        main = openMain()
        val lists = listOf(main.fragment<WeightFragment>().binding.recyclerView, main.fragment<TemperatureFragment>().binding.recyclerView)
        // Each list is paired with its stored status, and on the edit screen only that status chip
        // may have white text.
        for ((list, status) in lists.zip(listOf("睡觉前", "发冷"))) {
            list.texts()
            list.all<TextView>().first { it.id == R.id.tv_edit }.performClick()
            val chips = follow<Activity>(main).findViewById<RecyclerView>(R.id.recyclerView)
            chips.texts()
            assertEquals(listOf(status), chips.all<TextView>().filter { it.currentTextColor == Color.WHITE }.map { it.text.toString() })
        }
    }

    @Test
    fun deletingTheLastWeightResetsTheCurrentWeightToTheTarget() {
        addWeight("65")
        val weight = main.fragment<WeightFragment>().binding
        weight.recyclerView.texts()
        weight.recyclerView.all<TextView>().first { it.id == R.id.tv_menu }.performClick()
        alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        // With no weight left, the stored current weight falls back to the 60 kg target and the
        // empty view is shown.
        assertEquals(60f, MMKV.defaultMMKV().decodeFloat("initialWeight"))
        assertEquals("60kg", weight.currentHeight.text)
        assertEquals(View.VISIBLE, weight.tvNoData.visibility)
    }

    @Test
    fun temperatureHeaderShowsTheBandOfTheNewestReading() {
        // 37.3 lies on the edge between two bands and counts as 低烧, matching the calendar's check.
        // 38.2 is 高烧 and becomes the header value as the newest reading.
        addTemperature("37.3")
        val temperature = main.fragment<TemperatureFragment>().binding
        assertEquals("37.3℃", temperature.tvTemperature.text)
        assertEquals("低烧", temperature.desc.text)
        addTemperature("38.2")
        assertEquals("高烧", temperature.desc.text)
        assertTrue(temperature.recyclerView.texts().containsAll(listOf("37.3℃", "低烧", "38.2℃", "高烧")))
    }

    @Test
    fun calendarListsTheChosenDayOnly() {
        // There is one record today and one on 2024.03.05, so each date must show only its own
        // record.
        WeightDataManager.setData(mutableListOf(WeightData(1, today, "08:00", 66f, "起床后"), WeightData(2, "2024.03.05", "09:00", 71f, "进食前")))
        main.fragment<WeightFragment>().binding.ivCalendar.performClick()
        val calendar = follow<WeightCalendarActivity>(main)
        val list = calendar.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerView)
        assertTrue(list.texts().contains("66kg"))
        assertTrue(!list.texts().contains("71kg"))
        // Month 2 is March because the picker counts from 0; the 编辑 and 删除 texts come from the
        // menu views every row still holds.
        calendar.findViewById<DatePicker>(R.id.calendar).updateDate(2024, 2, 5)
        assertEquals(listOf("09:00", "71kg", "进食前"), list.texts().filter { it != "编辑" && it != "删除" })
        // 6 March has no records, so the empty view is shown.
        calendar.findViewById<DatePicker>(R.id.calendar).updateDate(2024, 2, 6)
        assertEquals(View.VISIBLE, calendar.findViewById<View>(R.id.tvNoData).visibility)
    }

    @Test
    fun emptyAndOutOfRangeValuesAreRefused() {
        // Each refusal has its own toast, and 34.9 lies just below the 35 to 40.9 range the
        // message names. Nothing reaches either store.
        addWeight("")
        assertEquals("请输入体重后再保存", toast())
        addWeight("331")
        assertEquals("外星人禁止入场", toast())
        addTemperature("34.9")
        assertEquals("您提交的数字有误,人体温度在35~40.9℃之间", toast())
        assertTrue(WeightDataManager.queryData().isEmpty())
        assertTrue(TemperatureDataManager.queryData().isEmpty())
    }

    @Test
    fun fifthSaveAndChangedDateNeedThePurchase() {
        // With four saves already counted, the fifth save shows PayDialog and the add screen stays
        // open.
        MMKV.defaultMMKV().encode("add_count", 4)
        val add = addWeight("66")
        assertTrue(latestDialog() is PayDialog)
        assertTrue(!add.isFinishing)

        MMKV.defaultMMKV().encode("add_count", 0)
        main.fragment<TemperatureFragment>().binding.floating.performClick()
        val temperature = follow<AddTemperatureActivity>(main)
        // Choosing a day other than today, 7 January 2024 (month 0), brings up the same dialog
        // even with the count reset.
        temperature.onDateSet(null, 2024, 0, 7)
        temperature.findViewById<TextView>(R.id.edit).text = "36.6"
        temperature.findViewById<View>(R.id.save).performClick()
        idle()
        assertTrue(latestDialog() is PayDialog)
        assertTrue(WeightDataManager.queryData().isEmpty())
        assertTrue(TemperatureDataManager.queryData().isEmpty())
    }
}
