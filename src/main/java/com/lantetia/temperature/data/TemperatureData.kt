/*
 * Serializable temperature record: timestamp, date and time text, value and status.
 */
package com.lantetia.temperature.data

import java.io.Serializable

data class TemperatureData(val timeMillis:Long = 0L,var date: String = "2021.06.28",var timeStr:String = "", var temperature: Float, var status: String):Serializable
