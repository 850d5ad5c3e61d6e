/*
 * Shows one energy page inside a RecyclerView. The page has a column chart of daily power for the
 * selected group, a total, and a popup list for switching groups. The init block wires everything
 * once. It widens the list button's touch area, collects the view model's state, registers click
 * and touch handlers, follows the theme, loads chart dimensions for the configured orientation and
 * applies per-size styles. State flows from EnergyViewModel.state into updateUI, and a popup
 * selection goes back to the view model as SetActiveIndex after a PIN check. onPageShow
 * rate-limits refreshes, and cleanup cancels the jobs collected in uiStateJob.
 */
package com.galrenex.nspanelpro.ui.viewholder

import android.content.Context
import android.content.res.Configuration
import android.util.Log
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.layout.ColumnChartUIConfig
import com.galrenex.nspanelpro.ui.layout.ColumnChartView
import com.galrenex.nspanelpro.ui.layout.CommonBottomPopupWindow
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.PopupWindowConfig
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.ui.viewmodel.EnergyViewModel
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.veltaFen.R

import kotlin.math.abs

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

/**
 * Each holder creates its own EnergyViewModel, so every bound page has separate state. The holder
 * implements SplitScreenPageLifecycle so the pager can tell it when it is shown or hidden.
 */
class EnergyViewHolder(itemView: View, context: Context) : RecyclerView.ViewHolder(itemView),
    SplitScreenPageLifecycle {

    companion object {
        const val TAG = "EnergyViewHolder"
    }

    private val columnChart: ColumnChartView = itemView.findViewById(R.id.columnChart)
    private val listBlock: RelativeLayout = itemView.findViewById(R.id.listBlock)
    private val listIcon: ImageView = itemView.findViewById(R.id.listIcon)
    private val name: TextView = itemView.findViewById(R.id.name)
    private val total: TextView = itemView.findViewById(R.id.total)
    private val contentBlock: LinearLayout = itemView.findViewById(R.id.contentBlock)

    private val currentContext = context
    /**
     * Created per holder rather than obtained from a provider; its state flow is collected in
     * startCollectingUiState.
     */
    private val viewModel = EnergyViewModel(context)
    /**
     * Holds both the state-collection job and the theme job so cleanup can cancel them one by one;
     * the coroutineScope itself is not cancelled there.
     */
    private val uiStateJob = mutableListOf<Job>()
    private val coroutineScope = CoroutineScope(Dispatchers.Main)
    private val pageBlock: RelativeLayout = itemView.findViewById(R.id.pageBlock)
    private val emptyBlock: Empty = itemView.findViewById(R.id.emptyBlock)
    private val container: FrameLayout = itemView.findViewById(R.id.container)

    /**
     * Created once in initViewConfig and reused every time the popup opens; cleanup clears it.
     */
    private var popupWindow: CommonBottomPopupWindow.Builder? = null

    /**
     * Non-null only between ACTION_DOWN and ACTION_UP or ACTION_CANCEL on the chart.
     */
    private var velocityTracker: VelocityTracker? = null
    /**
     * Compared against velocity in px/s, because computeCurrentVelocity(1000) is used. For
     * example, a 3000 px/s swipe to the right flips to the previous page, while a 1500 px/s swipe
     * does nothing.
     */
    private val triggerThreshold = 2200 // 可根据 panel 尺寸调整滑动灵敏度

    /**
     * Stays false until the first onPageShow, which only sets it and makes no request.
     */
    private var pageInit = false
    /**
     * Starts at 0, so the first show after pageInit is set always passes the 30-second check.
     */
    private var lastUpdateTime = 0L


    /**
     * Styles are keyed by view role, and inchHandler picks the map for the device size; a null
     * result becomes an empty map, so every lookup yields null and nothing is applied.
     * showPopupMenu reads the width from the "popupWindow" entry, which both shown sizes define.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                "name" to listOf(
                    VersionViewStyle.TextStyle(28f),
                ),
                "popupWindow" to listOf(
                    VersionViewStyle.LayoutSizeStyle(246f),
                ),
                "columnChart" to listOf(
                    VersionViewStyle.LayoutSizeStyle(null, 324f),
                    VersionViewStyle.MarginStyle(null, 10),
                    VersionViewStyle.ColumnChartStyle(24f, 32f, 41f)
                )
            )
        },
        handle47Inch = {
            mapOf(
                "popupWindow" to listOf(
                    VersionViewStyle.LayoutSizeStyle(326f),
                ),
            )
        },
    ) ?: emptyMap()


    /**
     * applyVersionStyles runs last, so any columnChart styles it applies take effect after the
     * layout height set in initOrientation. initViewConfig runs before setupEventListeners, so the
     * popup builder exists before the first click can use it.
     */
    init {
        Logger.d(TAG, "页面初始化: ")
        initViewConfig()
        startCollectingUiState()
        setupEventListeners()
        startThemeCollection()
        initOrientation()
        applyVersionStyles()
    }


    /**
     * Records this page as the current panel on every show, even when no refresh follows. Example:
     * after a refresh at t=0, a show at t=10 s is skipped, while a show at t=45 s refreshes and
     * resets lastUpdateTime.
     */
    override fun onPageShow() {
        Log.d(TAG, "onPageShow")

        PannelsRepository.setCurrentPanel(absoluteAdapterPosition)
        if (!pageInit) {
            Log.d(TAG, "首次进入不请求: ")
            pageInit = true
            return
        }

        if (System.currentTimeMillis() - lastUpdateTime < 30000) {
            Logger.d(TAG, "30秒内不重复请求: ")
            return
        }

        lastUpdateTime = System.currentTimeMillis()
        viewModel.refreshData()
    }

    /**
     * Only logs; hiding the page neither stops collection nor clears data.
     */
    override fun onPageHide() {
        Log.d(TAG, "onPageHide")
    }


    /**
     * 应用版本样式
     */
    private fun applyVersionStyles() {
        // Only name and columnChart are styled here; the "popupWindow" entry is read later, when
        // the popup is shown.
        versionStyles["name"]?.let { ViewStyleApplier.applyStyles(name, it) }
        versionStyles["columnChart"]?.let { ViewStyleApplier.applyStyles(columnChart, it) }
    }

    private fun initViewConfig() {
        // 延申 listBlock 的点击区域
        listBlock.expandTouchArea(50, 50)

        // Keeps a builder rather than a built window; build() is called on each showPopupMenu.
        popupWindow = CommonBottomPopupWindow.builder(currentContext)
    }


    /**
     * Builds a context whose orientation comes from the system setting rather than the device
     * configuration. This lets the EnergyChart style resolve orientation-qualified dimensions that
     * match the panel's configured layout.
     */
    private fun initOrientation() {

        val isLandscapeScreen = SystemSettingManager.isLandscapeScreen()

        val originalConfig = currentContext.resources.configuration
        val newConfig = Configuration(originalConfig).apply {
            orientation =
                if (isLandscapeScreen) Configuration.ORIENTATION_LANDSCAPE else Configuration.ORIENTATION_PORTRAIT
        }
        val styleContext = currentContext.createConfigurationContext(newConfig)

        // BarWidth BarSpacing CornerRadius
        styleContext.obtainStyledAttributes(
            R.style.EnergyChart,
            R.styleable.ColumnChartView
        ).run {
            try {
                // Missing attributes read as 0, and nonZeroToFloat turns them into null.
                // ColumnChartUIConfig then receives null for any dimension the style does not
                // define.
                val widthPx = getDimensionPixelSize(R.styleable.ColumnChartView_CCBarWidth, 0)
                val spacingPx = getDimensionPixelSize(R.styleable.ColumnChartView_CCBarSpacing, 0)
                val radiusPx = getDimensionPixelSize(R.styleable.ColumnChartView_CCCornerRadius, 0)

                ColumnChartUIConfig(
                    widthPx.nonZeroToFloat(),
                    spacingPx.nonZeroToFloat(),
                    radiusPx.nonZeroToFloat()
                ).also {
                    Log.d(TAG, "ColumnChartUIConfig: ${it}px")
                    columnChart.setUIConfig(it)
                }
            } finally {
                // finally recycles the TypedArray even if a dimension lookup throws.
                recycle()
            }
        }

        styleContext.obtainStyledAttributes(
            R.style.EnergyChart,
            intArrayOf(android.R.attr.layout_height) // 指定要获取的属性ID数组
        ).run {
            // 获取layout_height属性的像素值（0表示无效值，可根据需求调整默认值）
            val layoutHeightPx = getDimensionPixelSize(0, 0)

            Log.d(TAG, "initOrientation layoutHeight: $layoutHeightPx")

            // Writes into the chart's existing layoutParams; requestLayout is needed for the new
            // height to be measured.
            columnChart.layoutParams.height = layoutHeightPx
            columnChart.requestLayout()
            recycle()
        }
    }


    // 通用扩展函数：如果是 0 返回 null，否则转 Float
    private fun Int.nonZeroToFloat(): Float? = if (this == 0) null else this.toFloat()


    /**
     * collectLatest drops work for an older theme when a newer one arrives. "classic" and
     * "classic1" get the opaque default screen colour, and every other theme gets a transparent
     * container.
     */
    private fun startThemeCollection() {
        Log.d(TAG, "开始收集主题状态")

        uiStateJob.add(
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    ThemeRepository.themeFlow
                        .collectLatest { theme ->
                            // 根据主题状态筛选不同的资源ID
                            val resId =
                                if (theme == "classic" || theme == "classic1") R.color.defaultScreenBgColor
                                else R.color.transparentColor

                            // 设置容器背景色
                            container.setBackgroundColor(
                                ContextCompat.getColor(
                                    currentContext,
                                    resId
                                )
                            )
                        }
                } catch (e: Exception) {
                    Log.e("BrowserViewHolder", "收集主题状态异常", e)
                }
            }
        )

    }

    private fun setupEventListeners() {
        // listIcon stays selected while the popup is open; the dismiss listener clears it.
        listBlock.setOnClickListener {
            listIcon.isSelected = true
            showPopupMenu(listIcon)
        }

        columnChart.setFormatTooltip { value ->
            "$value kWh"
        }

        // Tracks horizontal fling velocity to change pages. The listener always returns false, so
        // the chart still processes its own touches, such as tooltips.
        columnChart.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    velocityTracker?.clear()
                    // A fresh tracker is obtained for every gesture, so velocities never mix
                    // across gestures.
                    velocityTracker = VelocityTracker.obtain()
                    velocityTracker?.addMovement(event)
                }

                MotionEvent.ACTION_MOVE -> {
                    velocityTracker?.addMovement(event)
                }

                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    velocityTracker?.apply {
                        addMovement(event)
                        computeCurrentVelocity(1000) // px/sec

                        val velocityX = xVelocity
                        Logger.d(TAG, "velocityX ${velocityX} and ${triggerThreshold}")

                        // A positive velocityX means a rightward swipe, which goes to the previous
                        // page; a negative one goes to the next page.
                        if (abs(velocityX) > triggerThreshold) {
                            // 触发跳页
                            val activity = itemView.context as? MainActivity
                            activity?.let {
                                if (velocityX > 0) {
                                    Logger.d(TAG, "上一页 and ${triggerThreshold}")
                                    it.onPrevPage()
                                } else {
                                    Logger.d(TAG, "下一页 and ${triggerThreshold}")
                                    it.onNextPage()
                                }
                            }
                        }

                        // Recycled and nulled, so MOVE events that arrive without a new DOWN are
                        // not recorded.
                        recycle()
                        velocityTracker = null
                    }
                }

                else -> {
                    // Actions other than down, move, up and cancel are passed to the chart
                    // directly.
                    columnChart.onTouchEvent(event)
                }
            }
            false // 返回 false，不消费事件
        }
    }

    /**
     * Launched on the Main dispatcher, so updateUI always runs on the UI thread.
     */
    private fun startCollectingUiState() {
        Log.d(TAG, "开始收集UI状态")
        uiStateJob.add(
            viewModel.state
                .onEach { state ->
                    updateUI(state)
                }
                .launchIn(coroutineScope)
        )
    }

    /**
     * Picks one of three views. An empty group list shows the default page. A null or all-zero
     * dayPower shows the content-empty block. Otherwise the chart is drawn. With no current group
     * it returns after showPage, leaving the name and chart as they were.
     */
    private fun updateUI(state: EnergyViewModel.UIState) {
        Log.d(TAG, "更新UI - 状态: $state")

        try {

            Log.d(TAG, "能耗列表: ${state.energyList}")

            val energyList = state.energyList
            if (energyList.isEmpty()) {
                // 能耗列表为空时显示默认页面
                showDefaultPage()
                return
            }
            showPage()
            val currentGroup = state.currentGroup
            if (currentGroup == null) {
                Log.d(TAG, "当前分组不存在")
                return
            }

            name.text = currentGroup.name

            // takeIf treats an all-zero series as no data. For example, [0, 0, 0] goes to the
            // empty view, while [0, 1.5, 0] is drawn.
            val powerList =
                state.groupSummary?.dayPower?.takeIf { list -> list.any { it != 0f } }
                    ?: emptyList()
            if (powerList.isEmpty()) {
                showContentEmpty()

                Log.d(TAG, "powerList 为空 ${state.groupSummary?.dayPower}")
                return
            }
            Log.d(TAG, "开始渲染图表 $powerList")
            // 总功耗
            val totalPower = state.groupSummary?.totalPower ?: 0F
            total.text = "$totalPower kWh"

            columnChart.setBars(powerList)
            // 获取日期

            columnChart.setXLabels(
                CommonUtil.generateLast7DaysExcludeToday()
            )

        } catch (e: Exception) {
            Log.e(TAG, "更新UI时出错", e)
        }
    }

    // 显示内容空状态
    private fun showContentEmpty() {
        // Leaves pageBlock untouched, so the header with the group name and list button stays
        // visible.
        if (emptyBlock.visibility == View.GONE) emptyBlock.visibility = View.VISIBLE
        if (contentBlock.visibility == View.VISIBLE) contentBlock.visibility = View.GONE
    }

    private fun showPage() {
        if (pageBlock.visibility == View.GONE) pageBlock.visibility = View.VISIBLE
        if (emptyBlock.visibility == View.VISIBLE) emptyBlock.visibility = View.GONE
        if (contentBlock.visibility == View.GONE) contentBlock.visibility = View.VISIBLE
    }

    /**
     * Hides the whole pageBlock, header included, because there is no group to pick.
     */
    private fun showDefaultPage() {
        if (emptyBlock.visibility == View.GONE) emptyBlock.visibility = View.VISIBLE
        if (pageBlock.visibility == View.VISIBLE) pageBlock.visibility = View.GONE
    }


    private fun showPopupMenu(anchorView: View) {

        // If several LayoutSizeStyle entries exist, the last one supplies the width.
        val style =
            versionStyles["popupWindow"]?.filterIsInstance<VersionViewStyle.LayoutSizeStyle>()
                ?.lastOrNull()

        val config = PopupWindowConfig(
            widthDp = style!!.width!!.toInt()
        )

        val state = viewModel.state.value

        // Items follow energyList order, so a popup position equals a list index. When there is no
        // current group, -1 is compared instead.
        val items = state.energyList.map { item ->
            if (item.id == (state.currentGroup?.id ?: -1))
                PopupItem(
                    R.drawable.tc_ic_select,
                    item.name
                )
            else
                PopupItem(
                    R.drawable.tc_ic_un_select,
                    item.name
                )
        }

        popupWindow?.apply {
            setConfig(config)

            setItems(items)

            setOnItemClickListener { position, _ ->

                (currentContext as MainActivity).lifecycleScope.launch {
                    // PIN码验证
                    if (!PinCodeHelper.pinCodeUnlockedHandle(currentContext)) return@launch
                    // 设置activeIndex
                    viewModel.sendAction(EnergyViewModel.Action.SetActiveIndex(position))
                }
            }

            setOnDismissListener {
                // 隐藏 PopupWindow
                listIcon.isSelected = false
            }

            // The offset is -4 dp converted to pixels.
            build().show(
                anchorView,
                UICoverUtils.dpToPxExt(-4)
            )

        }
    }


    /**
     * 清理资源
     */
    fun cleanup() {
        // Cancels the state and theme collectors and clears the popup builder; after this, state
        // changes no longer reach the views.
        Log.d(TAG, "清理能耗面板页面资源")
        uiStateJob.forEach { it.cancel() }
        uiStateJob.clear()

        popupWindow?.clear()
    }

}
