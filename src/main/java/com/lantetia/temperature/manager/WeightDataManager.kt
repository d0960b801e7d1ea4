/*
 * Stores the weight list as Gson JSON in the default MMKV store under category_key; setData writes
 * and caches, queryData always rereads, and getData serves the cache.
 */
package com.lantetia.temperature.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.data.WeightData
import com.tencent.mmkv.MMKV

object WeightDataManager {

    private val mmkv = MMKV.defaultMMKV()!!
    private val gson = Gson()
    private var listdata= mutableListOf<WeightData>()
    /**
     * The encode result is returned, so callers can see whether the write succeeded.
     */
    fun setData(data:MutableList<WeightData>):Boolean{
        listdata=data
       return mmkv.encode(MyApplication.category_key,gson.toJson(listdata))
    }
    fun queryData():MutableList<WeightData>{
        // A new empty list ensures a missing key returns an empty list rather than stale entries,
        // and leaves the list a screen still holds untouched.
        listdata = mutableListOf()
        if(mmkv.containsKey(MyApplication.category_key)) {
            val content = mmkv.decodeString(MyApplication.category_key)
            listdata = gson.fromJson(content, object :TypeToken<List<WeightData>>(){}.type)
        }
        return listdata
    }
    /**
     * Reads storage only while the cache is empty: after setData(list), getData returns that same
     * list without decoding, but a stored empty list is reread on every call.
     */
    fun getData():List<WeightData>{
        if(listdata.isEmpty()) {
            if (mmkv.containsKey(MyApplication.category_key)) {
                val content = mmkv.decodeString(MyApplication.category_key)
                listdata = gson.fromJson(content, object :TypeToken<List<WeightData>>(){}.type)
            }
        }
        return listdata
    }
}
