/*
 * Stand-in for AAChartCore-Kotlin's option models, which no registry here serves: they keep what
 * they are given (see aachartcreator/AAChart.kt).
 */
package com.github.aachartmodel.aainfographics.aaoptionsmodel

class AAScrollablePlotArea {
    var minWidth: Int? = null
    fun minWidth(prop: Int) = apply { minWidth = prop }
}

class AAStyle {
    var fontSize: Float? = null
    var color: String? = null
    fun fontSize(prop: Float) = apply { fontSize = prop }
    fun color(prop: String) = apply { color = prop }
}
