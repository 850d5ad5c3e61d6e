/*
 * Adapts a temperature and humidity sensor to the app's card, chart, home-screen and local-scene
 * interfaces. Live readings come from getPropertyFlow, one flow per status key, filtered to
 * strings and combined into display maps or Humiture values. History is fetched once over HTTP at
 * hourly granularity. Humidity support is decided per device: sub-devices of the current gateway
 * ask the zigbee service, and other devices check cached status for a humidity value. Most range
 * logic is forwarded to one SceneRangeValueDelegate, and isSceneFirstTrigger is instance state
 * that makes the first call to isTriggerParamsStatusChanged report a change.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.http.HttpClient
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.Humiture
import com.galrenex.common.model.SourceHumitureData
import com.galrenex.common.protocol.api.GetDeviceUsageDataRequest
import com.galrenex.common.protocol.delegate.SceneRangeValueDelegate
import com.galrenex.common.protocol.functions.ChartHistoryFunction
import com.galrenex.common.protocol.functions.HistoryType
import com.galrenex.common.protocol.functions.HomeHumitureFunction
import com.galrenex.common.protocol.functions.IHistoryResponse
import com.galrenex.common.protocol.functions.InfoShowCardFunction
import com.galrenex.common.protocol.functions.LocalSceneDelayFunction
import com.galrenex.common.protocol.functions.LocalSceneFunction
import com.galrenex.common.protocol.functions.SceneRangeValueFunction
import com.galrenex.common.protocol.functions.SensorHumidityFunction
import com.galrenex.common.protocol.functions.SensorTemperatureFunction
import com.galrenex.common.protocol.functions.ThermostatRemoteSourceFunction
import com.galrenex.common.protocol.functions.UnitFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.transformLatest

class UIID7033Protocol: BaseProtocol(),
    SensorHumidityFunction,
    SensorTemperatureFunction,
    InfoShowCardFunction,
    HomeHumitureFunction,
    ChartHistoryFunction,
    SceneRangeValueFunction,
    LocalSceneDelayFunction,
    UnitFunction,LocalSceneFunction, ThermostatRemoteSourceFunction {

    /**
     * Keys into the device status map; TRIG_TIME_KEY is read only by getSourceHumitureData.
     */
    companion object {
        const val TAG = "UIID7033Protocol"
        const val TEMPERATURE_KEY = "temperature"
        const val HUMIDITY_KEY = "humidity"
        const val UNIT_KEY = "tempUnit"
        const val TEMPERATURE_F_KEY = "temperatureF"
        private const val TRIG_TIME_KEY = "trigTime"
    }

    /**
     * The four scene range overrides all forward to this single instance, so whatever it keeps
     * between calls is shared by them.
     */
    val sceneDelegate = SceneRangeValueDelegate()

    override fun recordLastConditionStatus(key: String, status: Boolean) {
        sceneDelegate.recordLastConditionStatus(key, status)
    }


    override suspend fun getHistoryData(
        context: Context,
        deviceId: String
    ): IHistoryResponse? {
        // Returns the parsed response on success and null on a failed result or any exception.
        // apply hands back the same response after its history lists are normalised.
        return try {
            val request = GetDeviceUsageDataRequest(
                context = context,
                deviceId = deviceId,
                dateType = InfoShowCardFunction.ChartDataType.HOURLY.value
            )
            val result = HttpClient.getInstance().execute(request)

            if (result.isSuccess) {
                result.getOrNull()?.apply {
                    // allNullOrEmpty is also true when tempHistory or its hourly list is null, so
                    // all-null data is stored as an empty list. For example, [null, null] becomes
                    // [], while [null, 21.5] is kept.
                    if (allNullOrEmpty(tempHistory?.hourly)) {
                        tempHistory?.hourly = emptyList()
                    }

                    if (allNullOrEmpty(humHistory?.hourly)) {
                        humHistory?.hourly = emptyList()
                    }
                }
            } else {
                val error = result.exceptionOrNull()
                Log.e(TAG, "获取温湿度数据失败: ${error!!.message}")
                null
            }

        } catch (e: Exception) {
            // An exception thrown while building or executing the request ends here and also
            // yields null.
            Log.e(TAG, "获取温湿度数据失败 catch error:",e)
            null
        }
    }

    /**
     * An unknown device id yields false.
     */
    private suspend fun isSupportHumidity(context: Context,deviceId: String) : Boolean{
        val device = DeviceRepository.getInstance(context).getDeviceById(deviceId)
        device?.apply {
            // A device whose parent is this gateway is a zigbee sub-device, and a null zigbee
            // service gives false. Any other device counts as supporting humidity only when its
            // cached status holds a non-null humidity value.
            return if (device.parentid == StaticDataManager.getDeviceID()) {
                val zigbeeService = ServiceManager.zigbeeService
                zigbeeService?.subDeviceSupportsCapability(deviceId, HUMIDITY_KEY) == true
            }else{
                val statusProperty = getDeviceStatus(deviceId)
                statusProperty?.get(HUMIDITY_KEY) != null
            }
        }
        return false
    }

    override suspend fun getSupportedHistoryTypes(
        context: Context,
        deviceId: String
    ): List<HistoryType>{
        // Temperature is always offered, and humidity is added only when isSupportHumidity passes.
        return if (isSupportHumidity(context,deviceId)){
            listOf(HistoryType.TEMP,HistoryType.HUMI)
        }else{
            listOf(HistoryType.TEMP)
        }
    }

    override fun getCurrentHumidity(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return getPropertyFlow(
            onlineStatus,
            thingID,
            key = HUMIDITY_KEY
        )?.filter {
            // The filter drops non-String values, but null readings still pass, so collectors of
            // this Flow<String> can receive null.
            it == null || it is String
        } as Flow<String>?
    }

    override fun getCurrentTemperature(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return getPropertyFlow(
            onlineStatus,
            thingID,
            key = TEMPERATURE_KEY
        )?.filter {
            it == null || it is String
        } as Flow<String>?
    }

    /**
     * With no live property flow, falls back to a one-shot flow of the cached unit value, which
     * may itself be null.
     */
    override fun getUnitFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?> {
        return getPropertyFlow(
            onlineStatus,
            thingID,
            key = UNIT_KEY
        )?: flowOf(getDeviceStatus(thingID)?.get(UNIT_KEY))
    }

    override fun getUnit(thingID: String): String {
        val value = getDeviceStatus(thingID)?.get(UNIT_KEY)
         // Unit code 1 gives Fahrenheit. Any other value, including null, "0" or non-numeric text,
         // gives Celsius: "1" gives ℉ and "2" gives ℃.
         return when (value?.toString()?.toIntOrNull()){
            1 -> "℉"
            else -> "℃"
        }
    }

    /**
     * Fahrenheit is read from its own status key rather than converted from the Celsius reading.
     */
    private fun getCurrentTemperatureF(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? {
        return getPropertyFlow(
            onlineStatus,
            thingID,
            key = TEMPERATURE_F_KEY
        )?.filter {
            it == null || it is String
        } as Flow<String>?
    }

    override fun getServerSceneTemperature(value: Number): Number {
        // Passes the value through unscaled, so 25 becomes 25.0f.
        return value.toFloat()
    }

    override val temperatureKey: String get() {
        return TEMPERATURE_KEY
    }

    override suspend fun getCardShowInfo(
        context: Context,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingID: String
    ): Flow<Map<String, Any?>?>? {
        // Humidity support is checked once per call, so the combined flow below keeps the answer
        // it had when it was built.
        val supportHumidity = isSupportHumidity(context,thingID)
        if (!supportHumidity){
            Log.d(TAG, "Device does not support humidity measurement")
        }

        // If any of the four flows is unavailable the whole card returns null, and that includes
        // humidity even for devices without humidity. combine emits only after each flow has
        // emitted at least once.
        val temperatureFlow = getCurrentTemperature(onlineStatus, thingID) ?: return null
        val humidityFlow = getCurrentHumidity(onlineStatus, thingID) ?: return null
        val unit = getUnitFlow(onlineStatus,thingID) ?: return null
        val temperatureFFlow = getCurrentTemperatureF(onlineStatus, thingID) ?: return null

        // 合并 Flow
        return combine(temperatureFlow, humidityFlow, temperatureFFlow, unit) { temp, humidity, tempF, unit ->
            buildCardInfo(temp, tempF, humidity, unit, supportHumidity)
        }
    }

    /**
     * The unit decides which reading is shown: with unit 1, curTemperatureF goes under the
     * temperature key with ℉. Humidity entries and the TemperatureHumidity type appear only when
     * supportHumidity is true.
     */
    private fun buildCardInfo(
        temp: Any?,
        tempF: Any?,
        humidity: Any?,
        unit: Any?,
        supportHumidity: Boolean
    ): Map<String, Any?> {
        val curTemperatureC = formatTemperature(temp)
        val curTemperatureF = formatTemperature(tempF)
        val curHumidity = formatHumidity(humidity)
        val thisUnit = when (unit?.toString()?.toIntOrNull()){
            1 -> "℉"
            else -> "℃"
        }
        return buildMap {
            if (supportHumidity) {
                putAll(
                    mapOf(
                        TEMPERATURE_KEY to if (thisUnit == "℉") curTemperatureF else curTemperatureC,
                        HUMIDITY_KEY to curHumidity,
                        "temperatureUnit" to thisUnit,
                        "humidityUnit" to "%RH",
                        "type" to "TemperatureHumidity"
                    )
                )
            } else {
                putAll(
                    mapOf(
                        TEMPERATURE_KEY to if (thisUnit == "℉") curTemperatureF else curTemperatureC,
                        "temperatureUnit" to thisUnit,
                        "type" to "Temperature"
                    )
                )
            }
        }
    }

    /**
     * transformLatest cancels the previous combine and rebuilds it on every online-status change.
     * A missing flow is replaced by flowOf(null) so combine can still emit. Each string starts
     * with U+200E, a left-to-right mark, so the unit stays after the number in right-to-left
     * layouts.
     */
    override fun getHumitureFlow(thingID: String): Flow<Humiture> =
        DeviceStatusManager.observeAllOnlineStatus(thingID).transformLatest { status ->
            val temperatureFlow = getCurrentTemperature(status, thingID) ?: flowOf(null)
            // This matches getCurrentTemperatureF except that the cast keeps the element type
            // nullable, so it can fall back to flowOf(null).
            val temperatureFFlow = getPropertyFlow(
                status,
                thingID,
                key = TEMPERATURE_F_KEY
            )?.filter {
                it == null || it is String
            } as Flow<String?>? ?: flowOf(null)
            val humidityFlow = getCurrentHumidity(status, thingID) ?: flowOf(null)

            emitAll(combine(temperatureFlow, temperatureFFlow, humidityFlow) { temp, tempF, humidity ->
                Log.d(TAG, "温湿度 $temp $tempF $humidity")
                val faTemp = formatTemperature(temp)
                val faTempF = formatTemperature(tempF)
                val faHumidity = formatHumidity(humidity)

                Humiture(
                    "\u200e${faTemp}℃",
                    "\u200e${faTempF}℉",
                    "\u200e${faHumidity}%RH"
                )
            })
        }

    /**
     * True for a null list, an empty list (all on an empty list is true) or a list of only nulls;
     * [null, 3.0] gives false.
     */
    private fun allNullOrEmpty(list: List<Double?>?): Boolean =
        list?.all { it == null } ?: true

    override fun isInRange(
        key: String,
        value: Any,
        oldDeviceStatus: Map<String, Any?>?,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        return sceneDelegate.isInRange(key,value,oldDeviceStatus,newDeviceStatus)
    }

    override fun paramsKeyTransform(key: String): String {
        return sceneDelegate.paramsKeyTransform(key)
    }

    override fun isInRangeAndCrossValues(relatedId: String, inRange: Boolean): Boolean {
        return sceneDelegate.isInRangeAndCrossValues(relatedId,inRange)
    }


    override fun shouldCancelDelay(
        triggerSource: TriggerSource,
        newDeviceStatus: Map<String, Any?>
    ): Boolean {
        // Trigger sources without device params never cancel a delay.
        val thisDeviceParams = triggerSource.deviceParams ?: return false

        val relatedKeys = listOf(
            "temperatureMin",
            "temperatureMax",
            "humidityMin",
            "humidityMax"
        )

        val curTemperatureStr = newDeviceStatus[TEMPERATURE_KEY]?.toString()
        val curHumidityStr = newDeviceStatus[HUMIDITY_KEY]?.toString()

        val curTemperature = toFloatOrNull(curTemperatureStr)
        val curHumidity = toFloatOrNull(curHumidityStr)

        // Returns true at the first violated Min/Max limit, and a missing or unparseable reading
        // counts as violated. Limits that don't parse as numbers are skipped. With temperatureMin
        // 20 and a current value of "18.5", 18.5 < 20 gives true. With temperatureMax 30 and a
        // current value of "21", the result is false.
        for ((key,value) in thisDeviceParams){
            if (!relatedKeys.contains(key)) continue

            val limit = toFloatOrNull(value.toString()) ?: continue

            when(key){
                "temperatureMin" -> {
                    if (curTemperature == null || curTemperature < limit){
                        return true
                    }
                }
                "temperatureMax" -> {
                   if (curTemperature == null || curTemperature > limit){
                       return true
                   }
                }
                "humidityMin" ->{
                    if (curHumidity == null || curHumidity < limit){
                        return true
                    }
                }
                "humidityMax" -> {
                    if (curHumidity == null || curHumidity > limit){
                        return true
                    }
                }
            }
        }

        return false
    }

    /**
     * Held per protocol instance, not per scene, and cleared by the first call to
     * isTriggerParamsStatusChanged.
     */
    var isSceneFirstTrigger = true

    override fun isTriggerParamsStatusChanged(
        triggerParams: Map<String, Any?>,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // The first call reports a change whatever the statuses are.
        if (isSceneFirstTrigger) {
            isSceneFirstTrigger = false
            return true
        }

        if (oldStatus == null) {
            // With no old status, temperature and humidity keys are expanded to their Min/Max
            // parameter names. So newStatus {temperature, battery} with triggerParams
            // {temperatureMax} gives true.
            return newStatus.keys.flatMap { if (it == TEMPERATURE_KEY || it == HUMIDITY_KEY) listOf("${it}Min", "${it}Max") else listOf(it) }.any { it in triggerParams }
        }

        // 按 Key 比对变化的项
        val changedKeys = buildSet {
            // 提取 newStatus 中与 oldStatus 不同的项
            val diffStatus = newStatus.filterNot { (key, value) -> oldStatus[key] == value }
            // Collects keys whose values differ, plus keys added to or removed from the status.
            addAll(diffStatus.keys)

            // 包含新增的 key
            addAll(newStatus.keys - oldStatus.keys)

            // 包含被删除的 key
            addAll(oldStatus.keys - newStatus.keys)
        }.flatMapTo(mutableSetOf()) {
            // Status keys are mapped to trigger-param names. If old {temperature:"20"} becomes new
            // {temperature:"21"}, the changed set is {temperatureMin, temperatureMax}, so
            // triggerParams holding only humidityMax gives false.
            when (it) {
                TEMPERATURE_KEY, HUMIDITY_KEY -> {
                    listOf("${it}Min", "${it}Max")
                }
                else -> listOf(it)
            }
        }

        Log.d(TAG, "LocalSceneExecutor isTriggerParamsStatusChanged changedKeys: $changedKeys")

        // 命中判定：触发参数包含的字段在变更集合中
        return changedKeys.any { it in triggerParams }
    }

    /**
     * An unparseable string such as "abc" gives null through runCatching, 3 gives 3.0f, and any
     * other type gives null.
     */
    fun toFloatOrNull(value: Any?): Float? {
        return when (value) {
            is String -> runCatching { value.toFloat() }.getOrNull()
            is Number -> value.toFloat()
            else -> null
        }
    }

    override fun getSourceHumitureData(thingID: String): SourceHumitureData {
        val tempStr = DeviceStatusManager.getStatusProperty(thingID, TEMPERATURE_KEY)
        // Raw readings are divided by the thresholds from the base class. A missing or unparseable
        // reading stays null, and trigTime is kept only when it is a String.
        val temperature = toFloatOrNull(tempStr)?.div(currentTemperatureThreshold)

        val humStr = DeviceStatusManager.getStatusProperty(thingID, HUMIDITY_KEY)
        val humidity = toFloatOrNull(humStr)?.div(currentHumidityThreshold)

        val trigTime = DeviceStatusManager.getStatusProperty(thingID, TRIG_TIME_KEY) as? String
        return SourceHumitureData(temperature, humidity,trigTime)
    }

    override fun hasStatusChanged(
        key: String,
        oldStatus: Map<String, Any?>?,
        newStatus: Map<String, Any?>
    ): Boolean {
        // Always returns true, whatever the key or statuses.
        return true
    }
}
