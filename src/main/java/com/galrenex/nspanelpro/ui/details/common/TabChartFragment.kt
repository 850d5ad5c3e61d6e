/*
 * Shows a detail page with a header, a row of tabs built from a list of TabConfig values, and a
 * chart area that switches between a line chart, a column chart and an empty placeholder as tabs
 * are chosen. All inputs come through newInstance as fragment arguments, which onCreate reads back
 * before any view exists. Once the view is inflated, onViewCreated looks up the views, sets up the
 * header and tabs, then draws tab 0. Each tab change removes whichever chart is in the container
 * and builds a fresh one. Chart and placeholder sizes come from a caller-supplied UIAdapterMap, or
 * from the built-in styleAdapter when none is given.
 */
package com.galrenex.nspanelpro.ui.details.common

import com.galrenex.nspanelpro.utils.UICoverUtils
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.galrenex.common.log.Logger
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.layout.ColumnChartUIConfig
import com.galrenex.nspanelpro.ui.layout.ColumnChartView
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.LineChartView
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.veltaFen.R
import com.google.gson.Gson

class TabChartFragment : Fragment() {

    private lateinit var chartTitle: TextView
    private lateinit var chartContainer: FrameLayout
    private lateinit var tabContainer: TabLayoutContainer
    private lateinit var emptyBlock: Empty
    /**
     * Only the most recent chart of each type is kept, so the next tab switch can remove it from
     * chartContainer.
     */
    private var myLineChartView: LineChartView? = null
    private var columnChartViewCache: ColumnChartView? = null

    private lateinit var tabConfigs: List<TabConfig>
    private lateinit var headerTitle: String
    private var hiddenHeader = false
    private var hiddenUnderline = false

    /**
     * Set in onCreate from the JSON in the arguments; when newInstance got no adapter, Gson writes
     * "null", reads it back as null, and styleAdapter is used instead.
     */
    private var customStyleAdapter: UIAdapterMap? = null

    /**
     * Three alternative maps, each with a "chartConfig" and an "emptyConfig" entry; which map
     * answers a lookup is decided by VersionUtils.getAdapterKey.
     */
    private val styleAdapter = UIAdapterMap(
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                290, 290,
                ColumnChartUIConfig(xLabelFontSize = UICoverUtils.dpToPxExt(24f), xLabelBottom = UICoverUtils.dpToPxExt(32f), xLabelHeight = UICoverUtils.dpToPxExt(42f))
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                300, 250,
                ColumnChartUIConfig(xLabelFontSize = UICoverUtils.dpToPxExt(24f), xLabelBottom = UICoverUtils.dpToPxExt(99f), xLabelHeight = UICoverUtils.dpToPxExt(42f))
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        ),
        mapOf(
            "chartConfig" to ChartFragment.UIConfigMapData(
                700, 400,
                ColumnChartUIConfig()
            ),
            "emptyConfig" to VersionViewStyle.LayoutSizeStyle(height = 258f)
        )
    )

    /**
     * Resolves the chart sizes and column styling, and is called again each time a value is read,
     * not cached.
     */
    private fun getChatSet(): ChartFragment.UIConfigMapData {
        val userData = customStyleAdapter ?: styleAdapter
        return when (val layout = VersionUtils.getAdapterKey<Any>(userData, "chartConfig")) {
            is ChartFragment.UIConfigMapData -> layout
            is Map<*, *> -> {
                val gson = Gson()
                val json = gson.toJson(layout)
                gson.fromJson(json, ChartFragment.UIConfigMapData::class.java)
            }

            else -> {
                Logger.e("TabChartFragment", "Invalid chartConfig type: $layout")
                ChartFragment.UIConfigMapData()
            }
        }
    }

    private fun getEmptySet(): VersionViewStyle.LayoutSizeStyle {
        val userData = customStyleAdapter ?: styleAdapter
        return when (val layout = VersionUtils.getAdapterKey<Any>(userData, "emptyConfig")) {
            is VersionViewStyle.LayoutSizeStyle -> layout
            is Map<*, *> -> {
                val gson = Gson()
                val json = gson.toJson(layout)
                gson.fromJson(json, VersionViewStyle.LayoutSizeStyle::class.java)
            }

            else -> {
                // An "emptyConfig" that is neither a LayoutSizeStyle nor a map stops showEmptyView
                // with this exception.
                throw IllegalStateException("Invalid chartConfig type: $layout")
            }
        }
    }

    companion object {
        private const val ARG_HEADER_TITLE = "headerTitle"
        private const val HIDDEN_HEADER = "hiddenHeader"
        private const val HIDDEN_UNDERLINE = "hiddenUnderline"
        private const val ARG_TAB_CONFIGS = "tabConfigs"
        private const val STYLE_ADAPTER = "styleAdapter"

        /**
         * Create a new instance of TabChartFragment
         * @param headerTitle The title to display in the header
         * @param tabConfigs List of TabConfig objects containing all tab information
         */
        @JvmStatic
        fun newInstance(
            headerTitle: String,
            tabConfigs: List<TabConfig>,
            hiddenHeader: Boolean = false,
            hiddenUnderline: Boolean = false,
            styleAdapter: UIAdapterMap? = null
        ): TabChartFragment {
            val fragment = TabChartFragment()
            val args = Bundle()
            args.putString(ARG_HEADER_TITLE, headerTitle)
            args.putBoolean(HIDDEN_HEADER, hiddenHeader)
            args.putBoolean(HIDDEN_UNDERLINE, hiddenUnderline)
            // TabConfig must be Parcelable to go into the Bundle, and a new ArrayList is made
            // because the Bundle call needs that type.
            args.putParcelableArrayList(ARG_TAB_CONFIGS, ArrayList(tabConfigs.toList()))
            args.putString(STYLE_ADAPTER, Gson().toJson(styleAdapter))
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Depends on newInstance having set the arguments; without them headerTitle and tabConfigs
        // stay uninitialized and the first read in onViewCreated throws.
        arguments?.let { args ->
            headerTitle = args.getString(ARG_HEADER_TITLE) ?: ""
            hiddenHeader = args.getBoolean(HIDDEN_HEADER)
            hiddenUnderline = args.getBoolean(HIDDEN_UNDERLINE)
            @Suppress("UNCHECKED_CAST")
            tabConfigs = args.getParcelableArrayList(ARG_TAB_CONFIGS) ?: emptyList()
            customStyleAdapter = Gson().fromJson(
                args.getString(STYLE_ADAPTER),
                UIAdapterMap::class.java
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_tab_chart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        initHeader(view)
        // The tab row must exist before tab 0 is drawn, and updateChartContent needs the views
        // bound by initViews.
        initTabLayout()
        // Show first tab's chart by default
        updateChartContent(0)
    }

    private fun initViews(view: View) {
        chartContainer = view.findViewById(R.id.chartContainer)
        chartTitle = view.findViewById(R.id.chartTitle)
        tabContainer = view.findViewById(R.id.tabContainer)
        emptyBlock = view.findViewById(R.id.emptyBlock)
    }

    private fun initHeader(view: View) {
        view.findViewById<View>(R.id.detailSecondPage).apply {
            // Only the header block is hidden; the back handler is still attached, though it
            // cannot be tapped while the block is gone.
            visibility = if (!hiddenHeader) View.VISIBLE else View.GONE
            findViewById<TextView>(R.id.pageTitle).apply { text = headerTitle }
            findViewById<ImageView>(R.id.pageBack).apply {
                visibility = View.VISIBLE
            }
            findViewById<View>(R.id.pageHeaderLeftWrapper).setOnClickListener(onBackClickListener)
            findViewById<View>(R.id.pageClose).apply {
                visibility = View.GONE
            }
        }
    }

    private fun initTabLayout() {
        for (i in tabConfigs.indices) {
            val tabConfig = tabConfigs[i]
            val tabItemView = TabItemView(requireContext())
            tabItemView.setTabText(tabConfig.title)
            tabConfig.iconRes?.let { tabItemView.setTabIcon(it) }
            tabItemView.setTabIconVisibility(tabConfig.iconRes != null)
            tabItemView.setTabTextSize(tabConfig.titleSize)
            tabConfig.iconSize?.let {
                // Sizes with fewer than two entries are ignored; return@let leaves just this
                // lambda, so the rest of the tab is still set up.
                val (width, height) = it.takeIf { it.size >= 2 } ?: return@let
                tabItemView.setTabIconSize(width, height)
            }
            tabConfig.paddingSize?.let {
                // Needs at least four entries, read in order as width, height, margin and top
                // margin; a shorter array leaves the default padding.
                val (width, height, margin, marginTop) = it.takeIf { it.size >= 4 } ?: return@let
                tabItemView.setTabContainerPadding(width, height, margin, marginTop)
            }
            tabItemView.hideUnderline = hiddenUnderline
            tabItemView.setTabIconEnd(UICoverUtils.dpToPxExt(3))
            tabContainer.addTab(tabItemView, i)
        }

        // The listener is registered after this call, so selecting tab 0 here cannot trigger it;
        // onViewCreated draws tab 0 itself.
        tabContainer.setSelectedTab(0)
        tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
            override fun onTabSelected(position: Int, tabItemView: TabItemView) {
                updateChartContent(position)
            }
        })
    }



    private fun updateChartContent(position: Int) {
        // A position outside the list changes nothing on screen.
        if (position < tabConfigs.size) {
            val tabConfig = tabConfigs[position]
            // Without a chartTitle, title and unit are joined with no space, e.g. "Power" and "kW"
            // give "PowerkW".
            val title = tabConfig.chartTitle ?: (tabConfig.title + tabConfig.unit)
            chartTitle.text = title
            // An empty yValues list shows the placeholder whatever the chart type, so TYPE_EMPTY
            // is only reached when values exist.
            if (tabConfig.yValues.isEmpty()) {
                showEmptyView(tabConfig)
                return;
            }
            showChartView()
            // For any other chart type the container is made visible but keeps whatever chart it
            // already had.
            when(tabConfig.chartType) {
                ChartConstants.TYPE_LINE -> {
                    setupLineChart(tabConfig)
                }
                ChartConstants.TYPE_COLUMN -> {
                    setupColumnChart(tabConfig)
                }
                ChartConstants.TYPE_EMPTY -> {
                    showEmptyView(tabConfig)
                }
            }
        }
    }

    private fun setupLineChart(tabConfig: TabConfig) {
        val context = requireContext()

        // The previous charts of both types are removed, so only the new line chart stays in the
        // container.
        myLineChartView?.let {
            chartContainer.removeView(it)
        }
        columnChartViewCache?.let {
            chartContainer.removeView(it)
        }

        // Create new LineChartView
        val newLineChartView = LineChartView(context, null).apply {
            setUnit(tabConfig.unit)
            setShowXLabels(tabConfig.xLabels)
            // A line tab must provide allXLabels, since a null list throws here; xLabels only
            // marks which labels are shown.
            setXLabels(tabConfig.allXLabels!!)
            // The line chart gets the raw list, nulls included, whereas the column chart filters
            // them out.
            setData(tabConfig.yValues)

            tabConfig.lineChartUIConfig?.let { setUIConfig(it) }
            // Set line color if available
            tabConfig.lineColor?.let { setLineColor(it) }
            minimumHeight = dpToPx(getChatSet().minChartHeight, context)
        }

        myLineChartView = newLineChartView

        // Add to container
        chartContainer.addView(
            newLineChartView, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(getChatSet().chartHeight, context)
            ).apply { topMargin = 20 }
        )

    }

    private fun setupColumnChart(tabConfig: TabConfig) {
        val context = requireContext()
        // The previous charts of both types are removed, so only the new column chart stays in the
        // container.
        columnChartViewCache?.let {
            chartContainer.removeView(it)
        }
        myLineChartView?.let {
            chartContainer.removeView(it)
        }
        val newColumnChart = ColumnChartView(context, null).apply {
            // Set width to MATCH_PARENT, height in dp converted to pixels
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(getChatSet().chartHeight, context)
            )
            minimumHeight = dpToPx(getChatSet().minChartHeight, context)
            // Set bars data from TabConfig
            setBars(tabConfig.yValues.filterNotNull())
            // Set X labels
            setXLabels(tabConfig.xLabels)

            // Tooltips show the value, a space and the unit, e.g. "12.5 kW".
            setFormatTooltip { value -> "$value ${tabConfig.unit}" }
            setUIConfig(getChatSet().columnChartUIConfig)
        }
        columnChartViewCache = newColumnChart

        // Add to container
        chartContainer.addView(
            newColumnChart, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, dpToPx(getChatSet().chartHeight, context)
            ).apply { topMargin = 20 }
        )

    }

    private fun showEmptyView(tabConfig: TabConfig) {
        // The container is hidden rather than cleared, so the old chart stays attached and
        // reappears under showChartView until the next chart replaces it.
        emptyBlock.visibility = View.VISIBLE
        chartContainer.visibility = View.GONE

        // Set empty text
        tabConfig.emptyText?.let {
            emptyBlock.setText(it)
        }

        // Set empty image
        tabConfig.emptyImageRes?.let {
            emptyBlock.setImageRes(it)
        }
        val w = getEmptySet().width
        val h = getEmptySet().height
        // Width and height are nullable floats truncated to Int; the built-in styles set only
        // height, so width is passed as null and height 258f becomes 258.
        emptyBlock.setImageSize(w?.toInt(), h?.toInt())

    }

    private fun showChartView() {
        emptyBlock.visibility = View.GONE
        chartContainer.visibility = View.VISIBLE
    }

    private val onBackClickListener = View.OnClickListener {
        // Pops this page when it was pushed onto the back stack, otherwise closes the whole
        // activity.
        if (requireActivity().supportFragmentManager.backStackEntryCount > 0) {
            requireActivity().supportFragmentManager.popBackStack()
        } else {
            requireActivity().finish()
        }
    }

    /**
     * Multiplies by screen density and truncates, e.g. 291 dp at density 1.5 is 436.5, which
     * becomes 436 px.
     */
    private fun dpToPx(dp: Int, context: Context): Int {
        val density = context.resources.displayMetrics.density
        return (dp * density).toInt()
    }
}
