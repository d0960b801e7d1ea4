/*
 * Lets the user enter a body temperature with a status, date and time, either as a new record or
 * by editing one passed in the intent, and writes the whole record list back through
 * TemperatureDataManager. initialization reads the intent first. initTime then fills the time
 * fields and status from the record or the clock, and initAdapter builds the status list and shows
 * those fields, so the order matters. The date and time pickers call back into onDateSet and
 * onTimeSet, which update the shown text and set isModifyTime. save checks the value, applies a
 * count gate kept in MMKV, updates the list and posts an OnDataChangeEvent before closing.
 */
package com.lantetia.temperature.v2

import android.graphics.Color
import android.widget.TextView
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lantetia.temperature.DialogUtil
import com.lantetia.temperature.R
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.databinding.ActivityAddTemperatureBinding
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.ext.OnDataChangeEvent
import com.lantetia.temperature.manager.TemperatureDataManager
import com.tencent.mmkv.MMKV
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class AddTemperatureActivity : BaseActivity<ActivityAddTemperatureBinding>(ActivityAddTemperatureBinding::inflate),
    TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private var edit: Boolean = false
    private var data: TemperatureData? = null
    private val statusList = mutableListOf("正常", "发冷", "头晕", "困乏", "干呕", "反胃", "虚弱")
    var currentStatus = statusList[0]
    /**
     * Set once the user picks a date or a time; save then stops unless MyApplication.good is true.
     */
    private var isModifyTime = false

    override fun initialization() {
        edit = intent.getBooleanExtra("edit", false)
        if (edit) {
            // When edit is true, the extra must hold a TemperatureData, or the cast throws.
            data = intent.getSerializableExtra("data") as TemperatureData
        }
        initTime()
        initAdapter()
    }

    /**
     * Loaded when the activity is constructed, before initialization runs; save changes this list
     * in place and passes the whole list to setData.
     */
    private val listdata = TemperatureDataManager.queryData()
    private fun initAdapter() {
        // Holds the currently highlighted status item
        var highlightedView: TextView? = null
        binding.recyclerView.adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_add_status, statusList) {
                override fun convert(holder: BaseViewHolder, item: String) {
                    val view = holder.getView<TextView>(R.id.text)
                    view.text = item
                    // The status equal to currentStatus is highlighted when it is bound (the first
                    // one for a new record).
                    if (item == currentStatus) {
                        view.setBackgroundResource(R.drawable.tv_bg_1)
                        view.setTextColor(Color.WHITE)
                        // highlightedView is one variable shared by every bound row, so a click
                        // can return the previously highlighted row to the plain style.
                        highlightedView = view
                    }
                    view.setOnClickListener {
                        currentStatus = item
                        highlightedView?.setBackgroundResource(R.drawable.tv_bg_2)
                        highlightedView?.setTextColor(Color.parseColor("#666666"))
                        view.setBackgroundResource(R.drawable.tv_bg_1)
                        view.setTextColor(Color.WHITE)
                        highlightedView = view
                    }
                }

            }
        binding.save.setOnClickListener {
            if (binding.edit.text.isNullOrEmpty()) {
                Toast.makeText(this, "请输入体温后再保存", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            save()
        }

        binding.title.titleBar?.rightView?.setOnClickListener {
            // The title bar's right button goes through the same empty check and save as the save
            // button.
            binding.save.callOnClick()
        }

        binding.t1.setOnClickListener { dateSelect() }
        binding.t2.setOnClickListener { showTimePickerDialog() }
        binding.title.titleBar?.leftView?.setOnClickListener { onBackPressed() }

        // currentDate and timeMinute were already set by initTime, which runs before this.
        binding.t1.text = currentDate
        binding.t2.text = timeMinute
    }

    private var timeMillis = 0L
    private var currentDate = ""
    private var timeMinute = ""
    private fun initTime() {
        if (data != null) {
            // timeMillis is taken from the record and no picker changes it, so save can find the
            // same record in listdata by it.
            timeMillis = data!!.timeMillis
            currentDate = data!!.date
            timeMinute = data!!.timeStr
            currentStatus = data!!.status
            binding.title.setTitle("编辑")
            binding.edit.setText(data!!.temperature.decimal())
            // Puts the cursor after the loaded value.
            binding.edit.setSelection(data!!.temperature.decimal().length)
        } else {
            timeMillis = System.currentTimeMillis()
            // These formats match the strings onDateSet and onTimeSet build, so
            // showTimePickerDialog can compare dates as plain strings.
            currentDate = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(timeMillis)) //默认
            timeMinute = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMillis))
        }
    }

    private fun dateSelect() {
        val calendar = Calendar.getInstance()
        // The picker opens on today, not on currentDate.
        val dpd = DatePickerDialog.newInstance(
            this@AddTemperatureActivity,
            calendar[Calendar.YEAR],  // Initial year selection
            calendar[Calendar.MONTH],  // Initial month selection
            calendar[Calendar.DAY_OF_MONTH] // Inital day selection
        )
        dpd.version = DatePickerDialog.Version.VERSION_2
        // Days after today cannot be chosen.
        dpd.maxDate = calendar
        dpd.setTitle("选择一个日期")
        dpd.setOkText("确定")
        dpd.setCancelText("取消")
        dpd.setOnDateSetListener(this@AddTemperatureActivity)
        dpd.show(
            supportFragmentManager,
            "Datepickerdialog2"
        )
    }

    private fun showTimePickerDialog() {
        val today = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val calendar = Calendar.getInstance()
        val tpd = TimePickerDialog.newInstance(
            this@AddTemperatureActivity,
            calendar[Calendar.HOUR_OF_DAY],
            calendar[Calendar.MINUTE],
            true
        )
        tpd.setTitle("选择一个时间")
        tpd.setOkText("确定")
        tpd.setCancelText("取消")

        // 今天不能选择未来的时间
        if (today == currentDate) {
            // currentDate uses the same yyyy.MM.dd format as today, so the string comparison tells
            // whether the chosen day is today; only then is the latest selectable time capped at
            // the current time.
            tpd.setMaxTime(
                calendar[Calendar.HOUR_OF_DAY],
                calendar[Calendar.MINUTE],
                calendar[Calendar.SECOND]
            )
        }
        // 开始显示该时间选择器对话框
        tpd.setOnTimeSetListener(this@AddTemperatureActivity)
        tpd.show(supportFragmentManager, "Timepickerdialog")
    }

    override fun onResume() {
        super.onResume()
        // A picker that the fragment manager restores after recreation needs its listener set
        // again; the tag must match the one passed to show in showTimePickerDialog.
        val tpd =
            supportFragmentManager.findFragmentByTag("Timepickerdialog") as? TimePickerDialog
        tpd?.setOnTimeSetListener(this)
    }

    override fun onTimeSet(view: TimePickerDialog, hourOfDay: Int, minute: Int, second: Int) {
        // 通常需要将小时和分钟拼接成String类型之后再将其显示在TextView上
        val hourString = if (hourOfDay < 10) "0$hourOfDay" else "" + hourOfDay
        val minuteString = if (minute < 10) "0$minute" else "" + minute
        timeMinute = "$hourString:$minuteString"
        binding.t2.text = timeMinute
        // When editing, the record itself is updated as well.
        data?.timeStr = timeMinute
        isModifyTime = true
    }

    fun save(back: Boolean = false) {
        var temperature = binding.edit.text.toString().toFloatOrNull() ?: 0f
        // Only emptiness is checked before this; text that is not a number, such as a lone ".",
        // counts as 0 and is refused below. Accepted values run from 35 to 40.9 inclusive.
        if (temperature < 35 || temperature > 40.9) {
            Toast.makeText(this, "您提交的数字有误,人体温度在35~40.9℃之间", Toast.LENGTH_SHORT).show()
            return
        }

        // add_count counts saves that got past this check. Saves with counts 0 to 3 pass, so from
        // the fifth such save on, and after any date or time change, saving stops unless
        // MyApplication.good is true. When called from back navigation the screen just closes;
        // otherwise DialogUtil shows its dialog.
        val addCount = MMKV.defaultMMKV().getInt("add_count", 0)
        if ((isModifyTime || addCount > 3) && !MyApplication.good) {
            if (back) finish() else {
                DialogUtil.show(this@AddTemperatureActivity, 2)
            }
            return
        }

        // The count rises before the list is written, so it grows even when setData reports
        // failure.
        MMKV.defaultMMKV().encode("add_count", addCount + 1)

        if (edit) {
            // Finds the edited record's position by its timestamp and replaces it with the updated
            // record.
            val index = listdata.indexOfFirst { it.timeMillis == timeMillis }
            data!!.status = currentStatus
            data!!.temperature = temperature
            listdata[index] = data!!
        } else {
            // New records go to the front of the list.
            listdata.add(0, TemperatureData(timeMillis, currentDate, timeMinute, temperature, currentStatus))
        }
        if (TemperatureDataManager.setData(listdata)) {
            // When a new record brings the list to exactly 10 entries, a confirm dialog comes
            // first. The screen stays open until its confirm action posts the change event and
            // closes it.
            if (listdata.size == 10 && !edit) {
                XPopup.Builder(this@AddTemperatureActivity).dismissOnTouchOutside(false)
                    .asConfirm("提示", "数据都保存在手机本地，为防止数据丢失您可以及时下载数据", "", "我知道了", {
                        EventBus.getDefault().post(OnDataChangeEvent(2))
                        finish()
                    }, {

                    }, true).show()
            } else {
                EventBus.getDefault().post(OnDataChangeEvent(2))
                Toast.makeText(this, if (edit) "修改成功" else "保存成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        } else {
            // On failure the screen stays open so the user can try again.
            Toast.makeText(this, if (edit) "修改失败" else "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        // A new record with text entered is saved on back with back = true, so the count gate
        // closes the screen instead of showing a dialog, while an out-of-range value shows the
        // error toast and keeps the screen open. In edit mode, back closes without saving.
        if (!binding.edit.text.isNullOrEmpty() && !edit) save(true) else finish()
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear is zero-based, so 1 is added; month 0 and day 7 give ".01.07" after the
        // year.
        val month = if ((monthOfYear + 1).toString().length == 1) "0${monthOfYear + 1}" else "${monthOfYear + 1}"
        val day = if (dayOfMonth.toString().length == 1) "0$dayOfMonth" else "$dayOfMonth"
        currentDate = "$year.$month.$day"
        data?.date = currentDate
        binding.t1.text = currentDate
        isModifyTime = true
    }
}
