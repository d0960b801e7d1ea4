/*
 * Shows the weight screen: a header comparing the stored current and target weights, and a list of
 * weight records grouped by date. Each onStart rebuilds the click handlers and the adapter,
 * redraws the header, then reloads the records. refreshData reads the records through
 * WeightDataManager, sorts them, writes the newest weight back to MMKV as "initialWeight", and
 * fills adapterData, the list the outer adapter was built on. Deleting a row saves the trimmed
 * list and runs refreshData again, so the header and list stay in step with what is stored.
 */
package com.lantetia.temperature.ui.fragment

import android.annotation.SuppressLint
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseFragment
import com.lantetia.temperature.data.CategoryWeightData
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.databinding.FragmentWeightBinding
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.ext.startActivity
import com.lantetia.temperature.manager.WeightDataManager
import com.lantetia.temperature.ui.activity.ExcelActivity
import com.lantetia.temperature.ui.activity.UserManagerActivity
import com.lantetia.temperature.v2.AddWeightActivity
import com.lantetia.temperature.v2.WeightCalendarActivity
import com.lantetia.temperature.widget.SwipeMenuLayout
import com.tencent.mmkv.MMKV
import java.math.BigDecimal
import java.math.RoundingMode
import java.text.DecimalFormat

class WeightFragment : BaseFragment<FragmentWeightBinding>(FragmentWeightBinding::inflate) {
    /**
     * Backing list handed to the outer adapter; it is cleared and refilled in place rather than
     * replaced, so the adapter keeps pointing at it.
     */
    private val adapterData = mutableListOf<CategoryWeightData>()

    /**
     * Replaced on each refreshData; the delete handler reads this field when it fires, so it
     * removes from the most recently loaded records.
     */
    var listdata = mutableListOf<WeightData>()

    override fun initialization() {

    }

    /**
     * The order matters: initView creates the adapter before refreshData fills adapterData and
     * notifies it.
     */
    override fun onStart() {
        super.onStart()
        initView()
        setHeadData()
        refreshData()
    }

    @SuppressLint("SetTextI18n")
    fun setHeadData() {
        val initialWeight = MMKV.defaultMMKV().decodeFloat("initialWeight")//当前
        val targetWeight = MMKV.defaultMMKV().decodeFloat("targetWeight")//目标
        binding.tvHeight.text = decimal(targetWeight) + "kg"
        binding.targetHeight.text = decimal(targetWeight) + "kg"
        binding.currentHeight.text = decimal(initialWeight) + "kg"
        if (initialWeight == targetWeight) {
            binding.desc.text = "已减轻0kg"
        } else if (initialWeight > targetWeight) {
            // Float.toBigDecimal goes through the float's decimal string, so e.g. 72.3 and 70 give
            // exactly 2.3 rather than a binary-rounding tail.
            binding.desc.text = "待减少" + decimal2(initialWeight.toBigDecimal() - targetWeight.toBigDecimal()) + "kg"
        } else if (initialWeight < targetWeight) {
            binding.desc.text = "已减少" + decimal2(targetWeight.toBigDecimal() - initialWeight.toBigDecimal()) + "kg"
        }
    }

    /**
     * Keeps at most two decimals and truncates instead of rounding: 1.239 becomes "1.23", and 2.0
     * becomes "2".
     */
    fun decimal2(value: BigDecimal): String {
        val format = DecimalFormat("0.##")
        //未保留小数的舍弃规则，RoundingMode.FLOOR表示直接舍弃。
        format.roundingMode = RoundingMode.FLOOR
        return format.format(value)
    }

    private var adapter: BaseQuickAdapter<CategoryWeightData, BaseViewHolder>? = null

    // 初始化视图
    private fun initView() {
        // The default marks the local user; any other stored name is shown in the title.
        val selectStr = MMKV.defaultMMKV().decodeString("selectStr", "本机用户")
        if (selectStr != "本机用户") {
            binding.title.text = "体重($selectStr)"
        } else {
            binding.title.text = "体重"
        }
        // Both the title and the image open user management only when a "user_key" entry exists in
        // MMKV.
        binding.title.setOnClickListener {
            if (MMKV.defaultMMKV()
                    .containsKey("user_key")
            ) startActivity<UserManagerActivity>()
        }
        binding.image.setOnClickListener {
            if (MMKV.defaultMMKV()
                    .containsKey("user_key")
            ) startActivity<UserManagerActivity>()
        }
        if (MMKV.defaultMMKV().containsKey("user_key")) binding.image.visibility = View.VISIBLE

        binding.ivTable.setOnClickListener {
            startActivity<ExcelActivity>()
        }
        // 初始化悬浮按钮点击事件
        binding.floating.setOnClickListener {
            startActivity<AddWeightActivity>()
        }
        binding.ivCalendar.setOnClickListener {
            startActivity<WeightCalendarActivity>()
        }
        binding.llHeight.setOnClickListener {
            XPopup.Builder(context)
                .asInputConfirm("修改", "请重新设定您的目标体重,单位(kg)") { text ->
                    if (text.isNullOrEmpty()) {
                        Toast.makeText(context, "目标体重不能为空!", Toast.LENGTH_SHORT).show()
                        return@asInputConfirm
                    }
                    // Parsing only validates the input here; a failure shows a toast and leaves
                    // the stored target unchanged.
                    try {
                        text.toFloat()
                    } catch (e: Exception) {
                        Toast.makeText(context, "您的输入有误!", Toast.LENGTH_SHORT).show()
                        return@asInputConfirm
                    }
                    MMKV.defaultMMKV().encode("targetWeight", text.toFloat())
                    // Redraws the header right away with the new target; the record list does not
                    // depend on it.
                    setHeadData()
                    Toast.makeText(context, "修改成功!", Toast.LENGTH_SHORT).show()
                }.show()
        }
        binding.llTarget.setOnClickListener {
            // Tapping the target area opens the same edit popup.
            binding.llHeight.callOnClick()
        }
        // 设置适配器
        adapter = object :
            BaseQuickAdapter<CategoryWeightData, BaseViewHolder>(
                R.layout.item_content,
                adapterData
            ) {
            override fun convert(holder: BaseViewHolder, item: CategoryWeightData) {
                holder.setText(R.id.tv_date, item.date)
                val view = holder.getView<RecyclerView>(R.id.recyclerViewChild)
                // A fresh inner adapter is built on each bind, over a copy of that date's records.
                val adapter = object : BaseQuickAdapter<WeightData, BaseViewHolder>(
                    R.layout.item_weight_child,
                    item.list.toMutableList()
                ) {
                    override fun convert(holder: BaseViewHolder, item: WeightData) {
                        val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.swipeLayout)
                        val tvMenu = holder.getView<TextView>(R.id.tv_menu)
                        val tvEdit = holder.getView<TextView>(R.id.tv_edit)
                        tvEdit.setOnClickListener {
                            swipeLayout.smoothClose()
                            startActivity<AddWeightActivity>("edit" to true, "data" to item)
                        }
                        tvMenu.setOnClickListener {
                            swipeLayout.smoothClose()
                            XPopup.Builder(this@WeightFragment.context)
                                .asConfirm("删除", "您要删除该条记录吗?") {
                                    // Removes every record sharing this timeMillis, then persists
                                    // the whole remaining list before reloading.
                                    listdata.removeAll { it.timeMillis == item.timeMillis }
                                    WeightDataManager.setData(listdata)
                                    refreshData(true)
                                }
                                .show()
                        }
                        holder.getView<LinearLayout>(R.id.content).setOnClickListener {
                            swipeLayout.smoothExpand()
                        }
                        holder.setText(R.id.time, item.timeStr)
                        holder.setText(R.id.tv_weight, decimal(item.weight) + "kg")

                        holder.setText(R.id.tv_status, item.status)
                    }
                }
                view.adapter = adapter
            }
        }
        // 设置RecyclerView的适配器
        binding.recyclerView.adapter = adapter
    }

    fun refreshData(fromDelete: Boolean = false) {
        //加载数据
        listdata = WeightDataManager.queryData()

        // 排序,日期大的放前面
        if (listdata.size > 1)
            // Newest date first, so listdata[0] is the latest record used below as the current
            // weight.
            listdata.sortByDescending { it.date }

        // Only after a deletion empties the records is the current weight reset to the target, so
        // the header reads zero remaining; a list that was already empty leaves the stored current
        // weight as it is.
        if (fromDelete && listdata.isEmpty()) {
            val targetWeight = MMKV.defaultMMKV().decodeFloat("targetWeight")
            // 记录清空后当前体重重置为目标体重
            MMKV.defaultMMKV().encode("initialWeight", targetWeight)
            setHeadData()

            binding.tvNoData.visibility = View.VISIBLE
            adapterData.clear()
            adapter?.notifyDataSetChanged()
            return
        }
        if (listdata.isEmpty()) {
            adapter?.setList(mutableListOf())
            binding.tvNoData.visibility = View.VISIBLE
            return
        }
        binding.tvNoData.visibility = View.GONE
        //取最新一天/第一天
        MMKV.defaultMMKV().encode("initialWeight", listdata[0].weight)
        setHeadData()

        // 按日期分组
        val categories = listdata.map { it.date }.toSet().toList()

        val categoryList = mutableListOf<CategoryWeightData>()
        categories.forEach { category ->
            // 筛选出属于同一日期的数据
            val categoryData =  mutableListOf<WeightData>()
                // Records keep their sorted order within each date group.
                listdata.forEach { if(it.date == category) categoryData.add(it) }
            categoryList.add(CategoryWeightData(category, categoryData))
        }
        // Only the seven newest dates are shown: with ten distinct dates, groups 0 to 6 are kept.
        val data = if (categoryList.size > 7) categoryList.subList(0, 7) else categoryList
        adapterData.clear()
        // addAll copies the subList view into adapterData, so later changes to categoryList do not
        // reach the adapter.
        adapterData.addAll(data)
        adapter?.notifyDataSetChanged()
    }
}
