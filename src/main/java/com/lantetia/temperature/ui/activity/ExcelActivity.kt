/*
 * Builds an .xls export of either WeightData or TemperatureData records within a chosen date
 * range, and lets the user open or share the generated file. The shared fields filePath, type and
 * the two start/end pairs hold the current selection: the radio group switches all of them, the
 * date buttons write one of the four range strings, and the generate button reads them to filter,
 * sort and write through ExcelUtil. Every date is a "yyyy.MM.dd" string, which is both parsed for
 * range checks and compared as text for sorting. Viewing and sharing both check that the file at
 * filePath exists, and both pass it out through FileProvider.
 */
package com.lantetia.temperature.ui.activity

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.core.content.FileProvider
import com.lantetia.temperature.DialogUtil
import com.lantetia.temperature.R
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.databinding.ActivityExcelBinding
import com.lantetia.temperature.manager.TemperatureDataManager
import com.lantetia.temperature.manager.WeightDataManager
import com.lantetia.temperature.v2.ExcelUtil
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Screen state lives in fields rather than in the views, so each record kind keeps its own range
 * while the user switches between them.
 */
class ExcelActivity :
    BaseActivity<ActivityExcelBinding>(ActivityExcelBinding::inflate) {

    /**
     * Computed once when the activity is constructed, in the same pattern that isOnOrAfter and
     * isEndBeforeStart parse, so it serves as the default end of both ranges.
     */
    private val nowDate =
        SimpleDateFormat("yyyy.MM.dd", Locale.getDefault()).format(Date(System.currentTimeMillis()))
    /**
     * Empty until initialization assigns a path; isExist treats an empty path as missing.
     */
    private var filePath = ""
    /**
     * 1 selects the WeightData export; any other value means TemperatureData, and the radio
     * listener sets it to 2.
     */
    private var type = 1

    /** The FileProvider's authority in the manifest; both viewing and sharing hand files through it. */
    private val fileProviderAuthority = "com.lantetia.temperature.fileprovider"

    /**
     * Range for type 1; dateSelect codes 1 and 2 write it.
     */
    private var start1 = "2021.01.01"
    private var end1 = nowDate

    /**
     * Range for type 2; dateSelect codes 3 and 4 write it.
     */
    private var start2 = "2021.01.01"
    private var end2 = nowDate

    /**
     * Both export files are deleted on entry, so a file only counts as generated if it was written
     * during this screen's lifetime.
     */
    override fun initialization() {
        val weightPath = filesDir.absolutePath + File.separator + "体重记录.xls"
        val temperaturePath = filesDir.absolutePath + File.separator + "体温记录.xls"
        if (isExist(weightPath)) {
            delete(weightPath)
        }
        if (isExist(temperaturePath)) {
            delete(temperaturePath)
        }
        filePath = weightPath
        binding.start.text = start1
        binding.end.text = end1
        // Switching kinds restores that kind's own range labels and recomputes the status from
        // whether its file exists now.
        binding.rg.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == R.id.rb1) {
                filePath = weightPath
                type = 1
                binding.start.text = start1
                binding.end.text = end1
            } else {
                filePath = temperaturePath
                type = 2
                binding.start.text = start2
                binding.end.text = end2
            }
            if (isExist(filePath)) {
                binding.status.text = "当前状态：已生成"
            } else {
                binding.status.text = "当前状态：未生成"
            }
        }
        binding.browser.setOnClickListener {
            if (!isExist(filePath)) {
                Toast.makeText(this, "请生成之后再查看！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured roots, and startActivity throws when no app handles the type; either case
            // lands in the toast.
            try {
                val file = File(filePath)
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addCategory(Intent.CATEGORY_DEFAULT)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                val uri = FileProvider.getUriForFile(this, fileProviderAuthority, file)
                intent.setDataAndType(uri, "application/vnd.ms-excel")
                startActivity(intent)
            } catch (e: Exception) {
                Toast.makeText(this, "没有找到打开该文件的应用程序", Toast.LENGTH_SHORT).show()
            }
        }
        // Maps the current kind to a dateSelect code: type 1 gives 1 (start1), otherwise 3
        // (start2); the end button below uses 2 or 4.
        binding.start.setOnClickListener {
            if (type == 1) {
                dateSelect(1)
            } else {
                dateSelect(3)
            }

        }
        binding.end.setOnClickListener {
            if (type == 1) {
                dateSelect(2)
            } else {
                dateSelect(4)
            }
        }
        binding.generate.setOnClickListener {
            // The labels always mirror the selected start/end strings, so this compares the active
            // range; equal dates pass, allowing a single-day export.
            if (isEndBeforeStart(binding.start.text.toString(), binding.end.text.toString())) {
                Toast.makeText(this, "结束时间不能小于开始时间！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The old file is removed before rebuilding, so a run that writes nothing cannot leave
            // the previous export in place, and the status says so until the new file is written.
            delete(filePath)
            binding.status.text = "当前状态：未生成"
            if (type == 1) {
                val dataList = ArrayList<WeightData>()
                for (data in WeightDataManager.queryData()) {
                    // Both ends are inclusive. For a range 2021.01.01–2021.01.31, a record dated
                    // 2021.01.31 passes, because isOnOrAfter(a, b) is true when b <= a. A date that
                    // does not fit "yyyy.MM.dd" makes parse throw.
                    if (isOnOrAfter(
                            data.date,
                            start1
                        ) && isOnOrAfter(
                            end1,
                            data.date
                        )
                    ) {
                        dataList.add(data)
                    }
                }
                val columnNames = arrayOf("日期", "时间", "体重（kg）", "状态")
                if (dataList.isEmpty()) {
                    Toast.makeText(this, "当前日期范围内无数据，请确保所选的日期范围内有数据再生成吧！", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (dataList.size > 1) {
                    // Zero-padded "yyyy.MM.dd" strings sort as text in date order, so this puts
                    // the newest first; records sharing a date keep their query order, because the
                    // sort is stable.
                    dataList.sortByDescending { it.date }
                }
                // The sheet is initialised before the rows are written; for start1 2021.01.01 and
                // end1 2021.01.31 the title begins "2021.01.01—2021.01.31". The status changes
                // only when the write reports success.
                ExcelUtil.initExcel(filePath, "$start1—${end1}体重统计", columnNames)
                if (ExcelUtil.writeObjListToExcel(dataList, filePath, this@ExcelActivity)) {
                    binding.status.text = "当前状态：已生成"
                }
            } else {
                val dataList = ArrayList<TemperatureData>()
                for (data in TemperatureDataManager.queryData()) {
                    // Same inclusive filter as above, applied to the type 2 range.
                    if (isOnOrAfter(
                            data.date,
                            start2
                        ) && isOnOrAfter(
                            end2,
                            data.date
                        )
                    ) {
                        dataList.add(data)
                    }
                }
                val columnNames = arrayOf("日期", "时间", "体温（℃）", "状态")
                if (dataList.isEmpty()) {
                    Toast.makeText(this, "当前日期范围内无数据，请确保所选的日期范围内有数据再生成吧！", Toast.LENGTH_SHORT)
                        .show()
                    return@setOnClickListener
                }
                if (dataList.size > 1) {
                    dataList.sortByDescending { it.date }
                }
                ExcelUtil.initExcel(filePath, "$start2—${end2}体温统计", columnNames)
                if (ExcelUtil.writeObjListToExcel(dataList, filePath, this@ExcelActivity)) {
                    binding.status.text = "当前状态：已生成"
                }
            }
        }
        binding.export.setOnClickListener {
            if (!isExist(filePath)) {
                Toast.makeText(this, "请生成之后再导出！", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // Export has two gates: the file must exist and MyApplication.good must be true,
            // otherwise DialogUtil.show is called with code 1.
            if (!MyApplication.good) {
                DialogUtil.show(this@ExcelActivity, 1)
                return@setOnClickListener
            }
            shareFile(this, filePath)
        }
        // Only the presence of "rb" matters, not its value; check fires the listener above when
        // the selection changes, so path, type and labels switch as well.
        if (intent.hasExtra("rb")) {
            binding.rg.check(R.id.rb2)
        }
    }

    /**
     * Strict comparison: for start 2021.01.31 and end 2021.01.01 it returns true, and for equal
     * dates it returns false. Input that does not match the pattern makes parse throw
     * ParseException.
     */
    fun isEndBeforeStart(startTime: String, endTime: String): Boolean {
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val date1 = sdf.parse(startTime)
        val date2 = sdf.parse(endTime)
        return date2.time < date1.time
    }

    /**
     * Returns true when other <= date, i.e. the first argument is on or after the second.
     */
    fun isOnOrAfter(date: String, other: String): Boolean {
        // A new formatter on each call; since only the day is kept, the comparison acts on
        // midnight timestamps in the default time zone.
        val sdf = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
        val date1 = sdf.parse(date)
        val date2 = sdf.parse(other)
        return date2.time <= date1.time
    }

    @SuppressLint("SetTextI18n")
    private fun dateSelect(type: Int) {
        val now = Calendar.getInstance()
        val dpd = DatePickerDialog.newInstance(
            { _, year, monthOfYear, dayOfMonth ->
                var month = (monthOfYear + 1).toString()
                if (month.length == 1) {
                    month = "0$month"
                }
                var day = dayOfMonth.toString()
                if (day.length == 1) {
                    day = "0$day"
                }
                when (type) {
                    1 -> {
                        start1 = "$year.$month.$day"
                        binding.start.text = start1
                    }
                    2 -> {
                        end1 = "$year.$month.$day"
                        binding.end.text = end1
                    }
                    3 -> {
                        start2 = "$year.$month.$day"
                        binding.start.text = start2
                    }
                    4 -> {
                        end2 = "$year.$month.$day"
                        binding.end.text = end2
                    }
                }
            },
            now[Calendar.YEAR],
            now[Calendar.MONTH],  // Initial month selection
            now[Calendar.DAY_OF_MONTH] // Inital day selection
        )
        dpd.version = DatePickerDialog.Version.VERSION_2
        // Caps selection at today, so no range can end in the future.
        dpd.maxDate = now
        dpd.setTitle("选择一个日期")
        dpd.setOkText("确定")
        dpd.setCancelText("取消")
        dpd.show(supportFragmentManager, "Datepickerdialog")
    }

    private fun isExist(path: String): Boolean {
        // Guards the state before filePath is assigned.
        if (path.isEmpty()) return false
        val f = File(path)
        return f.exists()
    }

    private fun delete(path: String) {
        val f = File(path)
        if (f.exists()) {
            // The result of delete is ignored; a file that survives is still reported by isExist.
            f.delete()
        }
    }

    // 分享Excel文件
    fun shareFile(context: Context, fileName: String?) {
        // Returns early with a toast if the file has vanished since the caller's check.
        val fileToShare = File(fileName)
        if (fileToShare.exists()) {
            val share = Intent(Intent.ACTION_SEND)
            // From API 24 a content URI with a read grant is required; older versions accept a
            // plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                val contentUri = FileProvider.getUriForFile(
                    context,
                    fileProviderAuthority, fileToShare
                )
                share.putExtra(Intent.EXTRA_STREAM, contentUri)
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(fileToShare))
            }
            share.type = "application/vnd.ms-excel";
            // Assigning flags replaces the read grant added above, which is why the next line adds
            // it again.
            share.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The chooser lets the user pick any app that accepts the stream.
            context.startActivity(Intent.createChooser(share, "导出Excel至"))
        } else {
            Toast.makeText(context, "分享文件不存在", Toast.LENGTH_SHORT).show()
        }
    }
}
