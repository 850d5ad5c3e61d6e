/*
 * Drives the detail screen of a smart water valve, with its live info block, its water action
 * control, a volume-unit picker and a last-7-days usage chart. onCreate builds the protocol from
 * the "uiId" extra and wires the two touch rows. It then follows the device's online status and,
 * for each status, refreshes history, the two views and the unit setting. volumeUnit is the shared
 * state: the device flow and the picker both write it, and the views and the chart read it. Every
 * launched job goes into coroutinesJobList, which onDestroy cancels.
 */
package com.galrenex.nspanelpro.ui.details.water_value

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.HistoryFunction
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.activity.CommonFragmentLoaderActivity
import com.galrenex.nspanelpro.ui.common.GlobalLoading
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.common.ChartConstants
import com.galrenex.nspanelpro.ui.details.common.ConfigItem
import com.galrenex.nspanelpro.ui.details.common.OnOptionSelectedListener
import com.galrenex.nspanelpro.ui.details.common.OptionPickerFragment
import com.galrenex.nspanelpro.ui.details.common.TabChartFragment
import com.galrenex.nspanelpro.ui.details.common.TabConfig
import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueActionControl
import com.galrenex.nspanelpro.ui.details.water_value.view.SmartWaterValueInfoBlock
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.utils.CommonUtil
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtMost
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class SmartWaterValueActivity : BaseDetailActivity() {
    private lateinit var protocol : BaseProtocol;
    /**
     * Shared with infoBlock and actionControl through their init calls, so the jobs they register
     * are cancelled together with this activity's jobs.
     */
    internal val coroutinesJobList: MutableList<Job> = mutableListOf()
    internal lateinit var infoBlock: SmartWaterValueInfoBlock;
    internal lateinit var actionControl : SmartWaterValueActionControl;
    internal lateinit var touchableUnit: CKTouchableItem;
    /**
     * Starts as litres until the device's unit flow or the picker sets it; the chart reads it only
     * when it is built.
     */
    internal var volumeUnit = VolumeUnit.L;
    private lateinit var touchableHistory : CKTouchableItem;
    /**
     * Holds the newest "last30Days" map from a successful request. A failed or malformed response
     * leaves the previous value, so the chart may show older data.
     */
    private var lastHistory: Map<String, Any?>? = null
    /**
     * Picks tab icon and title sizes by screen size; a null from inchHandler gives an empty map,
     * and the tabs then get null sizes.
     */
    private val versionStyles = VersionUtils.inchHandler(
        handle4Inch = {
            mapOf(
                Pair("chartTabIconSize", listOf(UICoverUtils.dpToPxExt(36), UICoverUtils.dpToPxExt(36))),
                Pair("chartTabTitleSize", UICoverUtils.spToPxExt(18f)),
            )
        },
        handle47Inch = {
            mapOf(
                Pair("chartTabIconSize", listOf(UICoverUtils.dpToPxExt(53), UICoverUtils.dpToPxExt(53))),
                Pair("chartTabTitleSize", UICoverUtils.spToPxExt(18f)),
            )
        }
    ) ?: emptyMap()
    companion object {
        const val TAG = "SmartWaterValueActivity"
        // At 4 hex digits a day, one day's duration is at most 0xFFFF = 65535 minutes.
        private const val DURATION_SLICE_SIZE = 4 // 每段长度
        // At 6 hex digits a day, one day's volume is at most 16777215 before unit conversion.
        private const val VOLUME_SLICE_SIZE = 6  // 每段6字符（3字节）
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        // The content view is set before super.onCreate, so the layout already exists when the
        // base class's onCreate runs.
        setContentView(R.layout.activity_smart_water_value);
        super.onCreate(savedInstanceState);
        // A missing extra falls back to uiId 0.
        val uiId = intent.getIntExtra("uiId", 0);
        protocol = UIIDCommonConfig.createProtocol(uiId);
        infoBlock = findViewById(R.id.infoBlockContainer);
        actionControl = findViewById(R.id.actionControl)
        touchableUnit = findViewById<CKTouchableItem>(R.id.touchableUnit);
        touchableHistory = findViewById<CKTouchableItem>(R.id.touchableHistory);

        // 设置点击事件
        touchableHistory.setOnClickListener {
            toHistoryScreen();
        }
        touchableUnit.setOnClickListener {
            toUnitSetScreen();
        }

        coroutinesJobList.add(
            lifecycleScope.launch {
                // collectLatest cancels the whole previous coroutineScope block, children
                // included, whenever the online status changes. All four refreshes then rerun with
                // the new isOnline.
                DeviceStatusManager.observeAllOnlineStatus(deviceId).collectLatest { isOnline -> coroutineScope {
                    // 更新最近历史记录
                    launch {
                        getHistory()
                    }
                    // 更新info block
                    launch {
                        infoBlock.init(coroutinesJobList, protocol, lifecycleScope, deviceId, isOnline, volumeUnit);
                    };
                    launch {
                        // 更新action control for water button
                        actionControl.initialize(coroutinesJobList, protocol, lifecycleScope, deviceId, isOnline, volumeUnit);
                    }
                    // 更新volumeUnit
                    launch {
                        // The cast is unchecked, so the protocol for this uiId must implement
                        // IrrigationFunction. If the flow is null, the device's unit is never
                        // applied.
                        val flow = (protocol as IrrigationFunction).getVolumeUnitFlow(isOnline, deviceId)
                        flow?.collectLatest { data ->
                            if (data is Int) {
                                // Only Int values count: 0 means litres and any other number means
                                // gallons.
                                volumeUnit = if (data == 0) VolumeUnit.L else VolumeUnit.GAL
                                actionControl.updateVolumeUnit(volumeUnit);
                                touchableUnit.setRightDesc(getString(if (volumeUnit == VolumeUnit.L) R.string.L else R.string.GAL));
                                // 更新info block的单位
                                infoBlock.updateVolumeUnit(volumeUnit);
                            }
                        }
                    }
                } }

            }
        )



    }
    /**
     * Option keys 0 and 1 use the same encoding as the device's volume unit, so the current unit
     * preselects the matching row.
     */
    private fun toUnitSetScreen() {
        val options = listOf(
            ConfigItem(0, getString(R.string.L)),
            ConfigItem(1, getString(R.string.GAL))
        )

        coroutinesJobList.add(
            lifecycleScope.launch {
                try {
                    val fragment = OptionPickerFragment.newInstance(
                        headerTitle = getString(R.string.CAPACITY_UNIT),
                        selectedKey = if(volumeUnit == VolumeUnit.L) 0 else 1,
                        configList = options,
                        listener = object : OnOptionSelectedListener {
                            override fun onOptionSelected(optionType: Int) {
                                Log.d("SmartWaterValueActivity", "onOptionSelected: $optionType");
                                // This updates the local state and the info block only. The device
                                // status cache gets the raw key, and the row label is refreshed
                                // last.
                                volumeUnit = if (optionType == 0) VolumeUnit.L else VolumeUnit.GAL;
                                val deviceStatusCur = DeviceStatusManager.getDeviceStatus(deviceId);
                                infoBlock.updateVolumeUnit(volumeUnit);

                                // The cached online flag is kept, and it becomes false when no
                                // status is cached yet.
                                DeviceStatusManager.updateDeviceStatus(
                                    deviceId = deviceId,
                                    isOnline = deviceStatusCur?.isOnline ?: false,
                                    status = mapOf("volumeUnit" to optionType)
                                )

                                touchableUnit.setRightDesc(getString(if (volumeUnit == VolumeUnit.L) R.string.L else R.string.GAL));
                            }
                        }
                    )
                    Log.d("SmartWaterValueActivity", "toUnitSetScreen: ${fragment.arguments}");
                    // Only the fragment's class name and its arguments go into the intent;
                    // CommonFragmentLoaderActivity receives these, not the fragment instance.
                    val intent = Intent(this@SmartWaterValueActivity, CommonFragmentLoaderActivity::class.java).apply {
                        putExtra("FRAGMENT_CLASS", fragment::class.java.name)
                        putExtra("ARGS", fragment.arguments)
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e("MatterTempHumChartActivity", "Error fetching history data", e)
                }
            }
        )
    }
    private suspend fun getHistory(): Unit {
        // Protocols without history support end the call silently and leave lastHistory as it is.
        val historyFunction = protocol as? HistoryFunction ?: return
        val body = historyFunction.readRecentHistory (
            deviceId,
            "last30Days"
        )
        Log.d("SmartWaterValueActivity", "getHistory: $body");
        val res = OperatorUtil.sendRequestToDevice(this@SmartWaterValueActivity, deviceId, body);
        Log.d("SmartWaterValueActivity", "getHistory: $res");
        // A response without an "error" key also returns here, because null != 0.
        if(res["error"] != 0) return;
        val config = res["config"] as? Map<String, Any?>;
        (config?.get("last30Days") as? Map<String, Any?>)?.let { lastHistory = it };

    }
    private fun toHistoryScreen() {
        // The loading indicator stays up while the history request is awaited. The chart is then
        // built from whatever lastHistory holds at that point.
        GlobalLoading.show(this@SmartWaterValueActivity)
        coroutinesJobList.add(
            lifecycleScope.launch {
                // 1.获取最近30天数据
                getHistory();
                GlobalLoading.dismiss()
                try {
                    val fragment = getChartFragment();
                    val intent = Intent(this@SmartWaterValueActivity, CommonFragmentLoaderActivity::class.java).apply {
                        putExtra("FRAGMENT_CLASS", fragment::class.java.name)
                        putExtra("ARGS", fragment.arguments)
                    }
                    startActivity(intent)
                } catch (e: Exception) {
                    Log.e("SmartWaterValueActivity", "Error fetching history data", e)
                }
            }
        )
    }
    private fun getChartFragment(): TabChartFragment {
        // Missing or non-string "duration"/"volume" values become "". These parse to seven zeros,
        // which are cleared, and both tabs then show the empty chart type.
        val (durationValues, volumeValues) = lastHistory?.let {
            val duration = it["duration"] as? String ?: ""
            val volume = it["volume"] as? String ?: ""
            parseHistoryData(duration, volume, volumeUnit == VolumeUnit.GAL)
        } ?: (emptyList<Float>() to emptyList())
        Log.d("SmartWaterValueActivity", "getChartFragment: durationValues $durationValues volumeValues $volumeValues");
        val title = getString(R.string.SMART_WATER_VALVE);

        return TabChartFragment.newInstance(
            title,
            createTabConfigs(durationValues, volumeValues, volumeUnit == VolumeUnit.GAL)
        )
    }
    /**
     * 解析十六进制历史数据为浮点数列表
     * @param durationStr 时长字符串（每4字符=2字节/天）
     * @param volumeStr 水量字符串（每6字符=3字节，共3字节/天）
     * @param isGallons 单位转换标志（true: 升→加仑）
     * @param dayCount 天数（默认7天）
     * @return Pair(duration单位分钟列表, volume列表（升或加仑）)
     */
    private fun parseHistoryData(
        durationStr: String,
        volumeStr: String,
        isGallons: Boolean,
        dayCount: Int = 7
    ): Pair<List<Float>, List<Float>> {
        // Both checks throw IllegalArgumentException. The second one ties dayCount to the number
        // of labels from generateLast7Days, which the chart also uses as x labels.
        require(dayCount > 0) { "Day count must be positive" }
        require(CommonUtil.generateLast7Days().size == dayCount) { "Label count mismatch" }

        // 计算需要截取的字符数
        val durationChars = dayCount * DURATION_SLICE_SIZE
        // With the default 7 days, this gives 28 duration characters and 42 volume characters.
        val volumeChars = dayCount * VOLUME_SLICE_SIZE

        // 安全截取字符串

        val safeDurationStr = durationStr.takeLast(durationChars)
        // takeLast keeps the end of each string. A 30-day duration string of 120 characters keeps
        // only its last 28, and a string shorter than the window is kept whole.
        val safeVolumeStr = volumeStr.takeLast(volumeChars)

        Log.d("SmartWaterValueActivity", "parseHistoryData: $safeDurationStr $safeVolumeStr");

        // Each list gets exactly dayCount entries before the all-zero check; days with no data
        // count as 0.
        val durations = mutableListOf<Float>()
        val volumes = mutableListOf<Float>()

        // 逐天解析数据

        repeat(dayCount) { dayIndex ->
            // 解析时长（每2字节）
            durations += parseHexSlice(
                str = safeDurationStr,
                index = dayIndex,
                sliceSize = DURATION_SLICE_SIZE
            )

            // 解析水量（每3字节）并单位转换
            val volume = parseHexSlice(
                str = safeVolumeStr,
                index = dayIndex,
                sliceSize = VOLUME_SLICE_SIZE
            ).let { liters ->
                if (isGallons) convertLToGallons(liters).toFloat() else liters
            }
            // For example, the volume slice "0003E8" gives 1000 litres, which is converted to
            // gallons only when the gallon flag is set.
            volumes += volume
        }

        // 处理全零数据
        if(durations.all { it == 0f }) {
            durations.clear();
        }
        if(volumes.all { it == 0f }) {
            volumes.clear();
        }

        return durations to volumes
    }

    /**
     * 通用十六进制片段解析
     * @param str 完整字符串
     * @param index 当前天索引
     * @param sliceSize 每段长度
     */
    private fun parseHexSlice(
        str: String,
        index: Int,
        sliceSize: Int
    ): Float {
        val startChar = index * sliceSize
        // A day index past the end of the string counts as 0, for example index 6 when the
        // duration string has only 20 characters.
        if(startChar >= str.length) return 0f

        // 截取完整段落（显式处理不足情况）
        val endChar = (startChar + sliceSize).coerceAtMost(str.length)
        val hexSlice = str.substring(startChar, endChar)

        // Non-hex text gives 0f instead of throwing. Six hex digits always fit in an Int, so
        // volumes do not overflow.
        return hexSlice.toIntOrNull(16)?.toFloat() ?: 0f
    }

    /**
     * The volume tab comes first and the duration tab second. A tab with an empty list gets
     * TYPE_EMPTY; otherwise it is a column chart over the same seven x labels.
     */
    private fun createTabConfigs(
        durationValues: List<Float>,
        volumeValues: List<Float>,
        isGallons: Boolean
    ) : List<TabConfig> {
        val xLabels = CommonUtil.generateLast7Days()
        // These casts are unchecked; a missing key gives null, and the fragment then uses its own
        // sizing.
        val iconSize = versionStyles["chartTabIconSize"] as? List<Int>
        val titleSize= versionStyles["chartTabTitleSize"] as? Float

        return listOf(
            TabConfig(
                title = getString(if (isGallons) R.string.VOLUME_G else R.string.VOLUME_L),
                iconRes = R.drawable.ic_detail_water_use_duration,
                chartType = if (volumeValues.isEmpty()) ChartConstants.TYPE_EMPTY else ChartConstants.TYPE_COLUMN,
                unit = if (isGallons) "G" else "L",
                yValues = volumeValues,
                xLabels = xLabels,
                titleSize = titleSize,
                iconSize = iconSize
            ),
            TabConfig(
                title = getString(R.string.DURATION),
                iconRes = R.drawable.ic_detail_water,
                chartType = if (durationValues.isEmpty()) ChartConstants.TYPE_EMPTY else ChartConstants.TYPE_COLUMN,
                unit = "min",
                yValues = durationValues,
                xLabels = xLabels,
                titleSize = titleSize,
                iconSize = iconSize

            )
        )
    }

    private fun clearCoroutinesJobList() {
        // Each job is cancelled before the list is cleared, so jobs the views added are stopped
        // too, not only dropped.
        coroutinesJobList.forEach { it.cancel() }
        coroutinesJobList.clear()
    }
    override fun onDestroy() {
        super.onDestroy();
        clearCoroutinesJobList();
    }

    fun Int.dpToPx(context: Context): Int {
        // Rounds to the nearest pixel; for example, 36 dp at density 1.5 gives 54 px.
        return (this * context.resources.displayMetrics.density).roundToInt()
    }

    fun Float.spToPx(context: Context): Float {
        // scaledDensity includes the user's font scale; for example, 18 sp at scaledDensity 2.0
        // gives 36f px, unrounded.
        return this * context.resources.displayMetrics.scaledDensity
    }
}
