/*
 * Keeps the user list as Gson JSON in the default MMKV store and picks the current user by the
 * name stored under "selectStr".
 */
package com.lantetia.temperature.manager

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.lantetia.temperature.data.UserData
import com.tencent.mmkv.MMKV

object UserManager {
    private const val user_key="user_key"
    private val mmkv = MMKV.defaultMMKV()!!
    private val gson = Gson()
    /**
     * Used until a stored list exists, because queryData keeps this list when the key is missing.
     */
    private var listdata= mutableListOf<UserData>(UserData("本机用户","temperature_key","category_key"))
    fun setData(data:MutableList<UserData>):Boolean{
        listdata=data
       return mmkv.encode(user_key,gson.toJson(data))
    }
    fun queryData():MutableList<UserData>{
        if(mmkv.containsKey(user_key)) {
            val content = mmkv.decodeString(user_key)
            listdata = gson.fromJson(content, object :TypeToken<List<UserData>>(){}.type)
        }
        return listdata
    }
    fun queryCurrentData():UserData{
        queryData()
        val selectStr= MMKV.defaultMMKV().decodeString("selectStr", listdata[0].name)
        var index=listdata.indexOfFirst { it.name==selectStr }
        // With no name match, the first user is used: with users A and B and "C" selected, A is
        // returned.
        index=if (index==-1)  0 else  index
       return listdata[index]
    }
}
