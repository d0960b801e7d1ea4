/*
 * Checks the statistics tab's charts and list and the spreadsheet export of weight and temperature
 * records under Robolectric. Each test seeds WeightDataManager or TemperatureDataManager with
 * setData. It then opens a tab of MainActivity or follows the table icon into ExcelActivity. Chart
 * results are read from the model that the chart view was given, and exported files are opened
 * with jxl so their cells can be compared.
 */
package com.lantetia.temperature

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.github.aachartmodel.aainfographics.aachartcreator.AAMoveOverEventMessageModel
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.manager.TemperatureDataManager
import com.lantetia.temperature.manager.WeightDataManager
import com.lantetia.temperature.ui.activity.ExcelActivity
import com.lantetia.temperature.ui.activity.MainActivity
import com.lantetia.temperature.ui.fragment.StatisticalFragment
import com.lantetia.temperature.ui.fragment.TemperatureFragment
import com.lantetia.temperature.ui.fragment.WeightFragment
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import jxl.Workbook
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StatisticsExportTest {
    /**
     * Uses the same yyyy.MM.dd form as the seeded dates, so a record made with it reads as
     * today's. It is computed once for each test instance.
     */
    private val today = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date())
    private lateinit var main: MainActivity

    @Before
    fun open() {
        main = openMain()
    }

    private fun statistics() = main.tab<StatisticalFragment>(R.id.ic_baseline_crop_square)

    @Test
    fun chartHasTheDailyValuesOfEachDate() {
        WeightDataManager.setData(mutableListOf(
            WeightData(3, "2026.12.11", "08:00", 69.339f, "起床后"),
            WeightData(2, "2026.12.10", "20:00", 71.5f, "睡觉前"),
            WeightData(1, "2026.12.10", "08:00", 70f, "起床后")))
        TemperatureDataManager.setData(mutableListOf(
            TemperatureData(3, "2026.12.11", "08:00", 36.6f, "正常"),
            TemperatureData(2, "2026.12.10", "20:00", 37.86f, "发冷"),
            TemperatureData(1, "2026.12.10", "08:00", 36.5f, "正常")))
        val stats = statistics()
        val weight = stats.binding.chartWeight.chartModel!!
        // Categories are the distinct dates without the year, newest first, in the order the
        // records are listed.
        assertEquals(listOf("12.11", "12.10"), weight.categories!!.toList())
        // Each point is a day's mean weight, cut to two decimals. For 12.10 this is (71.5 + 70) /
        // 2 = 70.75. For 12.11 it is 69.339, which becomes 69.33 rather than the rounded 69.34.
        assertEquals(listOf(69.33f, 70.75f), weight.series!![0].data!!.toList())
        // The list under the chart keeps each record's full value, as in 69.339kg, and drops a
        // zero fraction, as in 70kg.
        assertEquals(listOf("12月11日  08:00", "69.339kg", "12月10日  20:00", "71.5kg", "12月10日  08:00", "70kg"),
            stats.binding.recyclerViewWeight.texts().filter { it.contains("kg") || it.contains("日") })

        val temperature = stats.binding.chartTemperature.chartModel!!
        // Temperature points take the day's highest reading instead of the mean: 12.10 has 37.86
        // and 36.5, giving 37.86.
        assertEquals(listOf(36.6f, 37.86f), temperature.series!![0].data!!.toList())

        // touching a chart point lists that day only
        stats.binding.chartWeight.chartCallBack!!.chartViewMoveOverEventMessage(stats.binding.chartWeight,
            AAMoveOverEventMessageModel().apply { category = "12.11" })
        idle()
        assertEquals(listOf("69.339kg"), stats.binding.recyclerViewWeight.texts().filter { it.endsWith("kg") })
    }

    @Test
    fun previousPageShowsTheOlderRecords() {
        // Seeds 35 records whose ids and days run from 35 down to 1, each weighing 50 kg plus its
        // day.
        WeightDataManager.setData((35 downTo 1).map { WeightData(it.toLong(), String.format("2026.10.%02d", it), "08:00", 50f + it, "起床后") }.toMutableList())
        val stats = statistics()
        // The first page holds the 30 newest dates, 10.35 down to 10.06.
        assertEquals(30, stats.binding.chartWeight.chartModel!!.categories!!.size)
        stats.binding.tvPre.performClick()
        val older = stats.binding.chartWeight.chartModel!!
        assertEquals("前30天体重走势", older.title)
        // The previous page holds the 5 records left over from the 35.
        assertEquals(listOf("10.05", "10.04", "10.03", "10.02", "10.01"), older.categories!!.toList())
        stats.binding.tvPre.performClick()
        // A second step back finds no records, and the toast reports it.
        assertEquals("前30天没有体重数据", toast())
        stats.binding.tvToday.performClick()
        assertEquals("近30天体重走势", stats.binding.chartWeight.chartModel!!.title)
    }

    /**
     * Opens the date picker behind field and sets the year, the 0-based month (0 is January) and
     * the day, as choosing a date and confirming would.
     */
    private fun pick(excel: ExcelActivity, field: Int, year: Int, month: Int, day: Int) {
        excel.findViewById<View>(field).performClick()
        // The picker is shown through a fragment transaction that runs only once the looper is
        // idled; before that, findFragmentByTag finds nothing.
        idle()
        val picker = excel.supportFragmentManager.findFragmentByTag("Datepickerdialog") as DatePickerDialog
        picker.onDayOfMonthSelected(year, month, day)
        // Selecting a day only changes the picker; notifyOnDateListener is what hands the date to
        // the activity's listener.
        picker.notifyOnDateListener()
        picker.dismiss()
        idle()
    }

    @Test
    fun exportWritesTheRecordsOfTheRange() {
        WeightDataManager.setData(mutableListOf(
            WeightData(4, today, "07:00", 66f, "起床后"),
            WeightData(3, "2021.01.01", "08:00", 68f, "进食前"),
            WeightData(2, "2020.12.31", "09:00", 69f, "进食后")))
        main.fragment<WeightFragment>().binding.ivTable.performClick()
        val excel = follow<ExcelActivity>(main)
        excel.findViewById<View>(R.id.browser).performClick()
        // Before a file is generated there is nothing to view, and the toast says so.
        assertEquals("请生成之后再查看！", toast())
        excel.findViewById<View>(R.id.generate).performClick()
        assertEquals("当前状态：已生成", excel.findViewById<TextView>(R.id.status).text)
        val book = Workbook.getWorkbook(File(excel.filesDir, "体重记录.xls"))
        val sheet = book.getSheet(0)
        assertEquals(listOf("日期", "时间", "体重（kg）", "状态"), sheet.getRow(0).map { it.contents })
        // The default range the test expects keeps today's record and the 2021.01.01 record but
        // leaves out 2020.12.31. The 66f weight is written as 66.
        assertEquals(listOf(listOf(today, "07:00", "66", "起床后"), listOf("2021.01.01", "08:00", "68", "进食前")),
            (1 until sheet.rows).map { row -> sheet.getRow(row).map { it.contents } })
        book.close()
        excel.findViewById<View>(R.id.browser).performClick()
        val view = shadowOf(excel).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The viewer gets a content URI from the app's FileProvider rather than a file path,
        // together with read permission on it.
        assertEquals("content://com.lantetia.temperature.fileprovider/files/%E4%BD%93%E9%87%8D%E8%AE%B0%E5%BD%95.xls", view.data.toString())
        assertTrue(view.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)

        // sharing is paid
        excel.findViewById<View>(R.id.export).performClick()
        assertTrue(latestDialog() is PayDialog)
        // good is a static flag, so it is set back to false straight away to keep the other tests
        // on the unpaid path.
        MyApplication.good = true
        excel.findViewById<View>(R.id.export).performClick()
        MyApplication.good = false
        // The started intent is a chooser whose EXTRA_INTENT carries the share intent, with the
        // file in EXTRA_STREAM.
        val share = shadowOf(excel).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("content://com.lantetia.temperature.fileprovider/files/%E4%BD%93%E9%87%8D%E8%AE%B0%E5%BD%95.xls",
            share.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString())

        // With 0-based months, the end is 2021.01.02 and the start is 2021.01.05, three days after
        // the end.
        pick(excel, R.id.end, 2021, 0, 2)
        pick(excel, R.id.start, 2021, 0, 5)
        excel.findViewById<View>(R.id.generate).performClick()
        assertEquals("结束时间不能小于开始时间！", toast())
    }

    @Test
    fun exportOfAnEmptyRangeIsRefused() {
        TemperatureDataManager.setData(mutableListOf(TemperatureData(1, "2020.05.01", "08:00", 36.5f, "正常")))
        main.fragment<TemperatureFragment>().binding.ivTable.performClick()
        val excel = follow<ExcelActivity>(main)
        // When the screen is opened from the temperature tab, rb2 starts out checked.
        assertTrue(excel.findViewById<android.widget.RadioButton>(R.id.rb2).isChecked)
        excel.findViewById<View>(R.id.generate).performClick()
        // The only record, dated 2020.05.01, lies outside the default range, so generation is
        // refused.
        assertEquals("当前日期范围内无数据，请确保所选的日期范围内有数据再生成吧！", toast())
        // The refusal writes no file.
        assertFalse(File(excel.filesDir, "体温记录.xls").exists())
    }
}
