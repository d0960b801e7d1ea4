/*
 * Shows the stored members in a recycler view and lets the user add, rename or switch the current
 * member through XPopup dialogs. UserManager.queryData supplies the list and UserManager.setData
 * saves it after every change. The current member's name is kept in MMKV under "selectStr", and
 * switching also copies that member's keys into MyApplication. New members rebuild the adapter
 * through setData, while renames change the item in place and redraw with notifyDataSetChanged.
 */
package com.lantetia.temperature.ui.activity

import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lantetia.temperature.R
import com.lantetia.temperature.app.MyApplication
import com.lantetia.temperature.basic.BaseActivity
import com.lantetia.temperature.data.UserData
import com.lantetia.temperature.databinding.ActivityUserManagerBinding
import com.lantetia.temperature.manager.UserManager
import com.tencent.mmkv.MMKV

class UserManagerActivity : BaseActivity<ActivityUserManagerBinding>(ActivityUserManagerBinding::inflate) {


    override fun initialization() {
        val queryData = UserManager.queryData()
        setData(queryData)

        binding.add.setOnClickListener {
            XPopup.Builder(this).asInputConfirm("请输入成员名称","输入完成按确定即可。"){
                // The blank check also catches empty text, so input of only spaces falls through
                // to the "enter something" toast.
                if (!it.isNullOrEmpty() && !it.isNullOrBlank()){


                        // The limit counts UTF-16 characters, so any name of 16 or more characters
                        // is refused before the duplicate check.
                        if (it.length > 15){
                            Toast.makeText(this, "名称长度最大不超过15个字", Toast.LENGTH_SHORT).show()
                            return@asInputConfirm
                        }

                        // The list is read again here so the duplicate check compares against
                        // every stored name, not the list shown when the screen opened.
                        val query = UserManager.queryData()
                        if (query.map { it.name }.contains(it)){
                            Toast.makeText(this,"当前名称已经存在，请换个名称再试", Toast.LENGTH_SHORT).show()
                            return@asInputConfirm
                        }
                        // Both key strings come from the current time in milliseconds, the second
                        // shifted by 2020; at time 1000 they would be "1000" and "3020".
                        query.add(UserData(it,System.currentTimeMillis().toString(),(System.currentTimeMillis()+2020).toString()))
                        // Saving comes before setData so the rebuilt list and the stored list hold
                        // the same entries.
                        UserManager.setData(query)
                        setData(query)
                        Toast.makeText(this, "已添加", Toast.LENGTH_SHORT).show()

                }else{
                    Toast.makeText(this, "请输入内容后再试", Toast.LENGTH_SHORT).show()
                }
            }.show()
        }

    }

    private fun setData(queryData: MutableList<UserData>) {
        // The default is the first member's name, so this expects queryData to hold at least one
        // entry. It is a var because the row listeners below reassign it, and every row of this
        // adapter shares it.
        var selectStr:String? = MMKV.defaultMMKV().decodeString("selectStr",queryData[0].name)

        binding.recyclerView.adapter = object : BaseQuickAdapter<UserData,BaseViewHolder>(R.layout.layout_user_item,queryData){
            override fun convert(holder: BaseViewHolder, item: UserData) {
                holder.setText(R.id.text_1,item.name)

                // With only one member that row is always marked current, even if its name differs
                // from the stored selection.
                if (itemCount == 1 || item.name == selectStr){
                    holder.setText(R.id.text_1,"${item.name}（当前成员）")
                    holder.itemView.setOnClickListener {
                        // The current member offers only renaming, behind a confirm dialog, since
                        // switching to it would change nothing.
                        XPopup.Builder(this@UserManagerActivity).asConfirm("修改名称","您要修改该成员名称吗?"){

                                    XPopup.Builder(this@UserManagerActivity).asInputConfirm("修改名称","修改完成完成按确定即可。"){

                                        if (!it.isNullOrEmpty() && !it.isNullOrBlank()){
                                            if (it.length > 15){
                                                Toast.makeText(this@UserManagerActivity, "名称长度最大不超过15个字", Toast.LENGTH_SHORT).show()
                                                return@asInputConfirm
                                            }

                                            // data is the adapter's list, which includes this
                                            // item, so entering the item's own name unchanged is
                                            // refused as a duplicate.
                                            if (data.map { it.name }.contains(it)){
                                                Toast.makeText(this@UserManagerActivity,"当前名称已经存在，请换个名称再试", Toast.LENGTH_SHORT).show()
                                                return@asInputConfirm
                                            }
                                            // The selection is updated before item.name changes,
                                            // while the old name can still be compared, so the
                                            // current marker stays on this row.
                                            if (selectStr == item.name){
                                                selectStr = it
                                                MMKV.defaultMMKV().encode("selectStr",selectStr)
                                            }
                                            item.name = it
                                            // The whole list is written back, not just the renamed
                                            // item.
                                            UserManager.setData(data)
                                            notifyDataSetChanged()
                                            Toast.makeText(this@UserManagerActivity, "已修改", Toast.LENGTH_SHORT).show()
                                        }else{
                                            Toast.makeText(this@UserManagerActivity, "请输入内容后再试", Toast.LENGTH_SHORT).show()
                                        }

                                    }.show()

                        }.show()

                    }

                }else{
                    holder.setText(R.id.text_1,item.name)
                    holder.itemView.setOnClickListener {

                        // Position 0 is rename and position 1 is switch, following the order of
                        // the array.
                        XPopup.Builder(this@UserManagerActivity).asCenterList("请选择操作", arrayOf("修改", "切换到")) { position, text ->

                            if (position == 0){
                                XPopup.Builder(this@UserManagerActivity).asInputConfirm("修改名称","修改完成完成按确定即可。"){

                                    if (!it.isNullOrEmpty() && !it.isNullOrBlank()){
                                        if (it.length > 15){
                                            Toast.makeText(this@UserManagerActivity, "名称长度最大不超过15个字", Toast.LENGTH_SHORT).show()
                                            return@asInputConfirm
                                        }

                                       if (data.map { it.name }.contains(it)){
                                           Toast.makeText(this@UserManagerActivity,"当前名称已经存在，请换个名称再试", Toast.LENGTH_SHORT).show()
                                           return@asInputConfirm
                                       }

                                        // No selection update is needed because this row is not
                                        // the current member.
                                        item.name = it
                                        UserManager.setData(data)
                                        notifyDataSetChanged()
                                        Toast.makeText(this@UserManagerActivity, "已修改", Toast.LENGTH_SHORT).show()
                                    }else{
                                        Toast.makeText(this@UserManagerActivity, "请输入内容后再试", Toast.LENGTH_SHORT).show()
                                    }

                                }.show()


                            }else{
                                // Switching saves the name and loads this member's keys into
                                // MyApplication; notifyDataSetChanged then moves the current
                                // marker to this row.
                                selectStr = item.name
                                MMKV.defaultMMKV().encode("selectStr",selectStr)
                                MyApplication.temperature_key = item.temperature_key
                                MyApplication.category_key = item.category_key
                                notifyDataSetChanged()
                                Toast.makeText(this@UserManagerActivity, "已切换到该成员", Toast.LENGTH_SHORT).show()
                            }


                        }.show()

                    }
                }



            }
        }
    }


}
