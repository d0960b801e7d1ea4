package com.lantetia.temperature.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.data.TemperatureData
import com.tencent.mmkv.MMKV

object TemperatureDataManager {
    private val mmkv = MMKV.defaultMMKV()!!
    private val gson = Gson()
    private var listdata= mutableListOf<TemperatureData>()
    fun setData(data:MutableList<TemperatureData>):Boolean{
        listdata=data
       // Returns whether MMKV stored the list, encoded as a JSON string.
       return mmkv.encode(MyApplication.temperature_key,gson.toJson(listdata))
    }
    fun queryData():MutableList<TemperatureData>{
        // A new empty list means a missing key yields an empty list, not the previously held data,
        // and leaves the list a screen still holds untouched.
        listdata = mutableListOf()
        if(mmkv.containsKey(MyApplication.temperature_key)) {
            val content = mmkv.decodeString(MyApplication.temperature_key)
            listdata = gson.fromJson(content, object :TypeToken<List<TemperatureData>>(){}.type)
        }
        return listdata
    }
}
