/*
 * Turns remote local-scene messages into stored LocalSceneEntity rows and reports how those scenes
 * ran. handleRemoteLocalScene picks a path from the message key. BLE keys become a scene with one
 * remote-button trigger. Zigbee and Matter keys go through a path that decodes triggers,
 * operations and an optional effect section. Each path stores its scene under a relatedId made
 * from REMOTE_LOCAL_SCENE, "_ble_" or "_normal_", and the key, and deletes any earlier row first.
 * After initialize, a coroutine collects execution logs while the local-scene service is bound and
 * uploads normal-scene logs, or stores them locally when the upload fails.
 */
package com.galrenex.common.manager.scene

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.EffectSection
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.scene.api.scene_upload_history.SceneUploadHistoryRequestBody
import com.galrenex.common.model.LocalSceneLog
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.service_manager.ServiceBindStateListener
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.ServiceType
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoverUtils
import com.galrenex.common.utils.MapUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

private const val TAG = "RemoteLocalSceneManager"

/**
 * The Gson results are raw maps and lists, so the unchecked casts on them are suppressed for the
 * whole class.
 */
@Suppress("UNCHECKED_CAST")
class RemoteLocalSceneManager private constructor(private val context: Context) {
    /**
     * Set by the first initialize call, so the bind listener is registered only once.
     */
    private var initialized: Boolean = false
    /**
     * Holds the log collector started in onBound, so that onUnbound can cancel it.
     */
    private var localSceneLogJob: Job? = null
    /**
     * Ties log collection to the service's lifetime: collection starts when the service binds and
     * stops when it unbinds.
     */
    private val _localSceneServiceBindStateListener =
        object : ServiceBindStateListener {
            override fun onBound() {
                localSceneLogJob = CoroutineScope(Dispatchers.Default).launch {
                    // If the service or its log flow is absent at bind time, nothing is collected
                    // until the next onBound.
                    val service = ServiceManager.localSceneService ?: return@launch
                    val flow = service.localSceneLogEvents ?: return@launch

                    flow.collect { log ->
                        // 只处理远程本地场景日志
                        if (!log.relatedId.startsWith(REMOTE_LOCAL_SCENE)) return@collect
                        // This prefix check also lets BLE scene logs through;
                        // onRemoteLocalSceneExecuted then keeps only the "_normal_" ones.
                        onRemoteLocalSceneExecuted(log)
                    }
                }
            }

            override fun onUnbound() {
                localSceneLogJob?.cancel()
                localSceneLogJob = null
            }
        }

    /**
     * Maps a message key to a scene family by looking for a substring anywhere in the key.
     */
    enum class LocalSceneType(val prefix: String) {
        Zigbee(prefix = "localScenes_"),
        Ble(prefix = "bleScene_"),
        Matter(prefix = "matterLocalScenes_");

        companion object {
            fun fromValue(key: String): LocalSceneType? {
                // Checks run in order, so a key holding several prefixes resolves to the first
                // match. "matterLocalScenes_x" does not contain "localScenes_" because of the
                // capital L, so it falls through to Matter. Keys with no prefix give null, and
                // handleRemoteLocalScene then ignores them.
                return when {
                    key.contains(Zigbee.prefix) -> Zigbee
                    key.contains(Ble.prefix) -> Ble
                    key.contains(Matter.prefix) -> Matter
                    else -> null
                }
            }
        }
    }

    /**
     * Builds a timer trigger from the map's "type" and "at" strings with isLocal false. Its id is
     * "timer_" plus relatedId. A missing or non-string value throws a cast exception, which the
     * caller's catch handles.
     */
    private fun resolveAt(relatedId: String, src: Map<String, Any>): TriggerSource {
        val type = src["type"] as String
        val atStr = src["at"] as String
        val info = CoverUtils.parseTimeInfo(
            timeId = "timer_$relatedId",
            type = type,
            timeStr = atStr,
            isLocal = false
        )
        return TriggerSource(
            type = "timer",
            timerInfo = info,
            payload = src
        )
    }

    /**
     * Same as resolveAt, but it reads "atLocal" and passes isLocal true.
     */
    private fun resolveAtLocal(
        relatedId: String,
        src: Map<String, Any>
    ): TriggerSource {
        val type = src["type"] as String
        val atStr = src["atLocal"] as String
        val info = CoverUtils.parseTimeInfo(
            timeId = "timer_$relatedId",
            type = type,
            timeStr = atStr,
            isLocal = true
        )
        return TriggerSource(
            type = "timer",
            timerInfo = info,
            payload = src
        )
    }


    /**
     * Converts raw trigger maps into TriggerSource entries in input order, then appends the
     * effect-section timers. The result may be empty.
     */
    internal fun serializeLocalSceneTriggerSources(
        relatedId: String,
        triggers: List<*>,
        effectSection: EffectSection? = null
    ): List<TriggerSource> {
        val ret = mutableListOf<TriggerSource>()

        triggers.forEach { trigger ->

            val src = MapUtils.safeCastToMapStringAny(trigger) ?: return@forEach

            // The first matching key wins: a map holding both "deviceid" and "at" becomes a device
            // trigger. A map with none of the three keys adds nothing.
            when {
                // 设备相关
                src.containsKey("deviceid") -> {
                    val deviceId = src["deviceid"] as String
                    // For example, {"deviceid":"a1","switch":"on"} gives deviceParams
                    // {"switch":"on"}, while payload keeps the whole map.
                    val match = src.filterKeys { it !in listOf("deviceid") }
                    val source = TriggerSource(
                        type = "device",
                        deviceId = deviceId,
                        deviceParams = MapUtils.safeCastToMapStringAny(match),
                        payload = src
                    )
                    ret.add(source)
                }

                // 定时器相关
                src.containsKey("at") -> {
                    val source = resolveAt(relatedId, src)
                    ret.add(source)
                }

                src.containsKey("atLocal") -> {
                    val source = resolveAtLocal(relatedId, src)
                    ret.add(source)
                }
            }
        }

        // effectSection
        effectSection?.let {
            val fromId = "timer_effectSection_from_$relatedId"
            val fromInfo = TimerInfo(
                timerID = fromId,
                type = "effectSection",
                time = "",
                days = it.days.map { x -> x.toInt() },
                effectSection = it
            )
            ret.add(
                TriggerSource(
                    type = "timer",
                    timerInfo = fromInfo
                )
            )

            val toId = "timer_effectSection_to_$relatedId"
            val toInfo = TimerInfo(
                timerID = toId,
                type = "effectSection",
                time = "",
                days = it.days.map { x -> x.toInt() },
                effectSection = it
            )
            ret.add(
                TriggerSource(
                    type = "timer",
                    timerInfo = toInfo
                )
            )
        }

        return ret
    }

    /**
     * Converts operation maps into Actions in input order. Entries that are not maps, or that have
     * neither "deviceid" nor "delay", are dropped.
     */
    internal fun serializeLocalSceneActions(operations: List<*>): List<Action> {
        val ret = mutableListOf<Action>()

        operations.forEach {
            val src = MapUtils.safeCastToMapStringAny(it) ?: return@forEach

            when {
                // 设备类型（包括自设备）
                src.containsKey("deviceid") -> {
                    val deviceId = src["deviceid"] as String
                    val match = src
                        .filterKeys { key -> key !in listOf("deviceid") }

                    // An operation aimed at this device's own ID is expanded by
                    // CoverUtils.command2DeviceSelfActions and may add several actions. Any other
                    // ID becomes one Device action whose command is the map without "deviceid".
                    when (deviceId) {
                        StaticDataManager.getDeviceID() -> {
                            ret.addAll(CoverUtils.command2DeviceSelfActions(match))
                        }

                        else -> ret.add(
                            Action(
                                type = ActionType.Device,
                                deviceId = deviceId,
                                command = MapUtils.safeCastToMapStringAny(match)
                            )
                        )
                    }
                }
                // 延时类型
                src.containsKey("delay") -> {
                    // The delay arrives in seconds as any Number, which accepts the Double that
                    // Gson yields. toLong truncates, so 2.5 becomes 2 and then 2000 ms.
                    val sec = (src["delay"] as Number).toLong()

                    val ms = sec * 1000

                    ret.add(
                        Action(
                            type = ActionType.Delay,
                            delayTime = ms
                        )
                    )
                }
            }
        }


        return ret
    }

    /**
     * Builds, replaces or deletes the BLE scene for one key. Parsing runs on the caller's thread;
     * the repository writes are launched on Default and are not awaited.
     */
    private fun serializeBleLocalScene(paramKey: String, jsonStr: String) {
        try {

            Logger.d(TAG, "开始序列化轻智能本地场景 paramKey=$paramKey | jsonStr=$jsonStr")

            val sceneId = "${REMOTE_LOCAL_SCENE}_ble_${paramKey}"

            val paramMap = gson.fromJson<Map<String, Any?>>(jsonStr,
                object : TypeToken<Map<String, Any?>>() {}.type
            )

            // A missing or non-string bleAddr is treated as a request to delete the scene.
            val triggerAddr = paramMap["bleAddr"] as? String
            if (triggerAddr == null) {
                Logger.d(TAG, "删除轻智能本地场景 ${sceneId}")
                CoroutineScope(Dispatchers.Default).launch {
                    LocalSceneRepository.getInstance(context).deleteSceneByRelatedId(sceneId)
                }
                return
            }

            // The remote must be known by its address. If it is not, the function returns and any
            // stored scene for this key stays as it is.
            val deviceInfo = BleRemoteDeviceRepository.getBleRemoteDeviceInfo(triggerAddr)
            val tiggerDeviceId = deviceInfo?.deviceid

            if (tiggerDeviceId == null) {
                Logger.d(TAG, "未找到轻智能遥控器 deviceInfo=$deviceInfo")
                return
            }
            // "do" is required; a bad cast here is caught below.
            val operations = paramMap["do"] as List<*>

            val triggerChannel = paramMap["outlet"] as? Number
            val triggerKey = paramMap["key"] as? Number

            // Both the channel and the key are required. The trigger matches on address, outlet
            // and key together.
            if (triggerChannel == null) {
                Logger.d(TAG, "无对应通道数据 outlet=$triggerChannel")
                return
            }

            if (triggerKey == null) {
                Logger.d(TAG, "无单双击数据 key=$triggerKey")
                return
            }

            val triggers = listOf(
                TriggerSource(
                    type = "device",
                    deviceId = tiggerDeviceId,
                    deviceParams = mapOf(
                        "bleAddr" to triggerAddr,
                        "outlet" to triggerChannel,
                        "key" to triggerKey
                    )
                )
            )

            val actions = serializeLocalSceneActions(operations)

            // With a single trigger, "OR" fires whenever that button event matches.
            val sceneEntity = LocalSceneEntity(
                relatedId = sceneId,
                triggerType = "OR",
                triggerSources = triggers,
                actions = actions,
                sceneType = SceneType.BLE_SCENE
            )

            Logger.d(TAG, "新增轻智能本地场景 $sceneEntity")

            // Delete and insert run in order within one coroutine, so the new entity takes the
            // place of any earlier one with this relatedId.
            CoroutineScope(Dispatchers.Default).launch {
                var repo = LocalSceneRepository.getInstance(context)
                repo.deleteSceneByRelatedId(sceneId)
                repo.insertScene(sceneEntity)
            }

        } catch (e: Exception) {
            // Parse and cast errors are logged, and the message is dropped before any write is
            // launched.
            Logger.e(TAG, "解析轻智能本地场景param异常：$e")
            return
        }
    }

    /**
     * Runs on IO. The "action" field selects "del" or "add"; a missing action or any other value
     * does nothing.
     */
    private suspend fun serializeNormalLocalScene(paramKey: String, jsonStr: String)  = withContext(
        Dispatchers.IO) {
            try {
                val paramMap = gson.fromJson<Map<String, Any?>>(jsonStr,
                        object : TypeToken<Map<String, Any?>>() {}.type
                )

                val sceneId = "${REMOTE_LOCAL_SCENE}_normal_${paramKey}"

                val action = paramMap["action"] as? String ?: return@withContext

                when (action) {
                    "del" -> {
                        Logger.d(TAG, "删除普通本地场景 ${sceneId}")
                        // The delete is launched on its own scope, so it may finish after this
                        // function returns.
                        CoroutineScope(Dispatchers.Default).launch {
                            LocalSceneRepository.getInstance(context).deleteSceneByRelatedId(sceneId)
                        }
                        return@withContext
                    }

                    "add" -> {

                        // "triggers" and "operations" are required; a missing list makes the cast
                        // fail and the catch log it.
                        val triggers = paramMap["triggers"] as List<*>
                        val operations = paramMap["operations"] as List<*>
                        val effectSection = paramMap["effectSection"] as? Map<String, Any?>
                        var triggersRelation = paramMap["triggersRelation"] as? String
                        // For example, "or" becomes "OR", and an absent value becomes "AND".
                        triggersRelation = triggersRelation?.uppercase(Locale.ROOT) ?: "AND"

                        Logger.d(
                            TAG,
                            "序列化本地场景 triggers=$triggers |  operations=$operations"
                        )

                        // section is null when the message has no effect section, and then no
                        // window timers are added.
                        val section = SceneUtils.serializeLocalSceneEffectSection(effectSection)

                        val triggerSources = serializeLocalSceneTriggerSources(sceneId, triggers, section)

                        val actions = serializeLocalSceneActions(operations)

                        val sceneEntity = LocalSceneEntity(
                            relatedId = sceneId,
                            triggerType = if (section != null) "AND" else triggersRelation,
                            triggerSources = triggerSources,
                            actions = actions,
                            payload = paramMap,
                            sceneType = SceneType.LOCAL_SCENE
                        )

                        Logger.d(TAG, "新增普通本地场景 $sceneEntity")

                        // Unlike the delete branch, these writes run inline, so the function
                        // returns only after the scene is stored.
                        val repo = LocalSceneRepository.getInstance(context)
                        repo.deleteSceneByRelatedId(sceneId)
                        repo.insertScene(sceneEntity)
                    }

                }
            } catch (e: Exception) {
                Logger.e(TAG, "解析普通本地场景param异常：$e")
            }
        }

    /**
     * 从消息中提取远程本地场景、序列化，并入库
     * @param jsonStr 消息内容
     */
    suspend fun handleRemoteLocalScene(paramKey: String, jsonStr: String) {

            try {
                // Keys that match no family return silently.
                val type = LocalSceneType.fromValue(paramKey) ?: return

                when (type) {
                    LocalSceneType.Ble -> {
                        serializeBleLocalScene(paramKey, jsonStr)
                    }
                    // Matter and Zigbee share the normal path and both get "_normal_" scene ids.
                    LocalSceneType.Matter -> {
                        serializeNormalLocalScene(paramKey, jsonStr)
                    }
                    LocalSceneType.Zigbee -> {
                        serializeNormalLocalScene(paramKey, jsonStr)
                    }
                }

            } catch (e: Exception) {
                Logger.e(TAG, "解析本地场景param异常：$e")
            }


    }

    /**
     * Matches by containment, so this removes both "_ble_" and "_normal_" rows.
     */
    suspend fun clearAllRemoteLocalScenes() {
        Logger.d(TAG, "删除全部远程本地场景")
        LocalSceneRepository.getInstance(context).deleteScenesByRelatedIdContains(REMOTE_LOCAL_SCENE)
    }

    /**
     * Builds the upload body from a log. It returns null on any failure, including a null payload
     * (the !! throws) or a missing sceneId.
     */
    private fun localSceneLog2SceneUploadHistory(log: LocalSceneLog): SceneUploadHistoryRequestBody? {
        try {
            val payload = log.payload
            val sceneId = payload!!["sceneId"] as String

            var triggerResults: List<Map<String, Any>>? = null
            // Only for "OR" logs is the payload of the trigger that fired sent; for other
            // relations triggers stays null.
            if (log.triggerType == "OR") {
                val target = log.trigger.payload
                triggerResults = listOfNotNull(MapUtils.safeCastToMapStringAny(target))
            }
            // For example, "remoteLocalScene_normal_localScenes_7" gives "localScenes_7", the
            // original message key.
            val scene = log.relatedId.replace("${REMOTE_LOCAL_SCENE}_normal_", "")
            val triggersRelation = log.triggerType.lowercase(Locale.ROOT)

            val operationResults =
                CoverUtils.operationExecuteResults2HistoryOperations(log.operationExecuteResults)

            return SceneUploadHistoryRequestBody(sceneId = sceneId,
                triggers = triggerResults,
                operations = operationResults,
                time = log.time.toString(),
                extra = mapOf("scene" to scene, "triggersRelation" to triggersRelation))
        } catch (e: Exception) {
            Logger.e(TAG, "云端本地场景日志转换失败：${e.message}")
            return null
        }
    }

    /**
     * Tries to report first; if that fails, the body is kept through SceneManager.insertSceneLog.
     */
    private suspend fun handleRemoteLocalSceneUploadLog(sceneUploadLog: SceneUploadHistoryRequestBody) {
        val ok = SceneManager.reportSceneUploadLog(sceneUploadLog)
        if (!ok) {
            SceneManager.insertSceneLog(sceneUploadLog)
        }
    }

    /**
     * Conversion runs on the collector's thread; only the upload moves to IO. BLE scene logs are
     * ignored here.
     */
    internal fun onRemoteLocalSceneExecuted(log: LocalSceneLog) {
        if (log.relatedId.startsWith("${REMOTE_LOCAL_SCENE}_normal_")) {

            val sceneLog = localSceneLog2SceneUploadHistory(log) ?: return

            CoroutineScope(Dispatchers.IO).launch {
                handleRemoteLocalSceneUploadLog(sceneLog)
            }
        }
    }

    /**
     * A second call logs an error and returns without registering the listener again.
     */
    fun initialize() {
        if (initialized) {
            Logger.e(TAG, "RemoteLocalSceneManager 已经初始化，请勿重复初始化")
            return
        }

        initialized = true
        ServiceManager.registerServiceBindStateListener(ServiceType.LocalSceneService, _localSceneServiceBindStateListener)
    }


    companion object {

        @Volatile
        private var instance: RemoteLocalSceneManager? = null
        /**
         * Keeps only the application context, so the long-lived instance does not hold a
         * shorter-lived context.
         */
        fun getInstance(context: Context): RemoteLocalSceneManager {
            return instance ?: synchronized(this) {
                val appContext = context.applicationContext
                RemoteLocalSceneManager(appContext).also { instance = it }
            }
        }
        /**
         * Prefix of every relatedId this class writes. It is also used to filter execution logs
         * and for bulk deletion.
         */
        var REMOTE_LOCAL_SCENE = "remoteLocalScene"

        /**
         * A single Gson instance shared by both parsing paths.
         */
        private val gson = Gson()
    }
}
