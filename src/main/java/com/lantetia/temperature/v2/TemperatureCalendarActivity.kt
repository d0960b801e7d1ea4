/*
 * Choosing a date in the DatePicker turns it into the same "yyyy.MM.dd" text the records carry and
 * rebuilds the list for that day with a new adapter. The first list is built directly for today,
 * because the picker's listener reports only changes.
 */
package com.lantetia.temperature.v2

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.databinding.ActivityCalendarBinding
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.manager.TemperatureDataManager
import com.lantetia.temperature.widget.SwipeMenuLayout
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * A calendar to pick a day, and the current member's temperature records of that day under it.
 */
class TemperatureCalendarActivity : BaseActivity<ActivityCalendarBinding>(ActivityCalendarBinding::inflate) {

    override fun initialization() {
        binding.title.setTitle("体温日历")
        val today = Calendar.getInstance()
        // DatePicker months start at 0, as Calendar's do, hence month + 1: 5 March 2024 arrives as
        // (2024, 2, 5) and becomes "2024.03.05".
        binding.calendar.init(today[Calendar.YEAR], today[Calendar.MONTH], today[Calendar.DAY_OF_MONTH]) { _, year, month, day ->
            showDay(String.format("%d.%02d.%02d", year, month + 1, day))
        }
        showDay(SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(today.time))
    }

    private fun showDay(date: String) {
        // Records must match the date exactly. Times are sorted as text with the newest first,
        // which matches clock order for zero-padded times such as "09:00" and "08:00".
        val list = TemperatureDataManager.queryData().filter { it.date == date }.sortedByDescending { it.timeStr }
        binding.tvNoData.visibility = if (list.isEmpty()) View.VISIBLE else View.GONE
        binding.recyclerView.adapter = object : BaseQuickAdapter<TemperatureData, BaseViewHolder>(R.layout.item_temperature_child, list.toMutableList()) {
            override fun convert(holder: BaseViewHolder, item: TemperatureData) {
                // Swiping is turned off here, so a row's edit and delete menu cannot be pulled
                // open on this screen.
                holder.getView<SwipeMenuLayout>(R.id.swipeLayout).setSwipeEnable(false)
                holder.setText(R.id.time, item.timeStr)
                holder.setText(R.id.temperature, decimal(item.temperature) + "℃")
                holder.setText(R.id.tv_status, item.status)
                // The branches are checked top down, so a shared edge goes to the higher band:
                // 38.0 is 高烧 and 37.3 is 低烧, not 正常.
                holder.setText(R.id.tv_temperature_desc, when {
                    item.temperature >= 38.0f -> "高烧"
                    item.temperature in 37.3f..38.0f -> "低烧"
                    item.temperature in 36.1f..37.3f -> "正常"
                    else -> "低温"
                })
            }
        }
    }
}
