/*
 * initExcel creates the file with one sheet that holds only the header row and lets any exception
 * propagate. writeObjListToExcel must run after it: it opens that file, copies it into a writable
 * workbook at the same path, and fills the rows below the header. A WeightData or TemperatureData
 * item becomes date, time, formatted value and status, and any other type leaves its row empty. A
 * failure is printed and reported as false.
 */
package com.lantetia.temperature.v2

import android.content.Context
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.ext.decimal
import java.io.File
import jxl.Workbook
import jxl.write.Label

/**
 * Writes the records into an .xls file: one sheet, a header row, then a row a record.
 */
object ExcelUtil {

    fun initExcel(path: String, sheetName: String, columnNames: Array<String>) {
        val workbook = Workbook.createWorkbook(File(path))
        val sheet = workbook.createSheet(sheetName, 0)
        columnNames.forEachIndexed { column, name -> sheet.addCell(Label(column, 0, name)) }
        workbook.write()
        workbook.close()
    }

    fun <T> writeObjListToExcel(list: List<T>, path: String, context: Context): Boolean = try {
        val file = File(path)
        val source = Workbook.getWorkbook(file)
        val workbook = Workbook.createWorkbook(file, source)
        val sheet = workbook.getSheet(0)
        list.forEachIndexed { index, item ->
            val row = when (item) {
                is WeightData -> listOf(item.date, item.timeStr, decimal(item.weight), item.status)
                is TemperatureData -> listOf(item.date, item.timeStr, decimal(item.temperature), item.status)
                else -> emptyList()
            }
            // index + 1 skips the header, so the first item lands in row 1 and the item at index 9
            // in row 10.
            row.forEachIndexed { column, text -> sheet.addCell(Label(column, index + 1, text)) }
        }
        workbook.write()
        workbook.close()
        source.close()
        true
    } catch (e: Exception) {
        e.printStackTrace()
        false
    }
}
