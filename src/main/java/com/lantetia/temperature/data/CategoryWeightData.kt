/*
 * Pairs a date string with the weight records listed under it.
 */
package com.lantetia.temperature.data

data class CategoryWeightData(var date: String,var list:List<WeightData>)
