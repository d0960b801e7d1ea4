/*
 * Shows the user's weight or temperature history as a scrollable spline chart with a record list
 * below it, switching between the two with the t1 and t2 tabs. Each refresh method reloads its
 * records from its manager and can page back in blocks of 30 records. It then groups the records
 * by date, keeping at most 30 dates, and reduces each date to one point before drawing the chart.
 * Touching a chart point replaces the list with that date's records. selectIndex decides which
 * data set the previous and today buttons act on, while weightIndex and temperatureIndex count how
 * many pages back each view is.
 */
package com.lantetia.temperature.ui.fragment

import android.graphics.Color
import android.view.View
import android.widget.Toast
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartModel
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartSymbolType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartType
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView
import com.github.aachartmodel.aainfographics.aachartcreator.AAChartView.AAChartViewCallBack
import com.github.aachartmodel.aainfographics.aachartcreator.AAMoveOverEventMessageModel
import com.github.aachartmodel.aainfographics.aachartcreator.AASeriesElement
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAScrollablePlotArea
import com.github.aachartmodel.aainfographics.aaoptionsmodel.AAStyle
import com.lantetia.temperature.R
import com.lantetia.temperature.basic.BaseFragment
import com.lantetia.temperature.data.TemperatureData
import com.lantetia.temperature.data.WeightData
import com.lantetia.temperature.databinding.FragmentStatisticalBinding
import com.lantetia.temperature.ext.decimal
import com.lantetia.temperature.manager.TemperatureDataManager
import com.lantetia.temperature.manager.WeightDataManager
import com.lantetia.temperature.widget.SwipeMenuLayout
import com.tencent.mmkv.MMKV
import java.math.RoundingMode

class StatisticalFragment :
    BaseFragment<FragmentStatisticalBinding>(FragmentStatisticalBinding::inflate) {
    /**
     * Stays false while onResume refreshes, so the empty-data toast in the refresh methods is
     * suppressed during that automatic reload and appears only for refreshes the user triggers.
     */
    private var isShow: Boolean = false
    /**
     * Number of 30-record pages the temperature view has been stepped back; 0 means the latest
     * records are shown.
     */
    private var temperatureIndex: Int = 0
    private var weightIndex: Int = 0
    private var allWeightDatas: MutableList<WeightData> = mutableListOf()
    var allTemperatureDatas: MutableList<TemperatureData> = mutableListOf()
    /**
     * 1 selects weight and 2 selects temperature; the initial value is replaced in initView by the
     * stored "index" preference.
     */
    private var selectIndex = 1

    override fun initialization() {}

    override fun initLazyLoad() {
        initView()
    }

    /**
     * Each data set is reloaded only when it is on its latest page, so a view the user paged back
     * through keeps its page across pauses.
     */
    override fun onResume() {
        super.onResume()
        isShow = false
        if (weightIndex == 0) refreshWeight()
        if (temperatureIndex == 0) refreshTemperature()
        // Both refreshes set their own no-data label visible when empty, regardless of the active
        // tab, so the label belonging to the hidden tab is hidden again here.
        if (selectIndex == 1) binding.tvNoData2.visibility = View.GONE
        if (selectIndex == 2) binding.tvNoData1.visibility = View.GONE
        isShow = true
    }

    /**
     * Wires the tab and paging buttons; the tab listeners store selectIndex before setClick so
     * later button presses act on the newly shown data set.
     */
    private fun initView() {
        //体重
        binding.t1.setOnClickListener {
            selectIndex = 1
            setClick(1)
        }
        //体温
        binding.t2.setOnClickListener {
            selectIndex = 2
            setClick(2)
        }

        // The saved tab defaults to weight; only temperature needs a simulated click, because no
        // tab click is simulated for weight.
        selectIndex = MMKV.defaultMMKV().decodeInt("index", 1)
        if (selectIndex == 2) {
            binding.t2.callOnClick()
        }
    }

    /**
     * With isPre the records are sliced by offset, not by calendar day. For example, index 0 on 45
     * records gives subList(30, 45), index 0 on 100 records gives subList(30, 60), and 30 or fewer
     * records show a toast and leave the list empty. Without isPre the page counter is reset and
     * all records are kept.
     */
    private fun refreshWeight(isPre: Boolean = false, index: Int = 0) {
        allWeightDatas = WeightDataManager.queryData()
        allWeightDatas = if (isPre) {
            if (allWeightDatas.size > 30 * index + 30) {
                if (allWeightDatas.size < 30 * index + 60) {
                    allWeightDatas.subList(30 * index + 30, allWeightDatas.size)
                } else {
                    allWeightDatas.subList(30 * index + 30, 30 * index + 60)
                }
            } else {
                Toast.makeText(context, "前30天没有体重数据", Toast.LENGTH_SHORT).show()
                mutableListOf()
            }
        } else {
            weightIndex = 0
            allWeightDatas
        }

        if (allWeightDatas.isEmpty()) {
            if (!isPre) {
                if (isShow) {
                    Toast.makeText(context, "近30天没有体重数据", Toast.LENGTH_SHORT).show()
                }
            }
            binding.tvNoData1.visibility = View.VISIBLE
        } else {
            binding.tvNoData1.visibility = View.GONE
        }

        // Duplicate dates are dropped while keeping the order in which each date first appears, so
        // each date becomes one chart point; only the first 30 dates are plotted.
        var allDate: List<String> = allWeightDatas.map { item -> item.date }.toSet().toList()
        if (allDate.size > 30) allDate = allDate.subList(0, 30)

        val data: MutableList<Float> = mutableListOf()
        allDate.forEach { date ->
            val dailyList = allWeightDatas.filter { item -> item.date == date }
            val weightList = dailyList.map { it.weight }
            // Each date's value is the average of all its records. The value keeps two decimals
            // by truncating. For example, 65.678 becomes 65.67.
            val averageWeight = weightList.average().toFloat()
            data.add(averageWeight.toBigDecimal().setScale(2, RoundingMode.DOWN).toFloat())
        }

        // Axis labels drop the first five characters of each date; the touch callback relies on
        // these labels being substrings of the full dates.
        val dateLabels = allDate.map {
            it.substring(5, it.length)
        }

        val aaChartModel = AAChartModel()
            .chartType(AAChartType.Spline)
            .title(if (isPre) "前30天体重走势" else "近30天体重走势")
            .yAxisTitle("单位 (kg)")
            .axesTextColor("#333333")
            .titleStyle(AAStyle().fontSize(14f).color("#000000"))
            .categories(dateLabels.toTypedArray())
            .xAxisVisible(true)
            .xAxisReversed(true)
            .series(
                arrayOf(
                    AASeriesElement()
                        .name("当日平均体重")
                        .data(data.toTypedArray())
                )
            )
            .colorsTheme(arrayOf("#EE4D4D"))

        // Each label reserves 50 units of plot width, so 30 dates need a minimum width of 1500 and
        // the chart scrolls instead of squeezing the points.
        aaChartModel.scrollablePlotArea(AAScrollablePlotArea().minWidth(dateLabels.size * 50))

        //设置图表的标记的外形，比如说圆形、正方形、菱形等等形状
        aaChartModel.markerSymbol(AAChartSymbolType.Circle)
        aaChartModel.touchEventEnabled(true)

        //默认是20条
        val adapterWeightList =
            if (allWeightDatas.size > 20) allWeightDatas.subList(0, 20) else allWeightDatas
        binding.recyclerViewWeight.adapter = getWeightAdapter(adapterWeightList)

        binding.chartWeight.aa_drawChartWithChartModel(aaChartModel)
        binding.chartWeight.setCallBack(object : AAChartViewCallBack {
            override fun chartViewDidFinishLoad(aaChartView: AAChartView) {

            }

            override fun chartViewMoveOverEventMessage(
                aaChartView: AAChartView,
                messageModel: AAMoveOverEventMessageModel
            ) {
                // The touched category is a shortened label, so the full date is found as the
                // first date containing it; null is kept if nothing matches, which yields an empty
                // filtered list.
                val touchedDate = allDate.firstOrNull {
                    it.contains(messageModel.category.toString())
                }

                // Reads WeightDataManager.getData() rather than the paged allWeightDatas, so the
                // list shows every record of the touched date.
                val filterData =
                    WeightDataManager.getData().filter { it.date == touchedDate }.toMutableList()
                // The adapter swap is posted to the RecyclerView so that it runs on the UI
                // thread's message queue after the chart callback returns.
                binding.recyclerViewWeight.post {
                    binding.recyclerViewWeight.adapter = getWeightAdapter(filterData)
                }
            }

        })


        // The current page index is passed before it is incremented, so the first press shows
        // records 30 to 59 and the second shows 60 to 89.
        binding.tvPre.setOnClickListener {
            if (selectIndex == 1) {
                refreshWeight(true, weightIndex)
                weightIndex++
            } else {
                refreshTemperature(true, temperatureIndex)
                temperatureIndex++
            }
        }

        // Resets only the active data set's page counter and reloads its latest records.
        binding.tvToday.setOnClickListener {
            if (selectIndex == 1) {
                weightIndex = 0
                refreshWeight()
            } else {
                temperatureIndex = 0
                refreshTemperature()
            }
        }
    }

    /**
     * Mirrors refreshWeight for temperatures, with the same 30-record paging and toasts. Each
     * date's point is the day's highest reading instead of its average.
     */
    private fun refreshTemperature(isPre: Boolean = false, index: Int = 0) {
        allTemperatureDatas = TemperatureDataManager.queryData()
        allTemperatureDatas = if (isPre) {
            if (allTemperatureDatas.size > 30 * index + 30) {
                if (allTemperatureDatas.size < 30 * index + 60) {
                    allTemperatureDatas.subList(30 * index + 30, allTemperatureDatas.size)
                } else {
                    allTemperatureDatas.subList(30 * index + 30, 30 * index + 60)
                }
            } else {
                Toast.makeText(context, "前30天没有体温数据", Toast.LENGTH_SHORT).show()
                mutableListOf()
            }
        } else {
            temperatureIndex = 0
            allTemperatureDatas
        }

        if (allTemperatureDatas.isEmpty()) {
            if (!isPre) {
                if (isShow) {
                    Toast.makeText(context, "近30天没有体温数据", Toast.LENGTH_SHORT).show()
                }
            }
            binding.tvNoData2.visibility = View.VISIBLE
        } else {
            binding.tvNoData2.visibility = View.GONE
        }

        var allDate: List<String> =
            allTemperatureDatas.map { item -> item.date }.toSet().toList()
        if (allDate.size > 30) allDate = allDate.subList(0, 30)

        val data: MutableList<Float> = mutableListOf()
        allDate.forEach { date ->
            val dailyList = allTemperatureDatas.filter { item -> item.date == date }
            // maxOrNull cannot return null here, because every date in allDate came from at least
            // one record in allTemperatureDatas.
            val highestTemperature = dailyList.map { it.temperature }.maxOrNull()!!
            // Truncated, not rounded, to two decimals, so 37.456 is plotted as 37.45.
            data.add(highestTemperature.toBigDecimal().setScale(2, RoundingMode.DOWN).toFloat())
        }

        val dateLabels = allDate.map {
            it.substring(5, it.length)
        }

        val aaChartModel = AAChartModel()
            .chartType(
                AAChartType.Spline

            )
            .title(if (isPre) "前30天体温走势" else "近30天体温走势")
            .yAxisTitle("单位 (℃)")
            .axesTextColor("#333333")
            .titleStyle(AAStyle().fontSize(14f).color("#000000"))
            .categories(dateLabels.toTypedArray())
            .xAxisVisible(true)
            .xAxisReversed(true)
            .series(
                arrayOf(
                    AASeriesElement()
                        .name("当日最高体温")
                        .data(data.toTypedArray())
                )
            )
            .colorsTheme(arrayOf("#6BC6F1"))

        // Same sizing rule as the weight chart: 50 units of width per date label.
        aaChartModel.scrollablePlotArea(AAScrollablePlotArea().minWidth(dateLabels.size * 50))

        //设置图表的标记的外形，比如说圆形、正方形、菱形等等形状
        aaChartModel.markerSymbol(AAChartSymbolType.Circle)
        aaChartModel.touchEventEnabled(true)

        //默认是20条
        val adapterTemperatureList =
            if (allTemperatureDatas.size > 20) allTemperatureDatas.subList(0, 20)
            else allTemperatureDatas
        binding.recyclerViewTemperature.adapter = getTemperatureAdapter(adapterTemperatureList)
        binding.chartTemperature.aa_drawChartWithChartModel(aaChartModel)
        binding.chartTemperature.setCallBack(object : AAChartViewCallBack {
            override fun chartViewDidFinishLoad(aaChartView: AAChartView) {

            }

            override fun chartViewMoveOverEventMessage(
                aaChartView: AAChartView,
                messageModel: AAMoveOverEventMessageModel
            ) {
                val touchedDate = allDate.firstOrNull {
                    it.contains(messageModel.category.toString())
                } // 获取点击的数据
                // Unlike the weight callback, this filters the currently loaded, possibly paged,
                // allTemperatureDatas rather than re-reading the manager.
                val filterData =
                    allTemperatureDatas.filter { it.date == touchedDate }.toMutableList() // 获取在recycler的数据
                binding.recyclerViewTemperature.post {
                    binding.recyclerViewTemperature.adapter = getTemperatureAdapter(filterData)
                }
            }
        })
    }


    /**
     * Builds a fresh list adapter for the given records; the list is used directly as the
     * adapter's data.
     */
    fun getWeightAdapter(weightData: MutableList<WeightData>): BaseQuickAdapter<WeightData, BaseViewHolder> {
        return object :
            BaseQuickAdapter<WeightData, BaseViewHolder>(
                R.layout.item_weight_child,
                weightData
            ) {
            override fun convert(holder: BaseViewHolder, item: WeightData) {

                // Swiping is disabled because these rows are display-only.
                holder.getView<SwipeMenuLayout>(R.id.swipeLayout).setSwipeEnable(false)

                // The date loses its first five characters, each dot becomes the month marker, the
                // day marker is appended, and the time follows after two spaces.
                val modifiedDate = item.date.substring(5, item.date.length)
                    .replace(".", "月") + "日" + "  " + item.timeStr

                holder.setText(R.id.time, modifiedDate)
                // The weight text comes from the decimal extension with a kg suffix.
                holder.setText(R.id.tv_weight, item.weight.decimal() + "kg")
                holder.setText(R.id.tv_status, item.status)
            }
        }
    }

    /**
     * Same row layout rules as getWeightAdapter, plus a status word and colour chosen from the
     * reading.
     */
    fun getTemperatureAdapter(temperatureData: MutableList<TemperatureData>): BaseQuickAdapter<TemperatureData, BaseViewHolder> {
        return object :
            BaseQuickAdapter<TemperatureData, BaseViewHolder>(
                R.layout.item_temperature_child,
                temperatureData
            ) {
            override fun convert(holder: BaseViewHolder, item: TemperatureData) {
                val swipeMenuLayout = holder.getView<SwipeMenuLayout>(R.id.swipeLayout)
                swipeMenuLayout.setSwipeEnable(false)

                val modifiedDate = item.date.substring(5, item.date.length)
                    .replace(".", "月") + "日" + "  " + item.timeStr

                holder.setText(R.id.time, modifiedDate)
                holder.setText(R.id.temperature, item.temperature.decimal() + "℃")
                holder.setText(R.id.tv_status, item.status)

                // Branches are tested in order, so the shared boundaries go to the upper band. For
                // example, 38.0 matches the first branch and 37.3 matches the second. A reading
                // below 36.1 falls to the else branch, and anything at or above 38 is already
                // caught by the first.
                when {

                    item.temperature >= 38 -> {
                        holder.setText(R.id.tv_temperature_desc, "高烧")
                        holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#DF3E3E"))
                        holder.setTextColor(R.id.temperature, Color.parseColor("#DF3E3E"))
                    }
                    item.temperature in 37.3f..38.0f -> {
                        holder.setText(R.id.tv_temperature_desc, "低烧")
                        holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#FF8000"))
                        holder.setTextColor(R.id.temperature, Color.parseColor("#FF8000"))
                    }
                    item.temperature in 36.1f..37.3f -> {
                        holder.setText(R.id.tv_temperature_desc, "正常")
                        holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#57B582"))
                        holder.setTextColor(R.id.temperature, Color.parseColor("#57B582"))
                    }
                    else -> {
                        holder.setText(R.id.tv_temperature_desc, "低温")
                        holder.setTextColor(R.id.tv_temperature_desc, Color.parseColor("#6BC6F1"))
                        holder.setTextColor(R.id.temperature, Color.parseColor("#6BC6F1"))
                    }
                }

            }
        }
    }

    /**
     * First resets both tabs, charts, lists and no-data labels, then shows only the chosen data
     * set. The no-data label is based on whatever that data set last loaded, so it reflects the
     * latest refresh.
     */
    private fun setClick(index: Int) {
        binding.chartWeight.visibility = View.GONE
        binding.chartTemperature.visibility = View.GONE
        binding.recyclerViewWeight.visibility = View.GONE
        binding.recyclerViewTemperature.visibility = View.GONE
        binding.tvNoData1.visibility = View.GONE
        binding.tvNoData2.visibility = View.GONE
        binding.t1.setTextColor(Color.BLACK)
        binding.t2.setTextColor(Color.BLACK)
        binding.t1.setBackgroundResource(R.drawable.a2)
        binding.t2.setBackgroundResource(R.drawable.b2)
        when (index) {
            1 -> {
                if (allWeightDatas.isEmpty()) {
                    binding.tvNoData1.visibility = View.VISIBLE
                }
                binding.t1.setTextColor(Color.WHITE)
                binding.t1.setBackgroundResource(R.drawable.a1)
                binding.chartWeight.visibility = View.VISIBLE
                binding.recyclerViewWeight.visibility = View.VISIBLE
            }
            2 -> {
                if (allTemperatureDatas.isEmpty()) {
                    binding.tvNoData2.visibility = View.VISIBLE
                }
                binding.t2.setTextColor(Color.WHITE)
                binding.t2.setBackgroundResource(R.drawable.b1)
                binding.chartTemperature.visibility = View.VISIBLE
                binding.recyclerViewTemperature.visibility = View.VISIBLE
            }

        }
    }
}
