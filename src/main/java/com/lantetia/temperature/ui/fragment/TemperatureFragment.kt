/*
 * Shows a body-temperature log: a header with the latest reading and its fever band, and a list of
 * up to seven date groups, each holding a swipeable list of readings. On every onStart, initView
 * rebuilds the listeners and the grouped adapter, then refreshData loads all records from
 * TemperatureDataManager, sorts them newest date first, fills the header and regroups them. The
 * full record list in listdata is shared between refreshData and the delete action, which removes
 * entries, saves the list back through the manager and reruns refreshData. The user-switching
 * entry points depend on an MMKV "user_key" entry, and the selected user's name comes from MMKV
 * "selectStr".
 */
package com.lantetia.temperature.ui.fragment

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.lxj.xpopup.XPopup
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseFragment
import com.lantetia.temperature.data.CategoryTemperatureData
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.databinding.FragmentTemperatureBinding
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.ext.putExtras
import com.lantetia.temperature.manager.TemperatureDataManager
import com.lantetia.temperature.ui.activity.ExcelActivity
import com.lantetia.temperature.ui.activity.UserManagerActivity
import com.lantetia.temperature.v2.AddTemperatureActivity
import com.lantetia.temperature.v2.TemperatureCalendarActivity
import com.lantetia.temperature.widget.SwipeMenuLayout
import com.tencent.mmkv.MMKV

class TemperatureFragment : BaseFragment<FragmentTemperatureBinding>(FragmentTemperatureBinding::inflate) {
    /**
     * Backing list handed to the outer adapter; refreshData clears and refills it in place with at
     * most seven date groups, then notifies the adapter.
     */
    private var adapterData: MutableList<CategoryTemperatureData> = mutableListOf()
    /**
     * Null until initView runs and rebuilt on every onStart, so calls on it go through ?.
     */
    private var adapter: BaseQuickAdapter<CategoryTemperatureData, BaseViewHolder>? = null

    /**
     * All stored records, replaced on each refreshData and sorted newest date first; the delete
     * action edits this list directly before saving it.
     */
    var listdata: MutableList<TemperatureData> = mutableListOf()

    override fun initialization() {
    }

    /**
     * Both run on each start, so coming back from the add, edit or calendar screens reloads the
     * data; initView must run first because refreshData notifies the adapter it builds.
     */
    override fun onStart() {
        super.onStart()
        initView()
        refreshData()
    }

    /**
     * Header summary taken from listdata[0], which after the sort in refreshData is a record with
     * the latest date.
     */
    private fun setHeadData() {
        val padding = dp2px(20)
        if (listdata.isEmpty()) {
            binding.ivPoint.setImageResource(R.mipmap.icon_zz)
            binding.tvTemperature.visibility = View.GONE
            binding.desc.text = "您还没有录入体温数据"
            // The empty state gets even padding on all sides around the prompt saying no
            // temperature data has been entered yet.
            binding.desc.setPadding(padding, padding, padding, padding)
        } else {
            binding.desc.setPadding(0, dp2px(2), 0, padding)
            binding.tvTemperature.visibility = View.VISIBLE
            val td = listdata[0]
            binding.tvTemperature.text = "${decimal(td.temperature)}℃"

            // Bands are checked top down, so shared bounds go to the higher band: 38.0 is high
            // fever, 37.3 is low fever, 36.1 is normal, and 36.0 or lower falls to low
            // temperature.
            if (td.temperature >= 38.0) {
                binding.desc.text = "高烧"
                binding.ivPoint.setImageResource(R.mipmap.icon_zz_right)
            } else if (td.temperature in 37.3f..38.0f) {
                binding.desc.text = "低烧"
                binding.ivPoint.setImageResource(R.mipmap.icon_zz_right_0)
            } else if (td.temperature in 36.1f..37.3f) {
                binding.desc.text = "正常"
                binding.ivPoint.setImageResource(R.mipmap.icon_zz)
            } else {
                binding.desc.text = "低温"
                binding.ivPoint.setImageResource(R.mipmap.icon_zz_left)
            }
        }
    }

    /**
     * Converts dp to pixels with the screen density, adding 0.5 so the truncating toInt rounds to
     * nearest; 20 dp at density 2.0 gives 40.5, so 40, and at 2.75 gives 55.5, so 55.
     */
    private fun dp2px(dp: Int): Int {
        val scale = resources.displayMetrics.density
        return (dp * scale + 0.5f).toInt()
    }

    private fun initView() {
        // The default value marks the device's own user; any other value is a chosen user's name,
        // shown in brackets in the title.
        val selectStr = MMKV.defaultMMKV().decodeString("selectStr", "本机用户")
        if (selectStr != "本机用户") {
            binding.title.text = "体温($selectStr)"
        } else {
            binding.title.text = "体温"
        }
        binding.title.setOnClickListener {
            // The title and the image open user management only when an MMKV "user_key" entry
            // exists; otherwise taps do nothing.
            if (MMKV.defaultMMKV().containsKey("user_key")) {
                activity?.let { act ->
                    act.startActivity(Intent(act, UserManagerActivity::class.java))
                    act.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
                }
            }
        }
        binding.image.setOnClickListener {
            if (MMKV.defaultMMKV().containsKey("user_key")) {
                activity?.let { act ->
                    act.startActivity(Intent(act, UserManagerActivity::class.java))
                    act.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
                }
            }
        }
        // The image is made visible only here; without the key its visibility is left as the
        // layout sets it.
        if (MMKV.defaultMMKV().containsKey("user_key")) {
            binding.image.visibility = View.VISIBLE
        }

        binding.ivTable.setOnClickListener {
            // activity?.let skips navigation if the fragment is no longer attached.
            activity?.let { act ->
                act.startActivity(Intent(act, ExcelActivity::class.java).putExtras("rb" to "rb"))
                act.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }
        binding.floating.setOnClickListener {
            activity?.let { act ->
                act.startActivity(Intent(act, AddTemperatureActivity::class.java))
                act.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }
        binding.ivCalendar.setOnClickListener {
            activity?.let { act ->
                act.startActivity(Intent(act, TemperatureCalendarActivity::class.java))
                act.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
            }
        }

        // The outer adapter renders one row per date; each bind creates a fresh child adapter over
        // a copy of that date's records.
        adapter = object : BaseQuickAdapter<CategoryTemperatureData, BaseViewHolder>(R.layout.item_content, adapterData) {
            override fun convert(holder: BaseViewHolder, item: CategoryTemperatureData) {
                holder.setText(R.id.tv_date, item.date)
                val recyclerViewChild: RecyclerView = holder.getView(R.id.recyclerViewChild)
                val listdata = item.list.toMutableList()
                recyclerViewChild.adapter = object : BaseQuickAdapter<TemperatureData, BaseViewHolder>(R.layout.item_temperature_child, listdata) {
                    override fun convert(holder: BaseViewHolder, item: TemperatureData) {
                        val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.swipeLayout)
                        val tvMenu = holder.getView<TextView>(R.id.tv_menu)
                        val tvEdit = holder.getView<TextView>(R.id.tv_edit)
                        tvEdit.setOnClickListener {
                            swipeLayout.smoothClose()
                            activity?.let { act ->
                                act.startActivity(
                                    Intent(act, AddTemperatureActivity::class.java).putExtras("edit" to true, "data" to item)
                                )
                                act.overridePendingTransition(R.anim.abc_tooltip_enter, R.anim.abc_tooltip_exit)
                            }
                        }
                        tvMenu.setOnClickListener {
                            swipeLayout.smoothClose()
                            XPopup.Builder(this@TemperatureFragment.context).asConfirm("删除", "您要删除该条记录吗?") {
                                // Qualified with this@TemperatureFragment because the outer
                                // convert's local listdata shadows the field; every record sharing
                                // the tapped record's timeMillis is removed, then the whole list
                                // is saved and reloaded with fromDelete set.
                                this@TemperatureFragment.listdata.removeAll { it.timeMillis == item.timeMillis }
                                TemperatureDataManager.setData(this@TemperatureFragment.listdata)
                                refreshData(true)
                            }.show()
                        }
                        // Tapping the row body opens the swipe menu without swiping.
                        holder.getView<LinearLayout>(R.id.content).setOnClickListener {
                            swipeLayout.smoothExpand()
                        }
                        holder.setText(R.id.time, item.timeStr)
                        holder.setText(R.id.temperature, "${decimal(item.temperature)}℃")
                        holder.setText(R.id.tv_status, item.status)
                        // Same banding as the header, with one color per band applied to both the
                        // label and the reading.
                        if (item.temperature >= 38.0) {
                            holder.setText(R.id.tv_temperature_desc, "高烧")
                            holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#DF3E3E"))
                            holder.setTextColor(R.id.temperature, Color.parseColor("#DF3E3E"))
                        } else if (item.temperature in 37.3f..38.0f) {
                            holder.setText(R.id.tv_temperature_desc, "低烧")
                            holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#FF8000"))
                            holder.setTextColor(R.id.temperature, Color.parseColor("#FF8000"))
                        } else if (item.temperature in 36.1f..37.3f) {
                            holder.setText(R.id.tv_temperature_desc, "正常")
                            holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#57B582"))
                            holder.setTextColor(R.id.temperature, Color.parseColor("#57B582"))
                        } else {
                            holder.setText(R.id.tv_temperature_desc, "低温")
                            holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#6BC6F1"))
                            holder.setTextColor(R.id.temperature, Color.parseColor("#6BC6F1"))
                        }
                    }
                }
            }
        }
        binding.recyclerView.adapter = adapter
    }

    /**
     * Takes a fresh list from TemperatureDataManager on every call and makes it the new listdata.
     */
    fun refreshData(fromDelete: Boolean = false) {
        val list = TemperatureDataManager.queryData()
        listdata = list
        if (list.size > 1) {
            // sortByDescending sorts in place and listdata refers to the same list, so the header
            // and the grouping both see the sorted order; records with equal dates keep their
            // query order because the sort is stable.
            list.sortByDescending { it.date }
        }
        setHeadData()

        // After the last record is deleted, the existing adapter list is emptied in place rather
        // than replaced.
        if (fromDelete && listdata.isEmpty()) {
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
        //后去重复日期
        val dateList = list.map { it.date }.toSet().toList()
        val result = mutableListOf<CategoryTemperatureData>()
        for (date in dateList) {
            result.add(CategoryTemperatureData(date, list.filter { it.date == date }))
        }

        // Only the seven newest date groups are shown; subList is a view of result, and addAll
        // copies its entries into adapterData.
        val shown = if (result.size > 7) result.subList(0, 7) else result
        adapterData.clear()
        adapterData.addAll(shown)
        adapter?.notifyDataSetChanged()
    }
}
