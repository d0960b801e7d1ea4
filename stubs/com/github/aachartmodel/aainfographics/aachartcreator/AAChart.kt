/*
 * Stand-in for AAChartCore-Kotlin, a chart renderer that no registry here serves. The model
 * builders keep what they are given, so what the app computed can be read back; AAChartView keeps
 * the model and its callback and draws a plain placeholder with the chart's title.
 */
package com.github.aachartmodel.aainfographics.aachartcreator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle

enum class AAChartType { Spline }

enum class AAChartSymbolType { Circle }

class AASeriesElement {
    var name: String? = null
    var data: Array<*>? = null
    fun name(prop: String) = apply { name = prop }
    fun data(prop: Array<*>) = apply { data = prop }
}

class AAChartModel {
    var chartType: AAChartType? = null
    var title: String? = null
    var yAxisTitle: String? = null
    var axesTextColor: String? = null
    var titleStyle: AAStyle? = null
    var categories: Array<String>? = null
    var xAxisVisible: Boolean? = null
    var xAxisReversed: Boolean? = null
    var series: Array<AASeriesElement>? = null
    var colorsTheme: Array<*>? = null
    var scrollablePlotArea: AAScrollablePlotArea? = null
    var markerSymbol: AAChartSymbolType? = null
    var touchEventEnabled: Boolean? = null
    fun chartType(prop: AAChartType) = apply { chartType = prop }
    fun title(prop: String) = apply { title = prop }
    fun yAxisTitle(prop: String) = apply { yAxisTitle = prop }
    fun axesTextColor(prop: String) = apply { axesTextColor = prop }
    fun titleStyle(prop: AAStyle) = apply { titleStyle = prop }
    fun categories(prop: Array<String>) = apply { categories = prop }
    fun xAxisVisible(prop: Boolean) = apply { xAxisVisible = prop }
    fun xAxisReversed(prop: Boolean) = apply { xAxisReversed = prop }
    fun series(prop: Array<AASeriesElement>) = apply { series = prop }
    fun colorsTheme(prop: Array<*>) = apply { colorsTheme = prop }
    fun scrollablePlotArea(prop: AAScrollablePlotArea) = apply { scrollablePlotArea = prop }
    fun markerSymbol(prop: AAChartSymbolType) = apply { markerSymbol = prop }
    fun touchEventEnabled(prop: Boolean) = apply { touchEventEnabled = prop }
}

class AAMoveOverEventMessageModel {
    var category: String? = null
}

/**
 * Here the view is a plain View that only paints a placeholder; the library's AAChartView is a
 * WebView that renders the chart.
 */
class AAChartView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    interface AAChartViewCallBack {
        fun chartViewDidFinishLoad(aaChartView: AAChartView)
        fun chartViewMoveOverEventMessage(aaChartView: AAChartView, messageModel: AAMoveOverEventMessageModel)
    }

    var chartModel: AAChartModel? = null
    var chartCallBack: AAChartViewCallBack? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { textSize = 36f }

    fun aa_drawChartWithChartModel(model: AAChartModel) {
        chartModel = model
        invalidate()
        // This stub calls the callback at once, inside the draw call. The library calls it only
        // after the chart's web page has finished loading.
        chartCallBack?.chartViewDidFinishLoad(this)
    }

    fun setCallBack(callBack: AAChartViewCallBack) {
        chartCallBack = callBack
    }

    /**
     * Paints only a grey background and the title, with no axes, points or touch handling.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.parseColor("#F2F4F7"))
        paint.color = Color.BLACK
        canvas.drawText(chartModel?.title ?: "", 24f, 60f, paint)
    }
}
