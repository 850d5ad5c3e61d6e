/*
 * Shows one chart screen: newInstance packs type, title, unit and data into arguments, onCreate
 * reads them back into fields, and onViewCreated fills the header and then builds a line chart, a
 * column chart or the empty block inside the container. Chart height and column styling come from
 * a per-layout table looked up when each chart is built. The back control pops the activity's
 * fragment back stack or, when it is empty, finishes the activity.
 */
package com.galrenex.nspanelpro.ui.details.common

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.layout.ColumnChartUIConfig
import com.galrenex.nspanelpro.ui.layout.ColumnChartView
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R

class ChartFragment : Fragment() {


    companion object {
        private const val ARG_CHART_TYPE = "chartType"
        private const val ARG_HEADER_TITLE = "headerTitle"
        private const val ARG_UNIT = "unit"
        private const val ARG_Y_VALUES = "yValues"
        private const val ARG_X_LABELS = "xLabels"


        @JvmStatic
        fun newInstance(
            chartType: String,
            headerTitle: String,
            unit: String,
            yValues: List<Float>,
            xLabels: List<String>
        ): ChartFragment {
            return ChartFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_CHART_TYPE, chartType)
                    putString(ARG_HEADER_TITLE, headerTitle)
                    putString(ARG_UNIT, unit)
                    putFloatArray(ARG_Y_VALUES, yValues.toFloatArray())
                    putStringArrayList(ARG_X_LABELS, ArrayList(xLabels))
                }
            }
        }
    }


    /**
     * Heights are in dp and are converted by dpToPx when a chart is built; the defaults of 324
     * apply to any height an entry leaves out.
     */
    data class UIConfigMapData(
        val chartHeight: Int = 324,
        val minChartHeight: Int = 324,
        val columnChartUIConfig: ColumnChartUIConfig = ColumnChartUIConfig()
    )

    private lateinit var chartType: String
    private lateinit var headerTitle: String
    private lateinit var unit: String
    private lateinit var xLabels: List<String>
    private lateinit var yValues: List<Float>



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Each missing argument falls back: the type to column, the title to "BACK", and the unit
        // and both data lists to empty.
        arguments?.let {
            chartType = it.getString(ARG_CHART_TYPE) ?: ChartConstants.TYPE_COLUMN
            headerTitle = it.getString(ARG_HEADER_TITLE) ?: "BACK"
            unit = it.getString(ARG_UNIT) ?: ""
            yValues = it.getFloatArray(ARG_Y_VALUES)?.toList() ?: emptyList()
            xLabels = it.getStringArrayList(ARG_X_LABELS) ?: emptyList()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_chart, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initHeader(view)
        initChartView(view)
    }


    /**
     * One chartConfig entry per layout variant; the portrait entry sets only heights, so its
     * column styling is the default ColumnChartUIConfig, while the other entries' column pixel
     * sizes are already converted with dpToPxExt here.
     */
    private val StyleAdapter = UIAdapterMap(
        inch4 = mapOf(
            "chartConfig" to UIConfigMapData(
                chartHeight = 324,
                minChartHeight = 324,
                columnChartUIConfig = ColumnChartUIConfig(
                    xLabelFontSize = UICoverUtils.dpToPxExt(24f),
                    xLabelBottom = UICoverUtils.dpToPxExt(32f),
                    xLabelHeight = UICoverUtils.dpToPxExt(42f)
                )
            )
        ),
        landscape = mapOf(
            "chartConfig" to UIConfigMapData(
                chartHeight = 380,
                minChartHeight = 380,
                columnChartUIConfig = ColumnChartUIConfig(
                    xLabelFontSize = UICoverUtils.dpToPxExt(24f),
                    xLabelBottom = UICoverUtils.dpToPxExt(99f),
                    xLabelHeight = UICoverUtils.dpToPxExt(42f)
                )
            )
        ),
        portrait = mapOf(
            "chartConfig" to UIConfigMapData(
                chartHeight = 700,
                minChartHeight = 400
            )
        )
    )

    /**
     * Picks the chartConfig entry for the current layout through VersionUtils.getAdapterKey; the
     * cast throws if that entry is not a UIConfigMapData.
     */
    private fun getChatSet(): UIConfigMapData {
        return VersionUtils.getAdapterKey<Any>(StyleAdapter, "chartConfig") as UIConfigMapData
    }

    private fun initHeader(view: View) {
        // The !! calls throw if the inflated layout lacks the header or its back icon; the click
        // listener sits on the whole left wrapper, not just the icon.
        view.findViewById<View>(R.id.detailSecondPage)!!.let { header ->
            header.visibility = View.VISIBLE

            header.findViewById<TextView>(R.id.pageTitle).text = headerTitle

            header.findViewById<ImageView>(R.id.pageBack)!!.apply {
                visibility = View.VISIBLE
            }
            header.findViewById<View>(R.id.pageClose).apply {
                visibility = View.GONE
            }

            header.findViewById<View>(R.id.pageHeaderLeftWrapper).setOnClickListener(
                onBackClickListener
            )

        }
    }

    private fun initChartView(view: View) {
        val container = view.findViewById<ViewGroup>(R.id.container)

        // Line is checked first, then column; every other value, TYPE_EMPTY included, shows the
        // empty block.
        if (chartType == ChartConstants.TYPE_LINE) {
            setupLineChart(container)
            return
        }

        if (chartType == ChartConstants.TYPE_COLUMN) {
            setupColumnChart(container)
            return
        }

        setupEmptyView(container)
    }


    private fun setupLineChart(container: ViewGroup) {
        // The empty block is hidden before the chart is appended to the same container.
        container.findViewById<View>(R.id.emptyBlock).visibility = View.GONE
        val ctx = requireContext()
        val chart = LineChartView(ctx, null).apply {
            // 设置高度
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(getChatSet().chartHeight, ctx)
            )
            minimumHeight = dpToPx(getChatSet().minChartHeight, ctx)

            // 设置数据
            setUnit(unit)
            // The shown-labels list and the axis labels both receive the same xLabels.
            setShowXLabels(xLabels)
            setXLabels(xLabels)
            setData(yValues)
        }

        container.addView(chart)
        chart.setLineColor("#F5CD52")
    }

    /**
     * Built when the fragment object is constructed, so it exists before initHeader attaches it.
     */
    private val onBackClickListener = View.OnClickListener {
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }


    private fun setupColumnChart(container: ViewGroup) {
        container.findViewById<View>(R.id.emptyBlock).visibility = View.GONE

        val ctx = requireContext()
        val columnChart = ColumnChartView(ctx, null).apply {
            // 设置高度
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(getChatSet().chartHeight, ctx)
            )
            minimumHeight = dpToPx(getChatSet().minChartHeight, ctx)

            Log.d("ChartFragment", "setupColumnChart: $yValues ---- $xLabels")
            // 设置数据
            setBars(yValues)
            setXLabels(xLabels)
            // 设置tooltip
            setFormatTooltip { value ->
                "$value $unit"
            }

        }

        container.addView(columnChart)

        // 设置样式
        columnChart.setUIConfig(getChatSet().columnChartUIConfig)
    }

    private fun setupEmptyView(container: ViewGroup) {
        container.findViewById<View>(R.id.emptyBlock).visibility = View.VISIBLE
    }


    @SuppressLint("UseKtx")
    private fun dpToPx(dp: Int, context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
