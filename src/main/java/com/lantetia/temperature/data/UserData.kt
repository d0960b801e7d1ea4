/*
 * Serializable user record holding a name and two string keys.
 */
package com.lantetia.temperature.data

import java.io.Serializable

data class UserData(var name:String = "",var temperature_key:String = "",var category_key:String = ""):Serializable
