/*
 * Pairs a date string with the temperature records listed under it.
 */
package com.lantetia.temperature.data

data class CategoryTemperatureData(var date: String, var list: List<TemperatureData>)
