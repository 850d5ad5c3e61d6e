/*
 * Converts between liters and gallons with two-decimal rounding, and maps an irrigation
 * controller's status properties into switch, mode, irrigation-time, irrigation-info, auto-action,
 * history and volume-unit flows, plus command maps. Most flows go through
 * getPropertyOrDefaultFlow, which wraps BaseProtocol's getPropertyFlow and puts a default in place
 * of null values or a missing flow. Irrigation times from two properties are normalised by
 * checkIrrigationTime, which turns blank, "0" or zero values into 0L and zeroes the end time when
 * the last time is the larger. Command maps for one-off timed or volume runs are built from data
 * classes and turned into plain maps through Gson.
 */
package com.galrenex.common.protocol.uiids

import kotlin.math.pow
import kotlin.math.roundToInt
import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.HistoryFunction
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.ModeFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.utils.DateTimeUtil
import com.google.gson.Gson
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * Gallons per liter; dividing by it converts gallons back to liters.
 */
const val L_TO_GAL_RATE: Float = 0.26417F

/**
 * Rounds to two decimals first and then to a whole number. Example: 10 L gives 2.6417, then 2.64,
 * then 3.
 */
fun convertLToGallons(l: Number): Int {
    return (l.toFloat() * L_TO_GAL_RATE).roundTo(2).roundToInt()
}

/**
 * Example: 10 gallons gives about 37.854, then 37.85, then 38.
 */
fun convertGallonsToL(gallons: Number): Int {
    return (gallons.toFloat() / L_TO_GAL_RATE).roundTo(2).roundToInt()
}

fun Float.roundTo(decimalPlaces: Int): Float {
    // Example with 2 places: 2.6417 times 100 is 264.17, which rounds to 264 and divides back to
    // 2.64; the result is still a Float, so it may not be exact.
    val factor = 10.0.pow(decimalPlaces).toFloat()
    return (this * factor).roundToInt() / factor
}

class UIID7027Protocol : BaseProtocol(),
    SwitchFunction, ModeFunction, IrrigationFunction, HistoryFunction {
    companion object {
        private const val TAG = "UIID7027Protocol"
        private const val lastIrrigationTime = "lastIrrigationTime"
        private const val endIrrigationTime = "endIrrigationTime"
        private const val volumeUnit = "volumeUnit"
        private const val realIrrigationVolume = "realIrrigationVolume"
        private const val realIrrigationVolumeGal = "realIrrigationVolumeGal"
        private const val autoAction = "autoAction"
        private const val switch = "switch"
        private const val controlMode = "controlMode"
        private const val last30Days = "last30Days"
    }

    override fun getSwitchFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // A missing or null switch value shows as "off".
        return getPropertyOrDefaultFlow(onlineStatus, thingID, switch, false).map {
            if (it) "on" else "off"
        }
    }

    override fun getToggleParams(thingID: String): Map<String, Any> {
        val status = DeviceStatusManager.getDeviceStatus(thingID)
        // LAN status is preferred when the device is LAN-online, and cloud status is used when it
        // is online; otherwise nothing is known.
        val cardStatus = when {
            status == null -> null
            status.lanOnline -> status.lanStatus
            status.isOnline -> status.status
            else -> null
        }
        // With no usable status the result is an empty map, so no command is built; otherwise the
        // current switch value is inverted.
        return cardStatus?.let {
            mapOf(
                switch to !getSwitchValueFromCardStatus(it)
            )
        } ?: emptyMap()
    }

    override fun getTurnAllOffParams(thingID: String): Map<String, Any> {
        return mapOf(switch to false)
    }

    private fun getSwitchValueFromCardStatus(status: Map<String, Any>): Boolean {
        // Only an exact Boolean true counts as on; null or other types count as off, so a toggle
        // then sends true.
        return status[switch] == true
    }

    override fun getModeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?>? {
        // The raw controlMode value is passed through without a default, and the flow itself may
        // be null.
        return getPropertyFlow(onlineStatus, thingID, controlMode)
    }

    override fun getChangeModeParams(thingID: String, mode: String): Map<String, Any> {
        // The requested mode is not turned into any parameter, and the map is empty for every
        // mode.
        return emptyMap()
    }

    // Emits the property's value, falling back to defaultValue when the value is null or the property has no flow
    fun <T> getPropertyOrDefaultFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String,
        property: String,
        defaultValue: T
    ): Flow<T> {
        val propertyFlow = getPropertyFlow(onlineStatus, thingID, property)
        // A null from getPropertyFlow becomes a one-shot flow of defaultValue, while a null value
        // inside a real flow is replaced on each emission.
        return propertyFlow?.map { (it ?: defaultValue) as T } ?: flowOf(defaultValue)
    }

    override fun getIrrigationTimeFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // Emits once both time flows have emitted and again on each change; the map holds Long
        // times where 0 means none.
        return combine(
            getPropertyOrDefaultFlow(onlineStatus, thingID, lastIrrigationTime, ""),
            getPropertyOrDefaultFlow(onlineStatus, thingID, endIrrigationTime, "")
        ) { lastTime, endTime ->
            checkIrrigationTime(
                lastIrrigationTime = lastTime,
                endIrrigationTime = endTime
            ).let {
                Log.d(TAG, "getIrrigationTimeFlow: $it lastTime:${lastTime}")
                mapOf(
                    lastIrrigationTime to it.lastIrrigationTime,
                    endIrrigationTime to it.endIrrigationTime
                )
            }
        }
    }

    override fun getIrrigationInfoFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<IrrigationInfo> {
        // Emits only after all five flows have emitted. A volume unit of 0 selects
        // realIrrigationVolume, and any other unit value selects realIrrigationVolumeGal.
        return combine(
            getPropertyOrDefaultFlow(onlineStatus, thingID, lastIrrigationTime, ""),
            getPropertyOrDefaultFlow(onlineStatus, thingID, endIrrigationTime, ""),
            getPropertyOrDefaultFlow(onlineStatus, thingID, volumeUnit, 0),
            getPropertyOrDefaultFlow(onlineStatus, thingID, realIrrigationVolume, 0),
            getPropertyOrDefaultFlow(onlineStatus, thingID, realIrrigationVolumeGal, 0)
        ) { lastTime, endTime, unit, value, valueGal ->
            val finalValue = if (unit == 0) value else valueGal
            Log.d(TAG, "getIrrigationInfoFlow: $endTime lastTime:${lastTime}")
            checkIrrigationTime(
                lastIrrigationTime = lastTime,
                endIrrigationTime = endTime
            ).let {
                Log.d(TAG, "getIrrigationInfoFlow time: ${it}")
                // Both normalised times, including 0 for a missing one, are formatted by
                // DateTimeUtil.getTimeHHMMSSFormatString.
                IrrigationInfo(
                    lastIrrigationTime = DateTimeUtil.getTimeHHMMSSFormatString(it.lastIrrigationTime),
                    endIrrigationTime = DateTimeUtil.getTimeHHMMSSFormatString(it.endIrrigationTime),
                    volume = finalValue
                )
            }
        }
    }

    override fun getAutoIrrigationActionFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // Unlike the switch flow, the default here is null.
        return getPropertyOrDefaultFlow(onlineStatus, thingID, autoAction, null)
    }

    override fun getControllerTimeOnceParams(thingID: String, totalTime: String): Map<String, Any> {
        // totalTime goes in unchanged as a string under autoAction.time.total, with option "time".
        return mapOf(
            autoAction to AutoActionParam(
                option = "time",
                time = TimeParam(
                    type = "once",
                    total = totalTime
                )
            ).toMap()
        )
    }

    override fun getControllerVolumeOnceParams(
        thingID: String,
        volume: Number
    ): Map<String, Any> {
        // volume is truncated to Int before both fields are filled. Example: 10.7 gives value 10
        // and valueGal convertLToGallons(10), which is 3.
        return mapOf(
            autoAction to AutoActionParam(
                option = "volume",
                volume = VolumeParam(
                    type = "once",
                    value = volume.toInt(),
                    valueGal = convertLToGallons(volume.toInt())
                )
            ).toMap()
        )
    }

    override fun getLast30DaysHistoryFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        return getPropertyOrDefaultFlow(onlineStatus, thingID, last30Days, null)
    }

    /**
     * thingID is not used; the request carries only the history string under "getHistory".
     */
    override fun readRecentHistory(thingID: String, history: String): Map<String, Any> {
        return mapOf(
            "getHistory" to history
        )
    }

    override fun getVolumeUnitFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Any?> {
        // Defaults to null here, whereas getIrrigationInfoFlow treats a missing unit as 0.
        return getPropertyOrDefaultFlow(onlineStatus, thingID, volumeUnit, null)
    }

    /**
     * Serialised form of the autoAction command; the builders above set time for option "time" and
     * volume for option "volume".
     */
    data class AutoActionParam(
        val option: String = "time", // time | volume
        val time: TimeParam? = null,
        val volume: VolumeParam? = null
    ) {
        fun toMap(): Map<String, Any> {
            val gson = Gson()
            // Gson leaves out null fields by default, so a time-only param has no volume key.
            // Numbers read back into a Map become Double, so a value of 10 is sent as 10.0.
            return gson.fromJson(gson.toJson(this), Map::class.java) as Map<String, Any>
        }
    }

    data class TimeParam(
        val type: String,
        val total: String
    )

    data class VolumeParam(
        val type: String,
        val value: Int,
        val valueGal: Int
    )

    /**
     * Irrigation times as Long, where 0L stands for absent.
     */
    data class IrrigationStatus(
        val lastIrrigationTime: Long = 0L,
        val endIrrigationTime: Long = 0L
    )

    /**
     * Both inputs go through toValidString first, so a blank string, "0", a numeric zero or an
     * unsupported type all count as missing and become 0L. Example: last 1700000100 and end
     * 1700000000 keep the last time and set end to 0L.
     */
    fun checkIrrigationTime(lastIrrigationTime: Any? = null, endIrrigationTime: Any? = null): IrrigationStatus {
        val lastTime = toValidString(lastIrrigationTime)
        val endTime = toValidString(endIrrigationTime)
        return when {
            lastTime.isNotEmpty() && endTime.isNotEmpty() -> {
                // 若两者都有效，先比较大小，lastIrrigationTime > endIrrigationTime 则 endIrrigationTime = 0
                if (lastTime > endTime) IrrigationStatus(
                    lastIrrigationTime = lastTime.toLong(),
                    endIrrigationTime = 0L
                ) else IrrigationStatus(lastIrrigationTime = lastTime.toLong(), endIrrigationTime = endTime.toLong())
            }
            lastTime.isNotEmpty() -> {
                // 有值的一方返回值，另一方为零
                IrrigationStatus(lastIrrigationTime = lastTime.toLong(), endIrrigationTime = 0L)
            }
            endTime.isNotEmpty() -> {
                // 有值的一方返回值，另一方为零
                IrrigationStatus(lastIrrigationTime = 0L, endIrrigationTime = endTime.toLong())
            }
            else -> {
                // 都没有有效值
                IrrigationStatus()
            }
        }
    }

    private fun toValidString(any: Any?): String {
        return when (any) {
            // A Number counts as zero when it truncates to 0, so 0.5 is treated as missing; any
            // type other than String or Number also maps to empty.
            null -> ""
            is String -> if (any.isBlank() || any == "0") "" else any
            is Number -> if (any.toLong() == 0L) "" else any.toString()
            else -> ""
        }
    }
}
