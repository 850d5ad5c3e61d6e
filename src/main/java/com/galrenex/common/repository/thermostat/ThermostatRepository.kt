/*
 * Holds the thermostat state: the controls currently in use, keyed by id, and each thermostat's
 * scene list, keyed by thermostat id. It also publishes the control list to observers through a
 * StateFlow. Data comes in three ways: stored JSON at startup, websocket pushes, and home-page
 * syncs. A home-page sync fetches scenes over HTTP and keeps only controls that have at least two
 * scenes. Control changes go through executeThermostatControl under a mutex. When the websocket is
 * connected, it reports the full list, uploads scenes and notifies the app. Otherwise it runs
 * local scene logic if the thermostat is locally executable. The local-data helpers replace the
 * snapshot with a copy and then write it back to SecureConfigManager.
 */
package com.galrenex.common.repository.thermostat

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.api.TempHumHistoryResponse
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.repository.city_info.TempHumHistoryRequest
import com.galrenex.common.repository.city_info.ThermostatSceneRequest
import com.galrenex.common.repository.city_info.UpdateThermostatSceneListRequest
import com.galrenex.common.repository.thermostat.api.UpdateThermostatSceneListResponse
import com.galrenex.common.repository.thermostat.local.ThermostatDisabledAction
import com.galrenex.common.repository.thermostat.utils.ThermostatUtils
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONObject
import com.galrenex.common.repository.thermostat.api.SceneData
import java.time.Instant

class ThermostatRepository(private val context: Context) {
    val TAG = "ThermostatRepository"
    private val gson = Gson()
    private val mutex = Mutex()

    /**
     * The snapshot is replaced as a whole through copy() and is never mutated in place. Only
     * executeThermostatControl holds the mutex, so other methods swap it without locking.
     */
    private var thermostatData = ThermostatData()
    val disabledAction = ThermostatDisabledAction(this, context)

    /**
     * Separate from realTCDataMap: it can carry controls that realTCDataMap omits, such as ones
     * dropped for having fewer than two scenes, or a pushed list of a different size.
     */
    private val temp_control = MutableStateFlow<List<TempControl>>(emptyList())

    companion object {
        @Volatile
        private var instance: ThermostatRepository? = null

        // Double-checked locking on the @Volatile field, so only one instance is built. It keeps
        // the application context rather than the caller's.
        fun getInstance(context: Context): ThermostatRepository {
            return instance ?: synchronized(this) {
                instance ?: ThermostatRepository(context.applicationContext).also {
                    instance = it
                }
            }
        }
    }

    /**
     * Empty storage leaves the default snapshot. Any parse or init exception resets the snapshot
     * to empty in memory but does not overwrite the stored JSON.
     */
    suspend fun loadLocalData() {
        try {
            val sourceTemp = SecureConfigManager.getString("THERMOSTAT_LOCAL_KEY")
            Logger.d(TAG, "加载本地温控器数据: $sourceTemp")
            if (sourceTemp.isEmpty() || sourceTemp.length <= 0) return
            // removeSurrounding strips one pair of quotes only if the value both starts and ends
            // with one.
            val jsonData = sourceTemp.removeSurrounding("\"")
            // Gson returns null for JSON text "null", so the fallback keeps the snapshot non-null.
            thermostatData = gson.fromJson(jsonData, ThermostatData::class.java) ?: ThermostatData()
            // initLocalThermostat acts only while the websocket is down. The flow is then seeded
            // from realTCDataMap, so observers start with the stored controls.
            initLocalThermostat()
            updateThemControlList(getTempControls())
        } catch (e: Exception) {
            Logger.e(TAG, "加载本地温控器数据失败 $e")
            thermostatData = ThermostatData()
        }
    }

    /**
     * The flow always gets the pushed list first. The stored map changes only when the list is
     * empty (everything is cleared and saved) or when its size equals the stored count (the map is
     * replaced). Example: with 3 stored, a push of 3 replaces realTCDataMap, while a push of 2
     * only updates the flow.
     */
    fun handleTempControlWebsocket(params: JSONObject) {
        val type = object : TypeToken<List<TempControl>>() {}.type
        val tempControls: List<TempControl> = gson.fromJson<List<TempControl>>(
            params.optJSONArray("temp_control").toString(), type
        )
        updateThemControlList(tempControls)
        // Compares against realTCDataMap, not the flow that was just updated. A same-size push
        // that swaps one id for another therefore counts as an update.
        val isUpdate = tempControls.size == getTempControls().size
        Logger.d(TAG, "收到长连接温控器 ${if (isUpdate) "更新" else "增删"}: $tempControls")
        if (tempControls.isEmpty()) {
            thermostatData = ThermostatData()
            saveLocalData()
        } else if (isUpdate) {
            updateRealTCDataList(tempControls)
        }
    }

    fun updateThemControlList(tempControl: List<TempControl>) {
        temp_control.value = tempControl
    }

    /**
     * Publishes first so observers are not held up by the scene requests inside
     * parserTempControlAndScene.
     */
    suspend fun updateTempControlFromHomePage(tempControl: List<TempControl>) {
        Logger.d(TAG, "同步首页温控器数据: $tempControl")
        updateThemControlList(tempControl)
        parserTempControlAndScene(tempControl)
    }

    fun getTempControlFlow(): Flow<List<TempControl>> {
        return temp_control
    }

    /**
     * Both flows read DeviceInfoRepository params with a null default. "temp_control" is decoded
     * as a list and "updateTempControl" as one control.
     */
    fun getDeviceInfoTempControlFlow(): Flow<List<TempControl>> {
        val type = object : TypeToken<List<TempControl>>() {}.type
        return DeviceInfoRepository.getDeviceInfoParamFlow("temp_control", type, null)
    }

    fun getUpdateTempControlFlow(): Flow<TempControl> {
        val type = object : TypeToken<TempControl>() {}.type
        return DeviceInfoRepository.getDeviceInfoParamFlow("updateTempControl", type, null)
    }


    /**
     * Resets both params to empty strings, so the action flow next emits an empty action.
     */
    fun clearThermostatAction() {
        DeviceInfoRepository.setDeviceInfoParam("thermostatAction", "")
        DeviceInfoRepository.setDeviceInfoParam("payload", "")
    }

    /**
     * Each emitted string is wrapped as a one-entry map under the key "action".
     */
    fun getThermostatActionFlow(): Flow<Map<*, *>> {
        val type = object : TypeToken<String>() {}.type
        return DeviceInfoRepository.getDeviceInfoParamFlow("thermostatAction", type, "").map { actionType ->
            val action = actionType
            Log.d(TAG, "getThermostatActionFlow: $action")
            mapOf(
                "action" to action
            )
        }
    }

    /**
     * Does nothing while the websocket is down. All exceptions are logged and swallowed, so a
     * failed request or parse leaves the previous snapshot in place.
     */
    suspend fun parserTempControlAndScene(controls: List<TempControl>) {
        if (!ThermostatUtils.isWebSocketConnected()) return
        try {
            if (controls.isEmpty()) { Logger.d(TAG, " controls 为空");return }
            val tcSceneList = reqThermostatScene()
            val sceneDataList: MutableMap<String, MutableList<SceneData>> =
                mutableMapOf<String, MutableList<SceneData>>()
            Log.d(TAG, "获取场景列表  ${tcSceneList.size}")

            // With no scenes from the server and none cached, the snapshot is cleared in memory
            // only. No save follows, so the stored JSON keeps its old content until the next save.
            if (tcSceneList.isEmpty() && thermostatData.sceneArrayMap.isEmpty()) {
                Logger.d(TAG, "本地Scene为空")
                thermostatData = ThermostatData()
                return
            }

            // Cached scene lists are used only when the server returned none. Otherwise they are
            // discarded in favour of the server's grouping.
            if (tcSceneList.isEmpty()) {
                Logger.d(TAG, "tcSceneList 为空，从本地获取: $sceneDataList")
                sceneDataList.putAll(thermostatData.sceneArrayMap.mapValues { it.value.toMutableList() })
            }

            // Each server scene is grouped under the id of its associated device. When the server
            // returned nothing, this loop adds nothing and the cached lists stand.
            Log.d(TAG, "场景映射数据: $sceneDataList")

            // 映射数据
            tcSceneList.forEach { sceneData ->
                sceneDataList.getOrPut(sceneData.associatedDevice.params.id) { mutableListOf() }
                    .add(sceneData)
            }

            val realTCDataMap: MutableMap<String, TempControl> =
                mutableMapOf<String, TempControl>()
            val sceneArrayMap: MutableMap<String, List<SceneData>> =
                mutableMapOf<String, List<SceneData>>()
            controls.forEach { tempControl ->
                tempControl.apply {
                    val scenes = sceneDataList[this.id]
                    if (scenes != null) {
                        // Example: control A with 3 scenes is kept, B with 1 is dropped, and C
                        // with no scenes is dropped silently. Both maps are rebuilt from scratch,
                        // so controls missing from `controls` are removed as well.
                        if (scenes.size >= 2) {
                            realTCDataMap[id] = this
                            sceneArrayMap[this.id] = scenes
                            scenes.forEachIndexed { index, scene -> Log.d(TAG, "温控器 ${this.id} 的场景数据 $index: ${gson.toJson(scene)}") }
                        } else {
                            Log.d(TAG, "温控器 ${this.id} 不符合条件（场景数量不足2个），不显示")
                        }
                    }
                }
            }
            thermostatData = thermostatData.copy(
                realTCDataMap = realTCDataMap,
                sceneArrayMap = sceneArrayMap
            )
            Logger.d(TAG, "更新本地数据 sceneArrayMap ${thermostatData.sceneArrayMap.keys}")
            saveLocalData()
        } catch (e: Exception) {
            Logger.e(TAG, "解析场景数据失败 $e")
        }
    }

    fun getTempControls(): List<TempControl> {
        return thermostatData.realTCDataMap.values.toList()
    }

    /**
     * Returns null both on an unsuccessful result and on an exception, so callers cannot tell the
     * two apart.
     */
    private suspend fun updateThermostatScene(scenes: List<SceneData>): UpdateThermostatSceneListResponse? {
        try {
            scenes.forEach {
                Log.d(TAG, "updateThermostatScene:  上报的场景信息 $it")
            }
            val request = UpdateThermostatSceneListRequest(context, scenes)
            val httpClient = HttpClient.getInstance()
            val result = httpClient.execute(request)
            return if (result.isSuccess) {
                val response = result.getOrNull()
                Log.d(TAG, " 更新温控器场景信息成功: $response ")
                response
            } else {
                null
            }
        } catch (e: Exception) {
            Logger.e(TAG, "更新温控器场景信息异常 $e")
            return null
        }
    }

    /**
     * Requests pages of 30 from index 0 and continues while a page comes back full. Example: 65
     * scenes take three requests (30, 30, 5). Exactly 60 takes a third request that returns fewer
     * than 30 and stops. A failed page ends the loop, and the scenes gathered so far are returned.
     */
    private suspend fun reqThermostatScene(): MutableList<SceneData> {
        val allScenes = mutableListOf<SceneData>()
        var pageIndex = 0
        val pageSize = 30
        var hasMoreData = true

        val httpClient = HttpClient.getInstance()
        var result =
            httpClient.execute(ThermostatSceneRequest(context, StaticDataManager.getDeviceID(), pageIndex, pageSize))

        while (hasMoreData) {
            hasMoreData = if (result.isSuccess) {
                val response = result.getOrNull()
                val scenes = response?.scenes
                if (scenes != null) {
                    allScenes.addAll(scenes)
                    scenes.size == pageSize
                } else false
            } else false

            if (hasMoreData) {
                pageIndex++
                result = httpClient.execute(
                    ThermostatSceneRequest(
                        context,
                        StaticDataManager.getDeviceID(),
                        pageIndex,
                        pageSize
                    )
                )
            }
        }
        return allScenes
    }

    /**
     * The result is success in every branch. A null value is the failure signal. "last" is the
     * current UTC time in ISO-8601 form from Instant.toString.
     */
    suspend fun getChartSourceData(context: Context, deviceid: String): Result<TempHumHistoryResponse?> {
        try {
            val request = TempHumHistoryRequest(context)
            request.setParams(mapOf(
                "deviceid" to deviceid,
                "last" to Instant.now().toString()
            ))
            val httpClient = HttpClient.getInstance()
            val result = httpClient.execute(request)

            return if (result.isSuccess) {
                val response = result.getOrNull()!!
                Log.d(TAG, "成功获取温湿度数据: ${response.tempHistory}")
                Result.success(response)
            } else {

                Log.e(TAG, "获取温湿度数据失败: ${result.exceptionOrNull()!!.message}")
                Result.success(null)
            }
        } catch (e: Exception) {
            Logger.e(TAG, "获取温湿度数据失败 $e")
            return Result.success(null)
        }

    }

    /**
     * Serializes the whole snapshot. A failure is only logged, so memory and storage can drift
     * apart.
     */
    private fun saveLocalData() {
        try {
            val json = gson.toJson(thermostatData)
            SecureConfigManager.putString("THERMOSTAT_LOCAL_KEY", json!!)
            Logger.d(TAG, "保存本地温控器数据成功， $json")
        } catch (e: Exception) {
            Logger.e(TAG, "保存本地温控器数据失败 $e")
        }
    }

    //----------------- 本地数据更新 -----------------
    fun updateRealTCData(tcID: String, tempControl: TempControl) {
        // Adds the entry or replaces the one with the same id, then saves.
        thermostatData = thermostatData.copy(
            realTCDataMap = thermostatData.realTCDataMap + (tcID to tempControl)
        )
        saveLocalData()
    }

    private fun updateRealTCDataList(tempControls: List<TempControl>) {
        // LinkedHashMap keeps the push order. A duplicate id keeps its first position but takes
        // the last value.
        val realTCDataMap: Map<String, TempControl> = LinkedHashMap<String, TempControl>().apply {
            tempControls.forEach { put(it.id, it) }
        }
        thermostatData = thermostatData.copy(
            realTCDataMap = realTCDataMap
        )
        saveLocalData()
    }

    fun getRealTCData(tcID: String): TempControl? {
        return thermostatData.realTCDataMap[tcID]
    }

    private fun saveLocalSceneData(tcID: String, sceneList: List<SceneData>) {
        // Replaces that thermostat's scene list, leaving the others untouched.
        thermostatData = thermostatData.copy(
            sceneArrayMap = thermostatData.sceneArrayMap + (tcID to sceneList)
        )
        saveLocalData()
    }

    fun getSceneListByTCId(tcID: String): List<SceneData> {
        Log.d(TAG, "获取设备的场景列表 $tcID ${thermostatData.sceneArrayMap.keys}")
        // An unknown id yields an empty list rather than null.
        return thermostatData.sceneArrayMap[tcID] ?: emptyList()
    }

    /**
     * Flattens the scenes of every thermostat into one list, used for offline initialization.
     */
    private fun getSceneList(): List<SceneData> {
        Log.d(TAG, "获取设备的场景列表 ${thermostatData.sceneArrayMap.keys}")
        return thermostatData.sceneArrayMap.values.flatten()
    }

    //----------------- 设备内容更新 -----------------
    suspend fun executeThermostatControl(
        currentControl: TempControl,
        updatedControls: List<TempControl>,
        getSceneList: (String) -> List<SceneData>
    ): Result<Unit> = mutex.withLock {
        // The mutex serializes calls. The lambda parameter getSceneList shadows the private
        // method, so the caller decides which scenes are used. The control is saved first in every
        // branch. When offline and not locally executable, nothing else happens and success is
        // still returned.
        try {
            // 1. 基础数据准备
            val tempControl = currentControl
            val tempList = updatedControls
            val isLocalThermostat = ThermostatUtils.isLocalExecutable(tempControl.id, context)
            updateRealTCData(tempControl.id, tempControl)
            val tcid = tempControl.id
            Logger.d(TAG, "执行温控器控制操作: $tempControl, isLocalThermostat: $isLocalThermostat")
            // 2. WebSocket全量上报
            if (ThermostatUtils.isWebSocketConnected()) {
                // 2.1 上报温控器数据
                val tempSaveResult = reportFullThermostatList(tempList)
                Log.d(TAG, "上报温控器状态结果: ${tempSaveResult.toString()}")

                // 2.2 上报场景数据到服务器
                val sceneList = getSceneList(tcid)
                // The scenes are saved before upload. An upload failure only yields a null
                // response, so the local copy stays updated.
                saveLocalSceneData(tcid, sceneList)
                val updateResult = updateThermostatScene(sceneList)
                Log.d(TAG, "更新场景数据结果: $updateResult")

                // 2.3 给APP 长连接通知
                notifySceneListUpdate(tempControl)

                // The flow is refreshed only on the connected path. The offline path leaves
                // observers with the previous list.
                updateThemControlList(tempList)
            }
            // 3. 本地逻辑执行
            else if (isLocalThermostat) {
                val sceneList = getSceneList(tcid)
                Logger.d(TAG, "执行无网本地温控器逻辑: $sceneList")
                handleLocalThermostatScene(context, sceneList)
                saveLocalSceneData(tcid, sceneList)
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "执行温控器控制操作失败 $e")
            Result.failure(e)
        }
    }

    // 更新温控器列表信息
    private suspend fun reportFullThermostatList(
        tempList: List<TempControl>
    ): Result<Unit> {
        // If webSocketService is null, the call is skipped and success is still returned.
        return try {
            val tempData = mapOf("temp_control" to tempList)
            Log.d(TAG, "reportFullThermostatList: $tempData")
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                tempData
            )

            Result.success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "WebSocket全量上报失败 $e")
            Result.failure(e)
        }
    }

    // 通知APP 场景数据更新
    private suspend fun notifySceneListUpdate(tempControl: TempControl): Result<Unit> {
        return try {
            // Sends the action name and the thermostat id as an Update report. A null service is
            // skipped just as above.
            val sendData = mapOf(
                "thermostatAction" to "updateSense",
                "payload" to mapOf("id" to tempControl.id)
            )
            Logger.d(TAG, "长连接通知 APP 更新场景数据: $sendData")
            ServiceManager.webSocketService?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.Update,
                sendData
            )
            Result.success(Unit)
        } catch (e: Exception) {
            Logger.e(TAG, "长连接通知 APP 更新场景数据失败 $e")
            Result.failure(e)
        }
    }

    // 本地模式更新TC数据序列
    suspend fun localUpdateTCDateMap(id: String, params: Map<String, Any>): Boolean {
        // 本地数据更新
        return try {
            // An unknown id returns false. A missing trigger device throws at !!, which the catch
            // turns into false.
            val tcData = getRealTCData(id) ?: return false
            var sceneList = getSceneListByTCId(tcData.id)
            var sceneDevice = ThermostatUtils.getTriggerDevice(tcData.id, context)!!
            var tcDataCopy = tcData

            // Entries are applied in map iteration order. "manualTemplate" forces MANUAL, so a
            // "triggerType" entry that comes after it wins, and one that comes before it is
            // overridden.
            for ((key, value) in params.entries) {
                when (key) {
                    "manualTemplate" -> {
                        // A non-number value throws before anything is saved, so the call returns
                        // false with no side effects.
                        val temp = value as? Number ?: throw IllegalArgumentException("manualTemplate must be a number")

                        if (tcDataCopy.triggerType != TCTriggerType.MANUAL) {
                            sceneList = ThermostatUtils.updateSceneTriggerType(sceneList, TCTriggerType.MANUAL)
                            tcDataCopy = tcDataCopy.copy(triggerType = TCTriggerType.MANUAL)
                        }

                        sceneList = ThermostatUtils.updateSceneManualTemplate(sceneList, temp.toFloat(), sceneDevice)
                        Log.d(TAG, "Manual template updated: ${temp.toFloat()}")
                        tcDataCopy = tcDataCopy.copy(manualTemplate = temp.toFloat())
                    }
                    "triggerType" -> {
                        val triggerType = try {
                            // valueOf needs the exact constant name; any other text becomes
                            // IllegalArgumentException.
                            TCTriggerType.valueOf(value.toString())
                        } catch (e: Throwable) {
                            throw IllegalArgumentException("Invalid triggerType: $value")
                        }

                        sceneList = ThermostatUtils.updateSceneTriggerType(sceneList, triggerType)
                        Log.d(TAG, "Trigger type set to: $triggerType")
                        tcDataCopy = tcDataCopy.copy(triggerType = triggerType)
                    }
                }
            }

            val tempList = tcDataCopy
            // Saved here and again inside executeThermostatControl. getTempControls, read next,
            // already includes this edit.
            updateRealTCData(id, tempList)
            Log.d(TAG, "更新温控器数据: $tempList")
           // The lambda ignores the id it is given and returns the edited scene list.
           return executeThermostatControl(tempList, getTempControls()) { sceneList }.isSuccess
        } catch (e: Exception) {
            Log.e(TAG, "更新温控器数据失败: ${e.message}")
            false
        }
    }


    /**
     * Only while the websocket is down: the cached scenes of every thermostat go to local
     * initialization.
     */
    private suspend fun initLocalThermostat() {
        if (!ThermostatUtils.isWebSocketConnected()) {
            // 本地数据初始化
            val scenes = getSceneList()
            initLocalThermostatScenes(context, scenes)
        }
    }
}
