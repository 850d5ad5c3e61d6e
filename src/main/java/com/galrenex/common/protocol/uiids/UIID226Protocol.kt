/*
 * Adapts one device type to switch, electricity, power and activation features by reading its
 * status properties and sending it requests. Toggle parameters come from the status cached in
 * DeviceStatusManager, and the LAN status wins over the cloud status. Each voltage, current and
 * power property is turned into a flow of two-decimal strings, and nine of these flows are
 * combined into three phases. Daily energy comes from a device request whose compact string is cut
 * into six-character slices for the last seven days. Activation is handed to a single
 * CommonActiveDelegate.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.CommonActiveDelegate
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.BreakerFunction
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.PhaseData
import com.galrenex.common.protocol.functions.PhaseDataList
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogConfig
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogHandler
import com.galrenex.common.protocol.functions.parseElectricityData6Char
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.SendRequestToDeviceApiResponse
import com.galrenex.common.utils.generateLast7Days
import com.google.common.reflect.TypeToken
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * UIID 226 协议
 * 
 * 支持功能:
 * - Switch: 基础开关控制
 * - Electricity: 支持三相功能的单设备，可以通过 phases_number_support 区分是单相表还是三相表
 * - Power: 功率监控
 * - Active: 设备激活
 * - Breaker: 断路器
 */
class UIID226Protocol : BaseProtocol(), 
    ElectricityFunction,
    SwitchFunction,
    PowerFunction,
    ActiveFunction,
    BreakerFunction {
    
    /**
     * getKwhData uses this instance to serialize the device response and parse it back into a
     * typed object.
     */
    val gson = Gson()
    
    // 确认处理器
    override val confirmationHandler = ConfirmationHandler()
    
    companion object {
        private const val TAG = "UIID226Protocol"

        private const val WS_PHASES_NUMBER_SUPPORT = "phases_number_support"
        private const val WS_VOLTAGE_KEY = "phase_0_v"
        private const val WS_CURRENT_KEY = "phase_0_c"
        private const val WS_POWER_KEY = "phase_0_p"
        private const val WS_VOLTAGE_KEY_1 = "phase_1_v"
        private const val WS_CURRENT_KEY_1 = "phase_1_c"
        private const val WS_POWER_KEY_1 = "phase_1_p"
        private const val WS_VOLTAGE_KEY_2 = "phase_2_v"
        private const val WS_CURRENT_KEY_2 = "phase_2_c"
        private const val WS_POWER_KEY_2 = "phase_2_p"
    }
    
    /**
     * 确认处理器
     * 用于处理开关操作的确认对话框
     */
    class ConfirmationHandler : SwitchToggleConfirmDialogHandler {
        /**
         * Always true, so every toggle made through this protocol asks for confirmation first,
         * with the content taken from getConfirmationConfig.
         */
        override fun shouldShowConfirmDialog(cardId: String): Boolean {
            return true
        }
        
        override fun getConfirmationConfig(
            cardId: String,
            uiid: Int
        ): SwitchToggleConfirmDialogConfig? {
            val commonDelegate = CommonUIDelegateManager.getDelegate()
            // Yields null when no common UI delegate is registered.
            return commonDelegate?.getSwitchToggleConfirmDialogConfig(uiid)
        }
    }
    
    override fun getToggleParams(thingID: String): Map<String, Any> {
        // LAN status is used whenever the device is LAN-online, even if it is also cloud-online.
        // An offline device or missing status returns an empty map, so no switch value is sent.
        // For example, LAN status {"switch": true} gives {"switch": false}.
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        val lanOnline = deviceStatus?.lanOnline == true
        val online = deviceStatus?.isOnline == true 

        val cardStatus = (if (lanOnline) {
            deviceStatus?.lanStatus
        } else if (online) {
            deviceStatus?.status
        } else {
            null
        }) ?: return emptyMap()

        // A missing or non-boolean switch value counts as off, so the request turns the device on.
        return mapOf("switch" to !getSwitchValueFromCardStatus(cardStatus))
    }
    
    override fun getPowerFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> {
        return getStatusFlow(onlineStatus, thingID, WS_POWER_KEY)
    }
    
    override fun getCurrentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
    ): Flow<String> {
        return getStatusFlow(onlineStatus, thingID, WS_CURRENT_KEY)
    }

    override fun getVoltageFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> {
        return getStatusFlow(onlineStatus, thingID, WS_VOLTAGE_KEY)
    }

    private fun getStatusFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        key: String
    ): Flow<String> {
        // When no property flow exists, the result is a single "0.00" emission.
        val powerFlow = getPropertyFlow(onlineStatus, thingID, key)

        return powerFlow?.map { power ->
            try {
                // Numbers are converted directly. Strings are parsed, and unparsable strings or
                // any other type become 0. For example, "230.456" becomes "230.46". String.format
                // without a locale uses the default locale's decimal separator.
                val numericDeviceValue = when (power) {
                    is Number -> power.toFloat()
                    is String -> power.toFloatOrNull() ?: 0.0f
                    else -> 0.0f
                }
                
                // Any exception thrown while mapping is caught below, and that value becomes
                // "0.00".
                String.format("%.2f", numericDeviceValue)
            } catch (e: Exception) {
                "0.00"
            }
        } ?: flowOf("0.00")
    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String>? {
        // Returns null when no switch property flow exists. Only true and false map to "on" and
        // "off", and any other value becomes an empty string.
        return getPropertyFlow(onlineStatus, thingID, "switch")?.map { state ->
            when (state) {
                true -> "on"
                false -> "off"
                else -> ""
            }
        }
    }

    override fun getPhasesNumber(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Number {
        // A missing phases_number_support reads as 0, and a number such as 3.0 is truncated to 3.
        return ((getDeviceStatusProperty(onlineStatus, thingID, WS_PHASES_NUMBER_SUPPORT) ?: 0) as Number).toInt()
    }

    override fun getPhasesNumberFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<PhaseDataList> {
        // combine hands over the values in array order. So indexes 0 to 2 are phase 0 current,
        // voltage and power, and the next two triples are phases 1 and 2. A missing property still
        // supplies "0.00", so three phases are always emitted.
        val flows = arrayOf(
            getStatusFlow(onlineStatus, thingID, WS_CURRENT_KEY),
            getStatusFlow(onlineStatus, thingID, WS_VOLTAGE_KEY),
            getStatusFlow(onlineStatus, thingID, WS_POWER_KEY),

            getStatusFlow(onlineStatus, thingID, WS_CURRENT_KEY_1),
            getStatusFlow(onlineStatus, thingID, WS_VOLTAGE_KEY_1),
            getStatusFlow(onlineStatus, thingID, WS_POWER_KEY_1),

            getStatusFlow(onlineStatus, thingID, WS_CURRENT_KEY_2),
            getStatusFlow(onlineStatus, thingID, WS_VOLTAGE_KEY_2),
            getStatusFlow(onlineStatus, thingID, WS_POWER_KEY_2),
            
        )
        
        // Emits only after all nine flows have emitted at least once, then again on each later
        // change.
        return combine(*flows) { values ->
            PhaseDataList(
                listOf(
                    PhaseData(values[0], values[1], values[2]),
                    PhaseData(values[3], values[4], values[5]),
                    PhaseData(values[6], values[7], values[8])
                )
            )
        }
    }

    /**
     * A single instance per protocol object, shared by activeDevice and deactiveDevice.
     */
    private val activeDelegate = CommonActiveDelegate()

// -------------------------- ElectricityFunction 实现 -------------------------- //

    /**
     * 获取近100日的每日用电量数据的API参数
     * @return 请求参数，Map<String, Any>
     */
    private fun getWeekKwhParams(): Map<String, Any> {
        return mapOf("hundredDaysKwh" to "get")
    }

    /**
     * 获取UIID对应的每次数据解析方式，也就是多少个字符串，对应某一天的用电量数据，这是协议写死的，不同UIID的每次数据解析方式可能不同。
     * 
     * 本协议的标准值为 6，可进行重写。
     * @param productModel 产品型号
     * @return 数据段数量
     */
    override fun getDataSliceCount(productModel: String?): Int {
        // Every product model gets 6, the slice width that resolveCompactFormatKwhData feeds to
        // parseElectricityData6Char.
        return 6
    }

    /**
     * 该 data 字符串特点是，日期是最近七日，值是连续的，没有日期，并且后面七天无数据的话字符串会被省略；每个值的长度为 6 个字符。
     */
    override suspend fun getKwhData(
        context: Context,
        thingID: String
    ): Map<String, Any>? {
        // The untyped response is serialized and parsed back with a TypeToken type, so that error
        // and config.hundredDaysKwhData can be read as typed fields.
        val response = OperatorUtil.sendRequestToDevice(
            context,
            thingID,
            getWeekKwhParams()
        )

        val responseString = gson.toJson(response)

        val type = object : TypeToken<SendRequestToDeviceApiResponse<HistoryConfig>>() {}.getType()

        val map: SendRequestToDeviceApiResponse<HistoryConfig> = gson.fromJson(responseString, type)

        Log.d(TAG, "getKwhData response: $map")

        // A non-zero error returns null, and so does missing or empty data below.
        if (map.error != 0) {
            return null
        }

        val hundredDaysKwhData = map.config?.hundredDaysKwhData
        if (hundredDaysKwhData.isNullOrEmpty()) return null

        val resolvedData = resolveCompactFormatKwhData(hundredDaysKwhData)

        // The data list holds one value per entry of generateLast7Days.
        return mapOf(
            "kwhDataType" to "week",
            "data" to resolvedData,
        )
    }

    // -------------------------- ActiveFunction 实现 -------------------------- //

    /**
     * 激活设备
     */
    override fun activeDevice(thingID: String, context: Context) {
        activeDelegate.activeDevice(thingID, context)
    }

    /**
     * 取消激活设备
     */
    override fun deactiveDevice(thingID: String) {
        activeDelegate.deactiveDevice(thingID)
    }

    private fun getSwitchValueFromCardStatus(cardStatus: Map<String, Any>): Boolean {
        return cardStatus["switch"] == true
    }

    /**
     * Slice index i covers characters i*6 up to (i+1)*6. For a 12-character string, slices 0 and 1
     * are full and later days get 0. For a 14-character string, day 2 gets a 2-character slice,
     * and an unparsable slice also gives 0.
     */
    private fun resolveCompactFormatKwhData(kwhData: String): List<Float> {
        val days = generateLast7Days()
        val packets = ArrayList<Float>()

        // The call passes no product model, so the slice width here is the fixed 6.
        val dataSliceCount = getDataSliceCount()

        for (index in days.indices) {
            val start = index * dataSliceCount
            val end = minOf(start + dataSliceCount, kwhData.length)
            if (start < end) {
                val slice = kwhData.substring(start, end)
                val parsedValue = parseElectricityData6Char(slice)
                val numericValue = parsedValue?.toFloat() ?: 0f
                // Inserting at the front reverses the order. With seven days, slice 0 ends at
                // index 6 and the last slot's value ends at index 0.
                packets.add(0, numericValue)
            } else {
                // 超出长度的位置默认用 0 填充
                packets.add(0, 0f)
            }
        }
        return packets.toList()
    }

    /**
     * 历史配置数据类
     */
    data class HistoryConfig(
        val hundredDaysKwhData: String,
    )
    
}
