/*
 * Maps a device's power, temperature, fan speed and mode properties to observable flows and to
 * request maps, and keeps the device active by resending an activation request in a loop. Flow
 * getters pass a property key to getPropertyFlow from BaseProtocol, while the snapshot readers
 * pick the LAN status when lanOnline is set and otherwise the cloud status when isOnline is set.
 * Change methods only build maps keyed by the companion constants; the activation loop is the only
 * code here that sends a request itself, through OperatorUtil. Temperature is split into a
 * whole-degree key and a tenths key, which are summed and rounded to one decimal when read back.
 * startActiveDevice and stopActiveDevice share activeTimer, so starting again cancels the running
 * loop first.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.protocol.functions.ActiveFunction
import com.galrenex.common.protocol.functions.ModeFunction
import com.galrenex.common.protocol.functions.SpeedFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.functions.TemperatureFunction
import com.galrenex.common.utils.OperatorUtil
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

open class UIID151Protocol : BaseProtocol(), SwitchFunction, TemperatureFunction, SpeedFunction, ModeFunction, ActiveFunction {
    /**
     * Handle of the running activation loop; it is null before the first start and after a stop.
     */
    private var activeTimer: Job? = null
    private var deviceStatusObserver: Flow<Any?>? = null

    companion object {
        const val TAG = "UIID151Protocol"
        const val POWER_KEY = "power"
        const val TEMPERATURE_KEY = "temperature"
        const val SMALL_TEMPERATURE_KEY = "small_temperature"
        const val SPEED_KEY = "wind_speed"
        const val MODE_KEY = "mode"
    }

    // ActiveFunction 实现
    override fun getActiveParams(thingID: String, outlet: Int?): Map<String, Any?> {
        // The map is the same for every thingID and outlet.
        return mapOf("uiActive" to 120)
    }

    override fun activeDevice(thingID: String, context: Context) {
        startActiveDevice(thingID, context)
    }

    open fun startActiveDevice(thingID: String, context: Context) {
        Log.d(TAG, "activeDevice: thingID=$thingID")

        // 取消之前的定时器
        activeTimer?.cancel()

        // 立即执行一次激活
        activeTimer = CoroutineScope(Dispatchers.IO).launch {
            // After a cancel, delay throws CancellationException, so the loop ends even while it
            // waits; isActive stops it between iterations.
            while (this.isActive) {
                activeDeviceInternal(thingID, context)
                // 等待激活间隔
                kotlinx.coroutines.delay(getActiveInterval())
            }
        }
    }

    override fun deactiveDevice(thingID: String) {
        stopActiveDevice(thingID)
    }

    open fun stopActiveDevice(thingID: String) {
        Log.d(TAG, "deactiveDevice: thingID=$thingID")
        // 清除设备状态监听
        deviceStatusObserver = null

        // 取消激活定时器
        activeTimer?.cancel()
        // Clearing the field makes a later stop a no-op, because the safe call skips cancel on
        // null.
        activeTimer = null
    }

    private suspend fun activeDeviceInternal(thingID: String, context: Context) {
        Log.d(TAG, "activeDeviceInternal: 发送激活指令")
        OperatorUtil.sendRequestToDevice(context, thingID, getActiveParams(thingID))
    }

    // SwitchFunction 实现
    override fun getSwitchFlow(onlineStatus: OnlineStatus, thingID: String): Flow<String>? {
        Log.d(TAG, "getSwitchFlow: onlineStatus=$onlineStatus, thingID=$thingID")
        return getPropertyFlow(onlineStatus, thingID, POWER_KEY) as Flow<String>?
    }

    override fun getToggleParams(thingID: String): Map<String, Any?> {
        Log.d(TAG, "getToggleParams: thingID=$thingID")
        val deviceStatus = DeviceStatusManager.getDeviceStatus(thingID)
        // A LAN snapshot wins over the cloud one whenever lanOnline is set. If neither source is
        // online, or there is no status, the method returns an empty map and nothing is toggled.
        val currentStatus = if (deviceStatus != null) {
            if (deviceStatus.lanOnline) deviceStatus.lanStatus else {
                if (deviceStatus.isOnline) deviceStatus.status else null
            }
        } else null

        return if (currentStatus != null) {
            // Check current status and toggle it
            val currentSwitchValue = getSwitchValueFromCardStatus(currentStatus)
            // Any power value other than exactly "on" counts as off, so a missing, null or "off"
            // value all produce "on".
            val newSwitchValue = if (currentSwitchValue) "off" else "on"
            Log.d(TAG, "getToggleParams: current switch value=${currentStatus[POWER_KEY]}, new value=$newSwitchValue")
            mapOf(POWER_KEY to newSwitchValue)
        } else {
            emptyMap()
        }
    }

    private fun getSwitchValueFromCardStatus(cardStatus: Map<String, Any?>): Boolean {
        val switchValue = cardStatus[POWER_KEY]
        return when {
            switchValue == "on" -> true
            else -> false
        }
    }

    // TemperatureFunction 实现
    override fun getTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        Log.d(TAG, "getTemperatureFlow: onlineStatus=$onlineStatus, thingID=$thingID")

        // If either property flow is null, the whole temperature flow is null.
        val temperatureFlow = getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)
            ?: return null
        val smallTemperatureFlow = getSmallTemperatureFlow(onlineStatus, thingID)
            ?: return null

        // 使用 combine 操作符合并两个 Flow
        return combine(temperatureFlow, smallTemperatureFlow) { temperature, smallTemperature ->
            (temperature as? Number)?.let { temp ->
                (smallTemperature as? Number)?.let { small ->
                    String.format(Locale.US, "%.1f", temp.toFloat() + small.toFloat()).toFloat()
                }
            }
        }
    }

    fun getSmallTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        Log.d(TAG, "getSmallTemperatureFlow: onlineStatus=$onlineStatus, thingID=$thingID")
        return getPropertyFlow(onlineStatus, thingID, SMALL_TEMPERATURE_KEY)
    }

    override fun getTemperature(thingID: String): Any? {
        Log.d(TAG, "getTemperature: thingID=$thingID")
        val currentStatus = DeviceStatusManager.getDeviceStatus(thingID)?.let {
            if (it.lanOnline) it.lanStatus else {
                if (it.isOnline) it.status else null
            }
        }

        // 检查 currentStatus 中的温度值
        val temperature = currentStatus?.get(TEMPERATURE_KEY)
        // 检查 currentStatus 中的小数温度值
        val smallTemperature = currentStatus?.get(SMALL_TEMPERATURE_KEY)

        Log.d(TAG, "getTemperature: temperature=$temperature smallTemperature$smallTemperature")

        return when {
            temperature is Number && smallTemperature is Number -> {
                // Same summing and rounding as the flow version, but read once from the current
                // snapshot; a missing or non-numeric part yields null.
                String.format(Locale.US, "%.1f", temperature.toFloat() + smallTemperature.toFloat()).toFloat()
            }
            else -> null
        }
    }

    /**
     * A String is parsed with toFloatOrNull. An unparseable string or any type other than String
     * or Number returns an empty map, so no change is sent.
     */
    override fun getChangeTemperatureParams(thingID: String, temperature: Any): Map<String, Any?> {
        // 将温度值转换为浮点数
        val tempValue = when (temperature) {
            is String -> temperature.toFloatOrNull() ?: return emptyMap()
            is Number -> temperature.toFloat()
            else -> return emptyMap()
        }
        /**
         * Convert temperature value (eg: 28.4) to two values
         * @param temperature eg: 28.4
         * "temperature" = 28
         * "small_temperature" = 0.4
         */

        // 摄氏度整数位
        val wholeDegree = tempValue.toInt()
        // 摄氏度小数位
        val decimalValue = tempValue - wholeDegree
        // Rounding hides float error. 28.4 gives 28 and roughly 0.39999962, which becomes 0.4.
        // toInt truncates toward zero, so -3.5 gives -3 and -0.5. A tenths part near 1 can round
        // up: 28.96 gives 28 and 1.0, which still sums to 29.0.
        val decimalPart = String.format(Locale.US, "%.1f", decimalValue).toFloat()
        Log.d(TAG, "getChangeTemperatureParams:tempValue$tempValue thingID=$thingID, temperature=$wholeDegree, decimalPart=$decimalPart")
        return mapOf(TEMPERATURE_KEY to wholeDegree, SMALL_TEMPERATURE_KEY to decimalPart)
    }

    // SpeedFunction 实现
    override fun getSpeedFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        Log.d(TAG, "getSpeedFlow: onlineStatus=$onlineStatus, thingID=$thingID")
        return getPropertyFlow(onlineStatus, thingID, SPEED_KEY)
    }

    override fun getChangeSpeedParams(thingID: String, speed: Int): Map<String, Any?> {
        Log.d(TAG, "getChangeSpeedParams: thingID=$thingID, speed=$speed")
        // The speed is passed through as given, with no range check.
        return mapOf(SPEED_KEY to speed)
    }

    // ModeFunction 实现
    override fun getModeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        Log.d(TAG, "getModeFlow: onlineStatus=$onlineStatus, thingID=$thingID")
        return getPropertyFlow(onlineStatus, thingID, MODE_KEY)
    }

    override fun getChangeModeParams(thingID: String, mode: String): Map<String, Any?> {
        Log.d(TAG, "getChangeModeParams: thingID=$thingID, mode=$mode")
        // The mode string is sent unchanged, with no validation against known modes.
        return mapOf(MODE_KEY to mode)
    }
}
