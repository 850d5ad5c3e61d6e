package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.CommonActiveDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogHandler
import com.galrenex.common.protocol.functions.parseElectricityData6Char
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.SendRequestToDeviceApiResponse
import com.galrenex.common.utils.generateLast7Days
import com.google.gson.Gson
import java.util.Calendar
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UIID 262 协议实现。
 *
 * 本类负责处理 UIID 为 262 的设备的特定逻辑，包括设备激活、功率/电流/电压读取、电量图表数据获取以及电量数据解析。
 */
class UIID262Protocol : BaseProtocol(), MultiSwitchFunction, ElectricityFunction, PowerFunction, ActiveFunction {

    companion object {
        private const val TAG = "UIID262Protocol"
        private const val WS_CURRENT_KEY = "current"
        private const val WS_POWER_KEY = "power"
        private const val WS_VOLTAGE_KEY = "voltage"
    }

    /**
     * The delegate is built with 1, and every switch and toggle call below is routed through this
     * single instance.
     */
    private val multiSwitchDelegate = MultiSwitchDelegate(1)

    /** JSON 序列化/反序列化工具 */
     val gson = Gson()
    private val activeDelegate = CommonActiveDelegate()

    /**
     * 获取当前功率数据流。
     *
     * 解析 `power` 状态，并根据阈值换算。
     *
     * @param onlineStatus 设备在线状态。
     * @param thingID 设备 ID。
     * @return 功率数值流。
     */
    override fun getPowerFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<String> {
        return getStatusFlow(onlineStatus, thingID, WS_POWER_KEY, currentPowerThreshold)
    }

    /**
     * 获取当前电流数据流。
     *
     * @param onlineStatus 设备在线状态。
     * @param thingID 设备 ID。
     * @return 电流数值流。
     */
    override fun getCurrentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<String> {
        return getStatusFlow(onlineStatus, thingID, WS_CURRENT_KEY, getCurrentElectricityThreshold())
    }

    /**
     * 获取当前电压数据流。
     *
     * @param onlineStatus 设备在线状态。
     * @param thingID 设备 ID。
     * @return 电压数值流。
     */
    override fun getVoltageFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String
    ): Flow<String> {
        return getStatusFlow(onlineStatus, thingID, WS_VOLTAGE_KEY, getCurrentVoltageThreshold())
    }

    /**
     * 获取 WebSocket 指定字段并根据阈值转换为字符串的通用方法。
     *
     * @param onlineStatus 设备在线状态。
     * @param thingID 设备 ID。
     * @param key WebSocket 返回的数据键名。
     * @param threshold 单位转换阈值。
     * @return 转换后的数值字符串流。
     */
    private fun getStatusFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String, key: String,
        threshold: Float
    ): Flow<String> {
        // With no property flow for the key, a single "0.00" is emitted so callers still receive a
        // value in the same two-decimal format.
        val propFlow = getPropertyFlow(onlineStatus, thingID, key) ?: return kotlinx.coroutines.flow.flowOf("0.00")
        return propFlow.map { value ->
            try {
                // Numbers and numeric strings are both accepted; any other type, or a string that
                // does not parse, counts as 0 rather than failing the flow.
                val numericValue = when (value) {
                    is Number -> value.toFloat()
                    is String -> value.toFloatOrNull() ?: 0f
                    else -> 0f
                }
                "%.2f".format(numericValue / threshold)
            } catch (e: Exception) {
                "0.00"
            }
        }
    }

    /**
     * 生成过去 7 天的日期范围参数，用于请求电量图表数据。
     *
     * @return 包含 `start` 和 `end` 日期的参数 Map。
     */
    private fun getWeekKwhParams(): Map<String, Any> {
        val calendar = Calendar.getInstance()
        // Going back six days, not seven, makes the range include today, so start and end span
        // seven calendar days.
        calendar.add(Calendar.DAY_OF_YEAR, -6)
        // A second instance is taken for the end date because the first one has already been moved
        // back.
        val end = Calendar.getInstance()
        val startDate = DateTimeUtil.getLocalDateString(calendar)
        val endDate = DateTimeUtil.getLocalDateString(end)
        return mapOf(
            "history" to mapOf(
                "source" to "electricity",
                "type" to "week",
                "range" to mapOf(
                    "start" to startDate, "end" to endDate
                )
            )
        )
    }

    /**
     * 请求设备历史电量数据（按周）并将其转换为 kWh 列表。
     *
     * 如果请求返回错误码或没有数据，返回 `null`。
     *
     * @param context 上下文对象。
     * @param thingID 设备 ID。
     * @return 包含每日电量数据的 Map，或者在失败时返回 null。
     */
    override suspend fun getKwhData(context: Context, thingID: String): Map<String, Any>? {
        val params = getWeekKwhParams()
        val response = OperatorUtil.sendRequestToDevice(context, thingID, params)
        // 先转回 JSON，再按 HistoryConfig 结构反序列化
        val json = gson.toJson(response)
        val typeToken = object :
            com.google.common.reflect.TypeToken<SendRequestToDeviceApiResponse<HistoryConfig>>() {}.type
        val responseData =
            gson.fromJson<SendRequestToDeviceApiResponse<HistoryConfig>>(json, typeToken)
        Log.d(TAG, "getKwhData response: $responseData")
        if (responseData.error != 0) {
            return null
        }
        // Each history entry is divided by the electricity threshold (100), so a raw value of 1234
        // becomes 12.34; the result keeps the order the device returned.
        val data = responseData.config?.history?.data?.map { 

                it.toFloat() / getCurrentElectricityThreshold()

        }

        // An error-free response whose history or data is missing yields a null list, and an empty
        // array yields an empty one; both are reported as null, the same as an error code.
        if (data.isNullOrEmpty()) {
            return null
        }
        return mapOf("kwhDataType" to "week", "data" to data)
    }

    /**
     * 私有方法：按每段 getDataSliceCount() 个字符解析最近 7 天的电量数据。
     *
     * @param kwhData 原始数据字符串。
     * @return 解码后的 kWh 数值列表（顺序与 generateLast7Days 相反）。
     */
    private fun resolveCompactFormatKwhData(kwhData: String): List<Float> {
        val last7Days = generateLast7Days()
        // 结果列表，每次插入到开头
        val result = mutableListOf<Float>()
        // The no-argument call is used here while the override takes a productModel; its value of
        // 6 does not depend on that argument.
        val sliceCount = getDataSliceCount()
        for (i in last7Days.indices) {
            // 计算当前索引对应的切片起始/结束位置
            val startIndex = i * sliceCount
            // The end is clamped to the string length, so a short final chunk is still parsed;
            // with slice size 6 and 40 characters, the seventh slice covers only characters 36 to
            // 39.
            val endIndex = (startIndex + sliceCount).coerceAtMost(kwhData.length)

            // Slices that start past the end of the string still add 0, so the list always has
            // exactly as many entries as generateLast7Days returns.
            if (startIndex < endIndex) {  // 确保有有效切片
                val slice = kwhData.substring(startIndex, endIndex)
                val singleResult = parseElectricityData6Char(slice)
                // Inserting at index 0 reverses the order, so the first chunk of the string ends
                // up as the last element.
                result.add(0,singleResult?.toFloat() ?: 0f) // 解析结果，失败设为0f
            } else {
                result.add(0,0f)  // 切片为空时设为0f
            }
        }


        return result.toList() // 转为不可变列表返回
    }

    /**
     * 激活设备。
     *
     * @param thingID 设备 ID。
     * @param context 上下文对象。
     */
    override fun activeDevice(thingID: String, context: Context) {
        activeDelegate.activeDevice(thingID, context)
    }

    /**
     * 取消激活设备。
     *
     * @param thingID 设备 ID。
     */
    override fun deactiveDevice(thingID: String) {
        activeDelegate.deactiveDevice(thingID)
    }

    /**
     * 获取当前设备支持的数据切片数量。
     *
     * @return 返回 6，表示每个数据点由 6 个字符组成。
     */
    override fun getDataSliceCount(productModel: String?): Int {
        return 6
    }

    /**
     * 获取指定通道的切换参数。
     *
     * @param thingID 设备ID
     * @param outlet 输出索引
     */
    override fun getChannelToggleParams(thingID: String, outlet: Int): Map<String, Any> {
        return multiSwitchDelegate.getChannelToggleParams(thingID, outlet)
    }

    /**
     * 获取指定通道的开/关参数。
     *
     * @param thingID 设备ID
     * @param outlet 输出索引
     * @param turnOn true 表示开启，false 表示关闭
     */
    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any> {
        return multiSwitchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        return multiSwitchDelegate.getToggleParams(thingID)
    }

    /**
     * 获取设备的开关状态流。
     * 
     * @param onlineStatus 设备在线状态
     * @param thingID 设备ID
     * @return 开关状态流
     */
    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<List<MultiSwitchFunction.SwitchChannel>>? {
        return multiSwitchDelegate.getSwitchFlow(onlineStatus, thingID)
    }

    /**
     * 获取开启指定输出的参数。
     * 
     * @param thingID 设备ID
     * @param outlet 输出索引
     * @return 参数映射
     */
    override fun getTurnOnParams(thingID: String, outlet: Int): Map<String, Any?> {
        return multiSwitchDelegate.getTurnOnParams(thingID, outlet)
    }

    /**
     * 获取开/关参数。
     * 
     * @param thingID 设备ID
     * @param turnOn true 表示开启，false 表示关闭
     * @return 参数映射
     */
    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any> {
        return multiSwitchDelegate.getTurnOnOffParams(thingID, turnOn)
    }

    /**
     * 获取关闭所有输出的参数。
     * 
     * @param thingID 设备ID
     * @return 包含关闭所有输出参数的映射
     */
    override fun getTurnAllOffParams(thingID: String): Map<String, Any?> {
        return multiSwitchDelegate.getTurnAllOffParams(thingID)
    }

    /**
     * 获取此设备的交互确认对话框处理器。
     * 
     * @return SwitchToggleConfirmDialogHandler 实例或 null
     */
    override val confirmationHandler: SwitchToggleConfirmDialogHandler? get() {
        return multiSwitchDelegate.confirmationHandler
    }

    /**
     * 获取开关数量。
     * 
     * @param thingID 设备ID
     * @return 开关数量
     */
    override fun getSwitchCount(thingID: String?): Int {
        return multiSwitchDelegate.getSwitchCount(thingID)
    }

    /**
     * 检测特定输出是否支持 ThermostatSystemExecDevice 标签。
     *
     * @param thingID 设备ID
     * @param outlet 输出端的索引。
     * @return 如果输出支持 ThermostatSystemExecDevice 标签，则为 true，否则为 false。
     */
    override fun isOutletSupportThermostatSystemExecDevice(thingID: String, outlet: Int): Boolean {
        return multiSwitchDelegate.isOutletSupportThermostatSystemExecDevice(thingID, outlet)
    }

    /**
     * 检测设备是否支持 ThermostatSystemExecDevice 标签。
     *
     * @param thingID 设备ID
     * @return 如果设备支持 ThermostatSystemExecDevice 标签，则为 true，否则为 false。
     */
    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean {
        return multiSwitchDelegate.isSupportThermostatSystemExecDevice(thingID)
    }

    /**
     * Current, power and voltage all use the same divisor of 100; getKwhData also applies the
     * current threshold to the energy history.
     */
    override fun getCurrentElectricityThreshold(): Float {
        return 100f
    }

    override val currentPowerThreshold: Float get() {
        return 100f
    }

    override fun getCurrentVoltageThreshold(): Float {
        return 100f
    }
    /**
     * 电量历史数据结构。
     */
    data class History(val source: String, val type: String, val data: List<Number>)
    /**
     * 电量历史配置结构包装。
     */
    data class HistoryConfig(val history: History)

}
