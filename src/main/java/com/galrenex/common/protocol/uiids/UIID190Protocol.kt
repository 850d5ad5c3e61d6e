/*
 * Presents a power-metering device through the electricity, power and multi-switch interfaces,
 * forwarding most calls unchanged to three delegates passed in or created by default. Its own
 * logic sits on top of those delegates: day and month kWh flows and the power flow are turned into
 * display strings by formatValue, and the toggle command gets an extra parameter. Hourly kWh is
 * fetched straight from the device with getHourKWhParams, taken from a flat or nested reply, then
 * decoded per product model. The slice width from getDataSliceCount must match the one
 * parseHourKwh expects.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.ElectricityDelegate
import com.galrenex.common.protocol.delegate.MultiSwitchDelegate
import com.galrenex.common.protocol.delegate.PowerDelegate
import com.galrenex.common.protocol.functions.ElectricityFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.PowerFunction
import com.galrenex.common.protocol.functions.SwitchToggleConfirmDialogHandler
import com.galrenex.common.utils.OperatorUtil

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * UIID190 协议：功率计量（含 POWCT）
 * 
 * 内部组合 ElectricityDelegate、MultiSwitchDelegate、PowerDelegate，
 * 通过委托模式复用单功能能力，自己实现电量小时数据解析与数值格式化等定制逻辑。
 * 
 * - 总是支持开关功能（组合 MultiSwitchDelegate）
 * - 总是支持电功率（组合 PowerDelegate）
 * - 是否支持电量显示由 isSupportElectric 决定（组合 ElectricityDelegate）
 * 
 * @param electricityDelegate 电计量委托，默认创建新实例
 * @param multiSwitchDelegate 多开关委托，默认 1 路开关
 * @param powerDelegate 功率委托，默认创建新实例
 */
open class UIID190Protocol(
    private val electricityDelegate: ElectricityDelegate = ElectricityDelegate(),
    private val multiSwitchDelegate: MultiSwitchDelegate = MultiSwitchDelegate(1),
    private val powerDelegate: PowerDelegate = PowerDelegate()
) : BaseProtocol(), ElectricityFunction, PowerFunction, MultiSwitchFunction {

    override fun getCurrentFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*>? = electricityDelegate.getCurrentFlow(onlineStatus, thingID)

    /**
     * The power threshold comes from the power delegate, while the voltage and current thresholds
     * below come from the electricity delegate.
     */
    override val currentPowerThreshold: Float get() = powerDelegate.currentPowerThreshold

    override fun getCurrentVoltageThreshold(): Float = electricityDelegate.getCurrentVoltageThreshold()

    override fun getCurrentElectricityThreshold(): Float = electricityDelegate.getCurrentElectricityThreshold()

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<List<MultiSwitchFunction.SwitchChannel>>? = multiSwitchDelegate.getSwitchFlow(onlineStatus, thingID)

    override fun getSwitchCount(thingID: String?): Int = multiSwitchDelegate.getSwitchCount(thingID)

    override fun getTurnOnOffParams(thingID: String, turnOn: Boolean): Map<String, Any> =
        multiSwitchDelegate.getTurnOnOffParams(thingID, turnOn)

    /**
     * An empty map from the delegate is passed back as is. Any other map gets "operSide" set to 1,
     * and `+` replaces a value the delegate may already have put under that key.
     */
    override fun getToggleParams(thingID: String): Map<String, Any> =
        multiSwitchDelegate.getToggleParams(thingID).let { params ->
            if (params.isNotEmpty()) params + ("operSide" to 1)
            else params
        }

    override fun getChannelTurnOnOffParams(thingID: String, outlet: Int, turnOn: Boolean): Map<String, Any> =
        multiSwitchDelegate.getChannelTurnOnOffParams(thingID, outlet, turnOn)

    override val confirmationHandler: SwitchToggleConfirmDialogHandler? get() = 
        multiSwitchDelegate.confirmationHandler

    override fun getChannelToggleParams(thingID: String, channel: Int): Map<String, Any> =
        multiSwitchDelegate.getChannelToggleParams(thingID, channel)

    // ========== ElectricityFunction 接口实现 ==========

    override fun getDayKwhFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> = electricityDelegate.getDayKwhFlow(onlineStatus, thingID)?.map { raw ->
        if (raw is Number) formatValue(raw) else "--"
    } ?: flowOf("--")

    /**
     * Each emitted value that is a Number goes through formatValue, so 1234 becomes "12.34". Any
     * other value, null included, becomes "--". When the delegate has no flow at all, a single
     * "--" is emitted, so callers always get a non-null flow.
     */
    override fun getMonthKwhFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> = electricityDelegate.getMonthKwhFlow(onlineStatus, thingID)?.map { raw ->
        if (raw is Number) formatValue(raw) else "--"
    } ?: flowOf("--")

    override fun getVoltageFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<*>? = electricityDelegate.getVoltageFlow(onlineStatus, thingID)

    /**
     * Asks the device for the default hour range from getHourKWhParams. It accepts two reply
     * shapes: the data key at top level, or the data key inside a "config" map.
     */
    override suspend fun getKwhData(context: Context, thingID: String): Map<String, Any?>? {
        val resultMap = OperatorUtil.sendRequestToDevice(
            context,
            thingID,
            getHourKWhParams()
        )
        
        // 返回扁平结构时，直接从 resultMap 获取
        if (resultMap.containsKey(HOUR_KWH_DATA_KEY)) {
            // In the flat shape the whole reply is returned, including any keys other than the
            // hourly data.
            return resultMap
        }
        
        // 如果 resultMap 是 {"config": {...}} 格式
        val config = resultMap["config"] as? Map<*, *>
        // A nested value is only used when it is a String; a number or map under that key falls
        // through to null.
        val hourKwhData = config?.get(HOUR_KWH_DATA_KEY) as? String
        if (hourKwhData != null) {
            return mapOf(HOUR_KWH_DATA_KEY to hourKwhData)
        }
        
        // Null means neither reply shape held hourly data.
        return null
    }

    /**
     * The model string must match exactly: only "POWCT" uses the 4-character decoder, and every
     * other model, including an unknown one, uses the 3-character one.
     */
    override fun parseHourKwh(productModel: String, hourData: String): Float? {
        return when (productModel) {
            "POWCT" -> parsePowCtHourKwh(hourData)
            else -> parseNormalHourKwh(hourData)
        }
    }

    /**
     * A null model falls into the else branch and gets 3, the same width parseNormalHourKwh
     * requires.
     */
    override fun getDataSliceCount(productModel: String?): Int {
        return when (productModel) {
            "POWCT" -> 4
            else -> 3
        }
    }

    /**
     * The first character is read as one hex digit for the integer part and the next two as
     * decimal digits for the fraction. For example, "A25" gives integer 10 and fraction "25", so
     * 10.25. A wrong length or any non-digit in the fraction returns 0.0f rather than null.
     */
    private fun parseNormalHourKwh(hourData: String): Float {
        if (hourData.length != 3) return 0.0f
        return try {
            val integerPartHex = hourData[0].toString()
            val decimalPart1 = hourData[1].toString()
            val decimalPart2 = hourData[2].toString()
            
            val integerPart = integerPartHex.toInt(16)
            val decimalPart = "${decimalPart1.toInt()}${decimalPart2.toInt()}"
            
            "$integerPart.$decimalPart".toFloat()
        } catch (e: Exception) {
            0.0f
        }
    }

    /**
     * Same scheme with a two-hex-digit integer part (0 to 255). For example, "1F07" gives 31 and
     * "07", so 31.07.
     */
    private fun parsePowCtHourKwh(hourData: String): Float {
        if (hourData.length != 4) return 0.0f
        return try {
            val integerPartHex = hourData.substring(0, 2)
            val decimalPart1 = hourData[2].toString()
            val decimalPart2 = hourData[3].toString()
            
            val integerPart = integerPartHex.toInt(16)
            val decimalPart = "${decimalPart1.toInt()}${decimalPart2.toInt()}"
            
            "$integerPart.$decimalPart".toFloat()
        } catch (e: Exception) {
            0.0f
        }
    }

    /**
     * Both bounds are inclusive, so the default covers 168 slots. The result has the shape
     * {"getHoursKwh": {"start": 0, "end": 167}}.
     */
    fun getHourKWhParams(startDate: Int = 0, endDate: Int = 167): Map<String, Any> {
        return mapOf(
            GET_HOURS_KWH_KEY to mapOf(
                "start" to startDate,
                "end" to endDate
            )
        )
    }

    /**
     * All three support checks here, switch ones included, are answered by the electricity
     * delegate, not by the multi-switch delegate.
     */
    override fun isSupportElectric(thingID: String): Boolean = electricityDelegate.isSupportElectric(thingID)

    override fun isSupportSwitch(thingID: String): Boolean = electricityDelegate.isSupportSwitch(thingID)

    override fun isSupportSwitchOnly(thingID: String): Boolean = electricityDelegate.isSupportSwitchOnly(thingID)

    override val isHeadInsert: Boolean get() = electricityDelegate.isHeadInsert

    override fun getTurnOnParams(thingID: String, channel: Int): Map<String, Any?> = 
        multiSwitchDelegate.getTurnOnParams(thingID, channel)

    override fun getTurnAllOffParams(thingID: String): Map<String, Any?> =
        multiSwitchDelegate.getTurnAllOffParams(thingID)

    override fun isSupportThermostatSystemExecDevice(thingID: String): Boolean =
        multiSwitchDelegate.isSupportThermostatSystemExecDevice(thingID)

    override fun isOutletSupportThermostatSystemExecDevice(thingID: String, channel: Int): Boolean =
        multiSwitchDelegate.isOutletSupportThermostatSystemExecDevice(thingID, channel)

    override fun getTariffFlow(thingID: String): Flow<*>? = electricityDelegate.getTariffFlow(thingID)

    override fun getTariffUnitFlow(thingID: String): Flow<*>? = electricityDelegate.getTariffUnitFlow(thingID)

    /**
     * The overload with a Context and the one without it forward to the matching delegate
     * overloads separately.
     */
    override fun getTariffUnitFlow(context: Context, thingID: String): Flow<*>? = electricityDelegate.getTariffUnitFlow(context, thingID)

    override suspend fun getKwh(context: Context, thingID: String): Map<String, Any>? = electricityDelegate.getKwh(context, thingID)

    override fun isSupportTariff(thingID: String): Boolean = electricityDelegate.isSupportTariff(thingID)

    override suspend fun getTariffData(context: Context, thingID: String): Map<String, *>? = 
        electricityDelegate.getTariffData(context, thingID)

    /**
     * Uses the same Number-to-formatValue mapping and "--" fallback as the kWh flows, but on the
     * power delegate's flow.
     */
    override fun getPowerFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<String> = powerDelegate.getPowerFlow(onlineStatus, thingID)?.map { raw ->
        if (raw is Number) formatValue(raw) else "--"
    } ?: flowOf("--")

    companion object {
        private const val GET_HOURS_KWH_KEY = "getHoursKwh"
        // getKwhData looks up this one key both at top level and inside "config".
        private const val HOUR_KWH_DATA_KEY = "hoursKwhData"
        private const val TAG = "UIID190Protocol"
    }

    /**
     * The raw value is read in hundredths. Whole results lose the decimals, so 2500 gives "25",
     * and others are rounded to two places, so 1235.7 gives 12.357, shown as "12.36". Being open,
     * a subclass can change the display for all three formatted flows at once.
     */
    open fun formatValue(raw: Number): String {
        val value = raw.toDouble() / 100.0
        return if (value == value.toInt().toDouble()) {
            value.toInt().toString()
        } else {
            String.format("%.2f", value)
        }
    }
}
