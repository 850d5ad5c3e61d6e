/*
 * Turns a thermostat-style device's raw status properties, read by key through the base class
 * either as a snapshot or as a flow, into typed temperatures, work modes, boost settings, work
 * state and home-card data, and builds the parameter maps sent when these are changed. Raw numbers
 * are scaled: the current temperature by currentTemperatureThreshold (10) and every target
 * temperature by targetTemperatureThreshold, dividing on the way in and multiplying on the way
 * out. The target shown depends on the work mode; snapshot getters branch on getWorkMode, while
 * flow getters use flatMapLatest over the work mode flow, so a mode change switches which property
 * is followed. The card and humiture flows combine these per-property flows. Scene range checks go
 * to the SceneRangeValueDelegate held by each instance.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.device.DeviceStatusManager.OnlineStatus
import com.galrenex.common.model.FaultState
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.model.TRVWorkState
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.TargetTemperatureFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteTargetFunction
import com.galrenex.common.protocol.functions.TrvFaultFunction
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.protocol.functions.WorkStateFunction

import java.util.Locale

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

/**
 * The conversion helpers in the Utils region are member extensions, so code outside this class can
 * only call them with an instance of it as dispatch receiver.
 */
open class UIID7017Protocol : BaseProtocol(),
    SensorTemperatureFunction,
    WorkModeFunction,
    TargetTemperatureFunction,
    SceneRangeValueFunction,
    LocalSceneFunction,
    InfoShowCardFunction,
    HomeHumitureFunction,
    ThermostatRemoteTargetFunction,
    WorkStateFunction,
    TrvFaultFunction {
    // region property
    private val defaultWorkMode = WorkMode.Manual.value // 默认工作模式为manual

    /**
     * Returned as-is by getManTargetTemperature when manTargetTemp is absent or not numeric, so it
     * is already in display degrees and is never divided by targetTemperatureThreshold.
     */
    internal val defaultManTargetTemp = 19.0f // 默认目标温度为19

    /**
     * Example: a reported 215 becomes 21.5 degrees; getServerSceneTemperature and
     * getSourceHumitureUpdatedParams multiply by the same factor to go back to the raw scale.
     */
    override val currentTemperatureThreshold = 10f // 当前温度从服务端取值时需要除以该倍数，得到的结果是当前温度

    /**
     * isInRange and isInRangeAndCrossValues both forward to this one object, so whatever state it
     * keeps is per protocol instance.
     */
    val sceneDelegate = SceneRangeValueDelegate()
    // endregion property

    // region Temperature
    override fun getCurrentTemperature(onlineStatus: OnlineStatus, thingID: String): Flow<Number>? =
        getPropertyFlow(onlineStatus, thingID, TEMPERATURE_KEY)
            ?.filterIsInstance<Number>()

    /**
     * 获取服务器场景下需要设置的温度数值
     * @param value 场景下的目标温度
     */
    override fun getServerSceneTemperature(value: Number): Number {
        // Example: a scene target of 21.5 is returned as 215.0, the raw scale the temperature
        // property uses.
        return value.toFloat() * this.currentTemperatureThreshold
    }

    /**
     * Same key that getCurrentTemperature reads, so key-based matching and the temperature flow
     * refer to one property.
     */
    override val temperatureKey: String
        get() = TEMPERATURE_KEY
    // endregion Temperature

    // region WorkMode
    override fun getLastWorkMode(thingID: String): Int? =
        getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, LAST_WORK_MODE_KEY)
            ?.toSafeInt()

    /**
     * A decimal string such as "1.5" gives null here, because toSafeLong parses strings only as
     * whole numbers.
     */
    override fun getWorkModeEndTime(thingID: String): Long? =
        getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, WORK_MODE_END_TIME_KEY)
            ?.toSafeLong()

    override fun getWorkModeEndTimeFlow(thingID: String): Flow<Long?>? =
        getPropertyFlow(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, WORK_MODE_END_TIME_KEY)
            ?.map { it?.toSafeLong() }

    /**
     * The online status is looked up by id rather than passed in; a string such as "2.0" still
     * yields 2 through the BigDecimal path of toSafeInt.
     */
    override fun getWorkMode(thingID: String): Int? =
        getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, WORK_MODE_KEY)
            ?.toSafeInt()

    override fun getWorkModeFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Int?>? =
        getPropertyFlow(onlineStatus, thingID, WORK_MODE_KEY)
            ?.map { it?.toSafeInt() }

    /**
     * Only a stored Boolean true counts; a string "true" or the number 1 gives false.
     */
    override fun supportBoostMode(thingID: String): Boolean {
        val isSupport = getDeviceStatusProperty(
            onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(thingID),
            thingID = thingID,
            key = "isSupportBoost"
        )
        return isSupport == true
    }

    /**
     * Null and every non-true value map to false, so this flow emits non-null Booleans.
     */
    override fun getBoostSupportFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Boolean?>? =
        getPropertyFlow(onlineStatus, thingID, "isSupportBoost")?.map { it == true }

    override fun getBoostDurationParams(thingID: String): Map<String, Any> {
        // Duration is in seconds and falls back to 300 when the property is missing or cannot be
        // converted to Int.
        val boostDuration = getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, "boostDuration")?.toSafeInt()
            ?: 300  // 5分钟
        // The end time is an absolute millisecond timestamp from the phone clock at call time; for
        // example, 600 seconds gives now + 600000.
        return mapOf(
            "boostDuration" to boostDuration,
            // 设置工作模式结束时间，boostDuration秒后结束
            WORK_MODE_END_TIME_KEY to (System.currentTimeMillis() + boostDuration * 1000)
        )
    }

    /**
     * Same key and 300-second fallback as getBoostDurationParams, but read as Long.
     */
    override fun getBoostDurationSeconds(thingID: String): Long {
        return getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, "boostDuration")?.toSafeLong() ?: 300
    }

    override fun getBoostDurationFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Long?>? {
        return getPropertyFlow(onlineStatus, thingID, "boostDuration")?.map { it?.toSafeLong() }
    }

    override fun setBoostDurationParams(thingID: String, boostDuration: Long): Map<String, Any> {
        // Same map shape as getBoostDurationParams with a caller-supplied duration; for example,
        // 900 gives now + 900000 ms.
        return mapOf(
            "boostDuration" to boostDuration,
            // 设置工作模式结束时间，boostDuration秒后结束
            WORK_MODE_END_TIME_KEY to (System.currentTimeMillis() + boostDuration * 1000L)
        )

    }

    /**
     * The mode is sent as a string, for example 2 becomes "2"; the readers accept that form back
     * through toSafeInt.
     */
    override fun getChangeWorkModeParams(value: Int): Map<String, Any> {
        return mapOf(
            WORK_MODE_KEY to value.toString()
        )
    }
    // endregion WorkMode

    // region Target Temperature
    override fun getManTargetTemperature(onlineStatus: OnlineStatus, thingID: String): Float? {
        // Unlike the other per-mode getters, which return null when the value is missing, this one
        // falls back to 19 degrees.
        return getDeviceStatusProperty(
            onlineStatus,
            thingID,
            MAN_TARGET_TEMP_KEY
        )?.toSafeFloat()?.dividedBy(targetTemperatureThreshold) ?: defaultManTargetTemp
    }

    /**
     * The flow variants emit null for a missing or unparseable value instead of applying the
     * 19-degree default.
     */
    fun getManTargetTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, MAN_TARGET_TEMP_KEY)
            ?.map { it?.toSafeFloat()?.dividedBy(targetTemperatureThreshold) }
    }

    fun getAutoTargetTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, AUTO_TARGET_TEMP_KEY)
            ?.map { it?.toSafeFloat()?.dividedBy(targetTemperatureThreshold) }
    }

    fun getEcoTargetTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, ECO_TARGET_TEMP_KEY)
            ?.map { it?.toSafeFloat()?.dividedBy(targetTemperatureThreshold) }
    }

    override fun getBoostTargetTemperature(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Float {
        // Constant 35.0 whatever the arguments; the target reported while in Boost comes from
        // curTargetTemp in getTargetTemperature.
        return 35.0f
    }

    fun getTimerTargetTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, TIMER_TARGET_TEMP_KEY)
            ?.map { it?.toSafeFloat()?.dividedBy(targetTemperatureThreshold) }
    }

    fun getCurTargetTemperatureFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Float?>? {
        return getPropertyFlow(onlineStatus, thingID, CUR_TARGET_TEMP_KEY)
            ?.map { it?.toSafeFloat()?.dividedBy(targetTemperatureThreshold) }
    }

    override fun getAutoTargetTemperature(onlineStatus: OnlineStatus, thingID: String): Float? {
        return getDeviceStatusProperty(onlineStatus, thingID, AUTO_TARGET_TEMP_KEY)
            ?.toSafeFloat()?.dividedBy(targetTemperatureThreshold)
    }

    override fun getEcoTargetTemperature(onlineStatus: OnlineStatus, thingID: String): Float? {
        return getDeviceStatusProperty(onlineStatus, thingID, ECO_TARGET_TEMP_KEY)
            ?.toSafeFloat()?.dividedBy(targetTemperatureThreshold)
    }

    override fun getTimerTargetTemperature(onlineStatus: OnlineStatus, thingID: String): Float? {
        return getDeviceStatusProperty(onlineStatus, thingID, TIMER_TARGET_TEMP_KEY)
            ?.toSafeFloat()?.dividedBy(targetTemperatureThreshold)
    }

    fun getCurTargetTemperature(onlineStatus: OnlineStatus, thingID: String): Float? {
        return getDeviceStatusProperty(onlineStatus, thingID, CUR_TARGET_TEMP_KEY)
            ?.toSafeFloat()?.dividedBy(targetTemperatureThreshold)
    }

    override fun getTargetTemperature(onlineStatus: OnlineStatus, thingID: String): Float? {
        // The mode is read with the online status looked up by id, while each target read uses the
        // onlineStatus passed in.
        return when (getWorkMode(thingID)) {
            WorkMode.Manual.value -> getManTargetTemperature(onlineStatus, thingID)
            WorkMode.Auto.value -> getAutoTargetTemperature(onlineStatus, thingID)
            WorkMode.Eco.value -> getEcoTargetTemperature(onlineStatus, thingID)
            // Boost, an unknown mode and a null mode all read curTargetTemp.
            WorkMode.Boost.value -> getCurTargetTemperature(
                onlineStatus,
                thingID
            )

            WorkMode.Timer.value -> getTimerTargetTemperature(onlineStatus, thingID)
            else -> getCurTargetTemperature(onlineStatus, thingID)
        }
    }

    override fun getTargetTemperatureFlow(
        onlineStatus: OnlineStatus,
        thingID: String
    ): Flow<Float?>? {
        // All candidate flows are built before switching; flatMapLatest then cancels the previous
        // mode's flow, so going from Manual to Eco stops manTargetTemp values and starts
        // ecoTargetTemp ones.
        val workModeFlow = getWorkModeFlow(onlineStatus, thingID)
        val manTargetTempFlow = getManTargetTemperatureFlow(onlineStatus, thingID)
        val autoTargetTempFlow = getAutoTargetTemperatureFlow(onlineStatus, thingID)
        val ecoTargetTempFlow = getEcoTargetTemperatureFlow(onlineStatus, thingID)
        val timerTargetTempFlow = getTimerTargetTemperatureFlow(onlineStatus, thingID)
        val boostTargetTempFlow = getCurTargetTemperatureFlow(onlineStatus, thingID)
        // A null work mode flow makes the whole result null, while a null per-mode flow becomes
        // flowOf(null), which emits a single null target.
        return workModeFlow?.flatMapLatest { workMode ->
            when (workMode) {
                WorkMode.Manual.value -> manTargetTempFlow
                WorkMode.Auto.value -> autoTargetTempFlow
                WorkMode.Eco.value -> ecoTargetTempFlow
                WorkMode.Boost.value -> boostTargetTempFlow
                WorkMode.Timer.value -> timerTargetTempFlow
                else -> boostTargetTempFlow
            } ?: flowOf(null)
        }
    }

    /**
     * Only the manual target is written, whatever the current mode; the value is scaled up, so
     * with a threshold of 10, 21.5 would become 215.0.
     */
    override fun getChangeTargetTemperatureParams(value: Float): Map<String, Any> {
        return mapOf(
            MAN_TARGET_TEMP_KEY to value * this.targetTemperatureThreshold,
        )
    }
    // endregion  Target Temperature
    // region Utils
    fun Any.toSafeFloat(): Float? = when (this) {
        is Number -> this.toFloat()
        is String -> this.toFloatOrNull()
        else -> null
    }

    /**
     * Decimal strings go through BigDecimal so "21.7" yields 21 (truncated), and an unparseable
     * string yields null.
     */
    fun Any.toSafeInt(): Int? = when (this) {
        is Number -> this.toInt()
        is String -> runCatching { this.toBigDecimalOrNull()?.toInt() }.getOrNull()
        else -> null
    }

    /**
     * Unlike toSafeInt, a decimal string such as "21.7" yields null here instead of a truncated
     * value.
     */
    fun Any.toSafeLong(): Long? = when (this) {
        is Number -> this.toLong()
        is String -> this.toLongOrNull()
        else -> null
    }

    /**
     * Null passes through unchanged; for example, 190f.dividedBy(10f) is 19.0, and a zero divisor
     * gives Infinity or NaN under float rules.
     */
    fun Float?.dividedBy(value: Float): Float? = this?.let { it / value }

    // endregion Utils

    // region CardInfo

    override fun getCardShowInfo(onlineStatus: OnlineStatus, thingID: String): Flow<Map<*, *>> {
        // Missing flows are replaced with flowOf(null) so combine still gets one value from each
        // source and can produce a card.
        val currentTemperatureFlow = getCurrentTemperature(onlineStatus, thingID)
            ?: flowOf(null)
        val targetTemperatureFlow = getTargetTemperatureFlow(onlineStatus, thingID)
            ?: flowOf(null)
        // Because generics are erased, this cast accepts any Flow; the fallback is used only when
        // getWorkStateFlow returns null.
        @Suppress("UNCHECKED_CAST")
        val workStateFlow = (getWorkStateFlow(onlineStatus, thingID) as? Flow<String?>)
            ?: flowOf(null)
        // combine emits only after every source has emitted once, then again on each new value
        // from any source; distinctUntilChanged drops maps equal to the previous one.
        return combine(
            currentTemperatureFlow,
            targetTemperatureFlow,
            workStateFlow,
        ) { currentTemperature, targetTemperature, workState ->
            Log.d("UIID1770Protocol", "getCardShowInfo: $currentTemperature, targetTemperature: $targetTemperature")
            // Locale.US keeps a dot as the decimal separator; for example, a raw 215 becomes
            // "21.5", and null becomes "--".
            val temperatureStr = currentTemperature?.let {
                String.format(Locale.US,"%.1f", it.toFloat() / this.currentTemperatureThreshold)
            } ?: "--"
            // The target is already divided by targetTemperatureThreshold in its flow, so it is
            // only formatted here.
            val targetTemperatureStr = targetTemperature?.let {
                String.format(Locale.US,"%.1f", it)
            } ?: "--"
            mapOf(
                "temperature" to temperatureStr,
                "targetTemperature" to targetTemperatureStr,
                "workState" to TRVWorkState.fromValue(workState),
                "temperatureUnit" to "℃",
                "type" to "Thermostat"
            )
        }.distinctUntilChanged()
    }

    // endregion CardInfo

    //region HomeWeather
    override fun getHumitureFlow(thingID: String): Flow<Humiture?> {
        // Switches to a fresh temperature flow whenever the online status changes and emits null
        // when none exists; the leading U+200E left-to-right mark keeps the degree text in order
        // in right-to-left layouts, and the value is not rounded, so 215 shows as "21.5℃".
        return DeviceStatusManager.observeAllOnlineStatus(thingID)
            .flatMapLatest { status ->
                getCurrentTemperature(status, thingID)
                    ?.map { Humiture(temperatureC = "\u200E${it.toFloat() / currentTemperatureThreshold}℃") }
                    ?: flowOf(null)
            }
    }
    //endregion HomeWeather

    //region others
    override fun getSourceHumitureUpdatedParams(sourceHumitureData: SourceHumitureData): Map<String, Any>? {
        val data = sourceHumitureData
        // Returns null unless both temperature and trigTime are present; the temperature is scaled
        // up, so 21.5 is sent as 215.0.
        val temperature = data.temperature ?: return null
        val trigTime = data.trigTime ?: return null
        return mapOf(
            TEMPERATURE_KEY to temperature * this.currentTemperatureThreshold,
            TRIG_TIME_KEY to trigTime,
            "ASYNC" to 2
        )
    }
    //endregion others

    //region SceneRangeValue
    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        return sceneDelegate.isInRange(key, value, oldDeviceStatus, newDeviceStatus)
    }

    override fun isInRangeAndCrossValues(
        relatedId: String,
        inRange: Boolean
    ): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId, inRange)
    }

    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // Every key and status pair counts as changed, so callers re-evaluate on each update.
        return true
    }
    // endregion SceneRangeValue

    override fun getWorkState(thingID: String): Any? {
        // Returns the raw value without conversion; getCardShowInfo hands the flow form to
        // TRVWorkState.fromValue.
        return getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingID), thingID, WORK_STATE_KEY)
    }

    override fun getWorkStateFlow(onlineStatus: OnlineStatus, thingID: String): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingID, WORK_STATE_KEY)
    }

    /**
     * The fault value is returned raw, with no conversion.
     */
    override fun getFaultState(thingId: String): Any? {
        return getDeviceStatusProperty(DeviceStatusManager.getOnlineStatusByDeviceId(thingId), thingId, FAULT_STATE_KEY)
    }

    override fun getFaultStateFlow(onlineStatus: OnlineStatus, thingId: String): Flow<Any?>? {
        return getPropertyFlow(onlineStatus, thingId, FAULT_STATE_KEY)
    }

    /**
     * These names serve both as device status keys to read and as keys in the outgoing parameter
     * maps.
     */
    companion object{
        private const val WORK_MODE_KEY = "workMode"
        private const val LAST_WORK_MODE_KEY = "lastWorkMode"
        private const val TEMPERATURE_KEY = "temperature"
        private const val MAN_TARGET_TEMP_KEY = "manTargetTemp"
        private const val AUTO_TARGET_TEMP_KEY = "autoTargetTemp"
        private const val ECO_TARGET_TEMP_KEY = "ecoTargetTemp"
        private const val TIMER_TARGET_TEMP_KEY = "timerTargetTemp"
        private const val CUR_TARGET_TEMP_KEY = "curTargetTemp"
        private const val TRIG_TIME_KEY = "trigTime"
        private const val WORK_MODE_END_TIME_KEY = "workModeTime" // 工作模式结束时的时间戳
        private const val WORK_STATE_KEY = "workState"
        private const val FAULT_STATE_KEY = "fault" // TRV异常
    }
}
