/*
 * Lets the user enter a weight reading with a date, a time and a status label, either as a new
 * record or by editing a WeightData passed in the "edit" and "data" intent extras. initialization
 * reads those extras, initTime fills timeMillis, currentDate, timeMinute and currentStatus from
 * the record or from the clock, and initAdapter builds the status chips and wires the buttons. The
 * date and time pickers report back through onDateSet and onTimeSet, which update the shown
 * strings and set isModifyTime. save checks the value and a persisted save counter, updates the
 * list loaded from WeightDataManager, writes it back, posts OnDataChangeEvent(1) and finishes.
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
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.databinding.ActivityAddWeightBinding
import com.lantetia.temperature.ext.OnDataChangeEvent
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.manager.WeightDataManager
import com.tencent.mmkv.MMKV
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import org.greenrobot.eventbus.EventBus

class AddWeightActivity : BaseActivity<ActivityAddWeightBinding>(ActivityAddWeightBinding::inflate),
    TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {

    private val statusList = mutableListOf("进食前", "进食后", "运动前", "运动后", "起床后", "睡觉前")
    /**
     * Loaded once when the activity is built; save changes this list in place and hands the whole
     * list to WeightDataManager.setData.
     */
    private val listdata = WeightDataManager.queryData()
    private var edit = false
    private var data: WeightData? = null
    /**
     * In edit mode this is the record's own timestamp, and save uses it to find the record again
     * in listdata.
     */
    private var timeMillis: Long = 0
    /**
     * Set by either picker callback, and it makes save require the unlocked version.
     */
    private var isModifyTime = false

    var currentStatus = statusList[0]
    private var currentDate = ""
    private var timeMinute = ""

    override fun initialization() {
        edit = intent.getBooleanExtra("edit", false)
        if (edit) {
            data = intent.getSerializableExtra("data") as WeightData
        }
        // initTime must run before initAdapter, because initAdapter copies currentDate and
        // timeMinute into t1 and t2, and the chip matching currentStatus is highlighted.
        initTime()
        initAdapter()
    }

    private fun initAdapter() {
        binding.recyclerView.adapter =
            object : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_add_status, statusList) {
                private var highlightedView: TextView? = null
                override fun convert(holder: BaseViewHolder, item: String) {
                    val view = holder.getView<TextView>(R.id.text)
                    view.text = item
                    // The item equal to currentStatus starts highlighted (the first one for a new
                    // record). highlightedView is kept so a tap can reset it before highlighting the
                    // new one.
                    if (item == currentStatus) {
                        view.setBackgroundResource(R.drawable.tv_bg_1)
                        view.setTextColor(Color.WHITE)
                        highlightedView = view
                    }
                    // A tap stores the label in currentStatus, resets the previously highlighted
                    // chip to the plain style and highlights this one.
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
            val weightValue = binding.edit.text
            // Only empty text is caught here; save itself checks that the text parses to a number
            // in range.
            if (weightValue.isNullOrEmpty()) {
                Toast.makeText(this, "请输入体重后再保存", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            save()
        }
        // The title bar's right button goes through the same empty check as the save button.
        binding.title.titleBar?.rightView?.setOnClickListener {
            binding.save.callOnClick()
        }
        binding.t1.setOnClickListener { dateSelect() }
        binding.t2.setOnClickListener { showTimePickerDialog() }
        binding.title.titleBar?.leftView?.setOnClickListener {
            onBackPressed()
        }

        binding.t1.text = currentDate
        binding.t2.text = timeMinute
    }

    private fun initTime() {
        data?.apply {
            this@AddWeightActivity.timeMillis = this.timeMillis
            currentDate = this.date
            timeMinute = this.timeStr
            currentStatus = this.status
            binding.title.setTitle("编辑")
            binding.edit.setText(this.weight.decimal())
            // Puts the cursor after the filled-in weight.
            binding.edit.setSelection(this.weight.decimal().length)
        } ?: run {
            timeMillis = System.currentTimeMillis()
            currentDate = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(timeMillis))
            timeMinute = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date(timeMillis))
        }
    }

    private fun dateSelect() {
        val calendar = Calendar.getInstance()
        // The picker opens on today, and maxDate is today, so no future date can be picked.
        val dpd = DatePickerDialog.newInstance(this, calendar[Calendar.YEAR], calendar[Calendar.MONTH], calendar[Calendar.DAY_OF_MONTH])
        dpd.version = DatePickerDialog.Version.VERSION_2
        dpd.maxDate = calendar
        dpd.setTitle("选择一个日期")
        dpd.setOkText("确定")
        dpd.setCancelText("取消")
        dpd.setOnDateSetListener(this)
        dpd.show(supportFragmentManager, "Datepickerdialog")
    }

    private fun showTimePickerDialog() {
        val date = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
        val calendar = Calendar.getInstance()
        val tpd = TimePickerDialog.newInstance(
            this,
            calendar[Calendar.HOUR_OF_DAY],
            calendar.get(Calendar.MINUTE),
            true
        )
        tpd.title = "选择一个时间"
        tpd.setOkText("确定")
        tpd.setCancelText("取消")
        // The time is capped at the current moment only when the chosen date string equals
        // today's. For example, at 14:30 on today's date 15:00 cannot be picked, but for an
        // earlier date any time can. onDateSet builds the same "yyyy.MM.dd" form, so the two
        // strings can match.
        if (date == currentDate) {
            tpd.setMaxTime(calendar[Calendar.HOUR_OF_DAY], calendar[Calendar.MINUTE], calendar.get(Calendar.SECOND))
        }
        tpd.setOnTimeSetListener(this)
        tpd.show(supportFragmentManager, "Timepickerdialog")
    }

    override fun onResume() {
        super.onResume()
        (supportFragmentManager.findFragmentByTag("Timepickerdialog") as? TimePickerDialog)?.setOnTimeSetListener(this)
    }

    override fun onTimeSet(view: TimePickerDialog?, hourOfDay: Int, minute: Int, second: Int) {
        // Pads both parts to two digits, so hour 9 and minute 5 give "09:05".
        val hour = if (hourOfDay < 10) "0$hourOfDay" else "$hourOfDay"
        val min = if (minute < 10) "0$minute" else "$minute"
        timeMinute = "$hour:$min"
        binding.t2.text = timeMinute
        // In edit mode the time is written straight into the record being edited.
        data?.timeStr = timeMinute
        isModifyTime = true
    }

    private fun save(fromBack: Boolean = false) {
        // Text that is not a number, such as a lone "." in the field, counts as 0 and is refused
        // below.
        val value = binding.edit.text.toString().toFloatOrNull() ?: 0f
        // For example, 0.5 and 330.1 are refused, while 1 and 330 are accepted.
        if (value < 1 || value > 330) {
            Toast.makeText(this, "外星人禁止入场", Toast.LENGTH_SHORT).show()
            return
        }
        // The counter grows by one on each save that passes this check, so with stored values 0 to
        // 3 four saves go through and the fifth is blocked. It is raised before the write, so a
        // failed write still counts.
        val tmpCount = MMKV.defaultMMKV().getInt("add_count", 0)
        // Changing the time or saving beyond the free count requires the unlocked version
        if ((isModifyTime || tmpCount > 3) && !MyApplication.good) {
            // When reached from the back button, the screen closes without saving and without the
            // dialog.
            if(fromBack){
                finish()
            } else {
                DialogUtil.show(this, 2)
            }
            return
        }
        MMKV.defaultMMKV().encode("add_count", tmpCount + 1)
        if (edit) {
            // The record is found by the timestamp it was opened with; its date and time were
            // already updated by the pickers.
            val index = listdata.indexOfFirst { it.timeMillis == timeMillis }
            val data = data!!
            data.status = currentStatus
            data.weight = value
            listdata[index] = data
        } else {
            // New records go to the front of the list.
            listdata.add(0, WeightData(timeMillis, currentDate, timeMinute, value, currentStatus))
        }
        if (WeightDataManager.setData(listdata)) {
            // When a new record brings the list to exactly 10 entries, a confirm popup is shown
            // first, and the event is posted and the activity finished only from its confirm
            // callback.
            if (listdata.size == 10 && !edit) {
                XPopup.Builder(this).dismissOnTouchOutside(false)
                    .asConfirm("提示", "数据都保存在手机本地，为防止数据丢失您可以及时下载数据", "", "我知道了", {
                        EventBus.getDefault().post(OnDataChangeEvent(1))
                        this@AddWeightActivity.finish()
                    }, {}, true)
                    .show()
            } else {
                EventBus.getDefault().post(OnDataChangeEvent(1))
                Toast.makeText(this, if (edit) "修改成功" else "保存成功", Toast.LENGTH_SHORT).show()
                this@AddWeightActivity.finish()
            }
        } else {
            // On failure the screen stays open, but listdata already holds the change in memory.
            Toast.makeText(this, if (edit) "修改失败" else "保存失败", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onBackPressed() {
        val weightValue = binding.edit.text
        // Leaving a new, non-empty entry saves it with fromBack set. Leaving in edit mode, or with
        // an empty field, just finishes.
        if (!weightValue.isNullOrEmpty() && !edit) {
            save(true)
        } else {
            finish()
        }
    }

    override fun onDateSet(view: DatePickerDialog?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // monthOfYear counts from 0, so it is shifted by one and padded: 2 becomes "03".
        val month = (monthOfYear + 1).toString()
        val mon = if (month.length == 1) "0$month" else month
        val d = dayOfMonth.toString()
        val day = if (d.length == 1) "0$d" else d
        currentDate = "$year.$mon.$day"
        // In edit mode the new date is also written into the record being edited.
        data?.date = "$year.$mon.$day"
        binding.t1.text = currentDate
        isModifyTime = true
    }

}
