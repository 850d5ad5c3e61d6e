/*
 * Moves settings, devices, alarms, messages and call records from the legacy key-value store read
 * through RKStorageHelperRepository into the native repositories and preference store, once per
 * install. cover() checks the FINISH_DEAL_OLD_DATA flag, reads every stored pair, routes each pair
 * through changeData to a dedicated deal* converter or to saveToPrefs, and then sets the flag.
 * Order matters, because a few keys are replayed last so that data they depend on is already
 * loaded; for example, dealThingList needs the sub-device map in oldSubDevice. dealLanguage is a
 * separate entry point that reads the same flag, so it has an effect only if it runs before
 * cover() completes.
 */
package com.galrenex.nspanelpro.utils

import android.content.Context
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.db.entity.CallRecordEntity
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.http.apis.WeatherLocationInfo
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.alarm.AlarmManager
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.model.Timer
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.LocalSceneRepository
import com.galrenex.common.repository.RKStorageHelperRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.repository.ble_remote.BleRemoteDeviceRepository
import com.galrenex.common.repository.message_center.MessageInfo
import com.galrenex.common.repository.message_center.MessagePayload
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.repository.ringtone.RingtoneRepository
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.common.setting_config.LocalLanguageManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.data.LocalVolumeInfo
import com.galrenex.common.setting_config.language.languageList
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CoverUtils
import com.galrenex.common.utils.TimeZoneUtil
import com.galrenex.common.webrtc.CallingRecorder
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.nspanelpro.config.LocalDeviceUiId
import com.galrenex.zigbee.MacAddressConverter
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.lorrorex.platform.Crowdin
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.galrenex.common.repository.MessageRepository

/**
 * File-level log tag, also used by the OldDataCover extension functions in the sibling files.
 */
internal const val TAG = "OldDataCover"
/**
 * Preference key of the one-shot migration flag. finishCover writes it, and both isCoverDealt and
 * isLanguageDealt read it, so finishing cover() also turns dealLanguage into a no-op.
 */
internal const val FINISH_DEAL_OLD_DATA = "FINISH_DEAL_OLD_DATA"

/**
 * Holds a Context for repository and manager lookups, plus the oldSubDevice state that one
 * converter fills and a later one reads during the same cover() run.
 */
class OldDataCover(private val mContext: Context) {
    companion object {
        @Volatile
        private var instance: OldDataCover? = null

        /**
         * Returns the cached instance when one is set; otherwise it builds one on the application
         * context, so no Activity is held, and caches it.
         */
        fun getInstance(context: Context): OldDataCover {
            return instance ?: synchronized(this) {
                val instance = OldDataCover(context.applicationContext)
                this.instance = instance
                instance
            }
        }

        const val TAG = "OldDataCover"
        /**
         * Upper bound for synthesized local-device indices. dealLocalDevices counts down from it
         * by array position when an entry has no index of its own.
         */
        const val MAX_LOCAL_DEVICE_INDEX = 100000

        /**
         * Exact, case-sensitive lookup from the legacy CURRENT_LANGUAGE_TAG value to a tag in
         * languageList. Most entries add a region ("de" gives "de-DE"), a few map to themselves,
         * and any tag not listed makes dealLanguage stop without changing the language.
         */
        private val RNLanguageTagMap =
            mapOf(
                "af" to "af-ZA",
                "id" to "id-ID",
                "ca" to "ca-ES",
                "cs" to "cs-CZ",
                "da" to "da-DK",
                "de" to "de-DE",
                "en" to "en",
                "es-ES" to "es-ES",
                "fr" to "fr-FR",
                "hr" to "hr-HR",
                "it" to "it-IT",
                "lv" to "lv-LV",
                "hu" to "hu-HU",
                "nl" to "nl-NL",
                "pl" to "pl-PL",
                "pt-BR" to "pt-BR",
                "pt-PT" to "pt-PT",
                "sk" to "sk-SK",
                "sl" to "sl-SI",
                "fi" to "fi-FI",
                "sv" to "sv-SE",
                "vi" to "vi-VN",
                "tr" to "tr-TR",
                "el" to "el-GR",
                "bg" to "bg-BG",
                "ru" to "ru-RU",
                "uk" to "uk-UA",
                "he" to "he-IL",
                "ar" to "ar-SA",
                "th" to "th-TH",
                "zh-Hant" to "zh-TW",
                "zh-CN" to "zh-CN",
                "ja" to "ja-JP"
            )
    }

    /**
     * Sub-device map keyed by deviceid. It is filled when LOCAL_SUB_DEVICES_CACHE_NEW is converted
     * and read by dealThingList to find each local Zigbee device's MAC. It stays null if that key
     * is absent, and dealThingList then passes a placeholder MAC.
     */
    var oldSubDevice: Map<String, LocalSubDevice>? = null

    /**
     * Runs the migration at most once. It returns at once when the flag is set; otherwise it
     * converts each legacy pair and sets the flag, whatever the per-key outcomes were.
     */
    suspend fun cover() {
        Logger.d(TAG, "开始获取数据")

        val isDealt =
            withContext(Dispatchers.IO) {
                SecureConfigManager.isCoverDealt()
            }

        if (isDealt) {
            Logger.d(TAG, "已经处理过旧数据了")
            return
        }

        // A failure reading legacy storage yields an empty list. The flag is still set below, so
        // later calls will not attempt the migration again.
        val list =
            withContext(Dispatchers.IO) {
                val helper = RKStorageHelperRepository.getInstance(mContext)
                try {
                    helper.getAllItemsSync().toMutableList()
                } catch (e: Throwable) {
                    Logger.e(TAG, "获取旧数据时出错: ${e.message}")
                    mutableListOf<Pair<String, String>>()
                }
            }
        // These keys are migrated last, in this order
        val priorityKeys =
            listOf(
                "storage_things_key_new",
                "SECURITY_SETTING_1",
                "SECURITY_SETTING_2",
                "SECURITY_SETTING_3",
                "SECURITY_TYPE"
            )
        // storage_things_key_new must come after LOCAL_SUB_DEVICES_CACHE_NEW, which is an ordinary
        // key, so that oldSubDevice is already populated. The three security settings are replayed
        // before SECURITY_TYPE. Each pair is wrapped on its own, so one malformed value is only
        // logged and the remaining pairs still migrate.
        list.forEachWithPriorityKeys(priorityKeys) {
            try {
                changeData(it.first, it.second)
            } catch (e: Exception) {
                Logger.d(TAG, "旧数据转换失败 ${e.message}")
            }
        }

        // Completion is recorded only after every pair has been attempted, including the pairs
        // that failed.
        withContext(Dispatchers.IO) {
            SecureConfigManager.finishCover()
        }
    }

    /**
     * Makes two passes over the list. The first runs every pair whose key is not a priority key,
     * in list order. The second runs, for each priority key in the given order, every pair with
     * that key, duplicates included. Example: [A, SECURITY_TYPE, B, storage_things_key_new] runs
     * A, B, storage_things_key_new, SECURITY_TYPE.
     */
    suspend fun List<Pair<String, String>>.forEachWithPriorityKeys(
        priorityKeys: List<String>,
        action: suspend (Pair<String, String>) -> Unit
    ) {
        for (item in this) {
            if (!priorityKeys.contains(item.first)) {
                action(item)
            }
        }

        for (priorityKey in priorityKeys) {
            for (item in this) {
                if (item.first == priorityKey) {
                    action(item)
                }
            }
        }
    }

    /**
     * Dispatches one legacy pair. Keys with a converter return right after calling it. Renamed
     * keys and all unmatched keys fall through to a single saveToPrefs call under the new or the
     * unchanged name. Exceptions from converters that have no try/catch of their own reach
     * cover(), which logs them.
     */
    private suspend fun changeData(
        key: String,
        value: String
    ) {
        // Every branch that does not return assigns this variable, so the write at the end always
        // has a key and a value.
        var pair: Pair<String, String>?
        when (key) {
            "CALL_RECORD" -> {
                dealCallingRecord(value)
                return
            }
            "TIME_SYSTEM" -> {
                dealTimeSystemMigration(value)
                return
            }

            "WEATHER_CITY_INFO" -> {
                dealWeatherCityInfoMigration(value)
                return
            }

            "SCREEN_SAVER_LOCAL_KEY" -> {
                dealScreenSaverMigration(value)
                return
            }

            "TOUCH_SCREEN_EVENT" -> {
                dealAutoLockTimeMigration(value)
                return
            }
            "TEMPERATURE_UNIT_LOCAL_KEY" -> {
                // Plain renames keep the raw value and change only the preference key; for
                // example, TEMPERATURE_UNIT_LOCAL_KEY becomes panelUnit.
                pair = Pair("panelUnit", value)
            }
            "BROWSERLIST" -> {
                pair = Pair("WEBSITE_LIST", value)
            }

            "MESSAGEBOARD_CONFIG" -> {
                pair = Pair("MASSAGE_BOARD_CONFIG", value)
            }

            "SCREEN_LIST_1" -> {
                pair = Pair("screenList1", value)
            }

            "SCREEN_LIST_2" -> {
                pair = Pair("screenList2", value)
            }
            "SCREEN_LIST_3" -> {
                pair = Pair("screenList3", value)
            }
            "SCREEN_NAME_1" -> {
                pair = Pair("screenName1", value)
            }
            "SCREEN_NAME_2" -> {
                pair = Pair("screenName2", value)
            }
            "SCREEN_NAME_3" -> {
                pair = Pair("screenName3", value)
            }
            "PANNEL_CONFIG" -> {
                dealShowablePannels(value)
                return
            }
            "APPLICATION_VOLUME_NUMBER" -> {
                dealVolume(value)
                return
            }
            "ZIGBEE_NETWORK_ROLE_KEY" -> {
                dealZigbeeNetworkRole(value)
                return
            }
            "storage_things_key_new" -> {
                dealThingList(value)
                return
            }
            "LOCAL_DEVICE_KEY" -> {
                dealLocalDevices(value)
                return
            }
            "LOCAL_SUB_DEVICES_CACHE_NEW" -> {
                dealLocalZigbeeSubDevices(value)
                return
            }

            "SECURITY_TYPE" -> {
                dealSecurityType(value)
                return
            }
            "SECURITY_SETTING_1" -> {
                dealSecuritySetting("securitySetting1", value)
                return
            }
            "SECURITY_SETTING_2" -> {
                dealSecuritySetting("securitySetting2", value)
                return
            }
            "SECURITY_SETTING_3" -> {
                dealSecuritySetting("securitySetting3", value)
                return
            }

            "storage_clocks_key" -> {
                dealAlarmList(value)
                return
            }
            "UI_THEME_LOCAL_KEY" -> {
                dealLocalTheme(value)
                return
            }
            "UPLOAD_AUDIO_INFO" -> {
                dealAudioFormat(value)
                return
            }
            "CURRENT_USER_MESSAGE" -> {
                // A non-empty user JSON is restored into UserRepository and marks the session as
                // logged in. The raw JSON is also saved under its original key.
                if (value.isNotEmpty()) {
                    val currentUserInfo = Gson().fromJson(value, UserRepository.UserInfo::class.java)
                    UserRepository.getInstance(mContext).setUserInfo(currentUserInfo)
                    SecureConfigManager.putBoolean("IS_LOGGED_IN", true)
                }
                pair = Pair(key, value)
            }

            "NS_PANEL_MESSAGE_TYPE_SCENE_" + StaticDataManager.getDeviceID() -> {
                // This branch's key is built from the panel's own device ID at run time, so only
                // the panel's own scene message list matches it. That list and the Matter notify
                // record share one converter.
                dealSelfMessage(value)
                return
            }

            "MATTER_NOTIFY_RECORD_KEY" -> {
                dealSelfMessage(value)
                return
            }

            else -> {
                // Any key containing NEW_DEVICE_MESSAGE_TYPE holds a per-device message list. The
                // original key is passed on because the converted notify list is stored back under
                // that same key.
                if (key.contains("NEW_DEVICE_MESSAGE_TYPE")) {
                    dealDeviceNotifyMessage(key, value)
                    return
                } else {
                    pair = Pair(key, value)
                }
            }
        }

        // Only this shared preference write is moved to the IO dispatcher here; the converters
        // above handle their own threading.
        withContext(Dispatchers.IO) {
            saveToPrefs(pair.first, pair.second)
        }

    }

    /**
     * Stores a raw string under its narrowest matching type, so that later typed reads find it;
     * see parseValue for the order of the checks.
     */
    fun saveToPrefs(
        key: String,
        raw: String
    ) {
        when (val value = parseValue(raw)) {
            is Boolean -> SecureConfigManager.putBoolean(key, value)
            is Int -> SecureConfigManager.putInt(key, value)
            is Double -> SecureConfigManager.putFloat(key, value.toFloat())
            is Float -> SecureConfigManager.putFloat(key, value)
            is String -> SecureConfigManager.putString(key, value)
            else -> SecureConfigManager.putString(key, raw)
        }
    }

    /**
     * Checks run in order: exact lowercase true or false gives a Boolean, then an Int, then a
     * Double, and otherwise the string itself. Examples: "42" gives 42; "3.5" gives 3.5, saved as
     * a Float; "3000000000" overflows Int and becomes a Double; "True" stays a String; a
     * JSON-quoted string keeps its quotes.
     */
    private fun parseValue(raw: String): Any {
        if (raw == "true" || raw == "false") {
            return raw.toBoolean()
        }

        raw.toIntOrNull()?.let {
            return it
        }

        raw.toDoubleOrNull()?.let {
            return it
        }

        return raw
    }

    /**
     * Converts each legacy call record into a CallRecordEntity, using the legacy type for two
     * lookups: the new type and the status. OUTGOING_FAILED gives ConnectFail and ConnectingFail;
     * INCOMING_MISSED gives NotAccept and ConnectFail; OUTGOING_NOT_CONNECTED gives CallingFail
     * and ConnectingTimeoutOrNotAccept; INCOMING_DECLINED gives CallingRefuse for both. OUTGOING
     * and INCOMING give CallingSuccess with a null status, and an unknown type gives an empty type
     * and a null status. With no local catch, a bad element stops the loop, and records already
     * added stay.
     */
    private suspend fun dealCallingRecord(value: String) {
        val callRecordList = Gson().fromJson(value, JsonArray::class.java)
        for (recordElement in callRecordList) {
            val recordItem = recordElement.asJsonObject
            val type = recordItem["callRecordType"]?.asString ?: ""

            var callRecordStatue: String? = null
            when (type) {
                "OUTGOING_FAILED" -> {
                    callRecordStatue = "ConnectingFail"
                }
                "INCOMING_MISSED" -> {
                    callRecordStatue = "ConnectFail"
                }
                "OUTGOING_NOT_CONNECTED" -> {
                    callRecordStatue = "ConnectingTimeoutOrNotAccept"
                }
                "INCOMING_DECLINED" -> {
                    callRecordStatue = "CallingRefuse"
                }
            }
            var callRecordType = ""
            when (type) {
                "OUTGOING_FAILED" -> {
                    callRecordType = "ConnectFail"
                }
                "INCOMING_MISSED" -> {
                    callRecordType = "NotAccept"
                }
                "OUTGOING_NOT_CONNECTED" -> {
                    callRecordType = "CallingFail"
                }
                "OUTGOING" -> {
                    callRecordType = "CallingSuccess"
                }
                "INCOMING" -> {
                    callRecordType = "CallingSuccess"
                }
                "INCOMING_DECLINED" -> {
                    callRecordType = "CallingRefuse"
                }
            }

            // The name is filled only when a from field exists. Calls whose from equals the app
            // tag get a fixed label; the others use deviceName, or an empty string.
            var deviceName = ""
            if (recordItem["from"] != null) {
                val from = recordItem["from"].asString
                deviceName = if (from == WebRtcModel.APP_FROM_TAG) "eWeLink App" else recordItem["deviceName"]?.asString ?: ""
            }
            // A missing duration, time or device ID defaults to 0 or an empty string rather than
            // skipping the record.
            val duration = recordItem["callDuration"]?.asLong ?: 0L
            val trigTime = recordItem["trigTime"]?.asLong ?: 0L
            val deviceid = recordItem["deviceid"]?.asString ?: ""

            val callingRecord =
                CallRecordEntity(
                    0L,
                    callRecordType,
                    deviceid,
                    callRecordStatue,
                    deviceName,
                    duration,
                    trigTime
                )
            CallingRecorder.addRecordToDB(callingRecord, mContext)
            // Only missed or declined incoming calls raise the missed-call prompt. notifyRecord
            // shows it through the UI delegate and does nothing when getDelegate returns null.
            if (type == "INCOMING_MISSED" || type == "INCOMING_DECLINED") {
                MessageRepository(mContext).saveMessageList(emptyList())
                val notAccept = CallingRecorder.RecordType.NotAccept(deviceName, deviceid, trigTime)
                withContext(Dispatchers.IO) {
                    CallingRecorder.notifyRecord(notAccept)
                }
            }

        }
    }

    /**
     * Parses the sub-device map and re-keys it by each entry's deviceid, discarding the stored map
     * keys; when deviceids repeat, the last entry wins. With no local catch, malformed JSON is
     * logged by cover() and oldSubDevice stays unchanged.
     */
    private fun dealLocalZigbeeSubDevices(subsDevicesStr: String) {
        val subsDevicesType: Type = object : TypeToken<Map<String, LocalSubDevice>>() {}.type
        val subsDevices = Gson().fromJson<Map<String, LocalSubDevice>>(subsDevicesStr, subsDevicesType)
        this.oldSubDevice = subsDevices.values.associateBy { it.deviceid }
        Logger.d(
            TAG,
            " 覆盖老的 zigbee device info > ${this.oldSubDevice}"
        )
    }

    /**
     * Builds DeviceEntity rows from the legacy thing map and collects scenes from device timers.
     * An entry without deviceid is skipped. An entry missing params, type, index, name or uiid
     * throws, and the outer catch then drops every device and scene from this value.
     */
    private suspend fun dealThingList(thingListStr: String) {
        try {
            Logger.d(
                TAG,
                " 迁移老数据 dealThingList > ${thingListStr.length}"
            )
            val thingListMap = Gson().fromJson(thingListStr, JsonObject::class.java)
            val deviceEntityList = mutableListOf<DeviceEntity>()
            val sceneEntityList: MutableList<LocalSceneEntity> = mutableListOf<LocalSceneEntity>()

            for (thingKey in thingListMap.keySet()) {
                val item = thingListMap.getAsJsonObject(thingKey)
                if (null == item["deviceid"]) {
                    continue
                }

                val params = item.getAsJsonObject("params")
                // params.parentid takes precedence over the top-level parentid. Either may be
                // absent, and when both are, parentId is null.
                val parentId = params["parentid"]?.asString ?: item["parentid"]?.asString
                val deviceId = item["deviceid"].asString
                val type = item["type"].asString
                val index = item["index"].asInt

                // Zigbee sub-device of this panel that is not a local BLE remote
                val isLocalZigbee =
                    type == "subDevice" && parentId == StaticDataManager.getDeviceID() &&
                        !BleRemoteDeviceRepository.isLocalBleRemoteDevice(deviceId)

                Logger.d(
                    TAG,
                    "deviceid $deviceId StaticDataManager.getDeviceID() : ${StaticDataManager.getDeviceID()} -- " +
                        "${parentId == StaticDataManager.getDeviceID()} -- ${type == "subDevice"}"
                )

                var zigbeeMac: String? = null

                // Only local Zigbee sub-devices get a MAC, taken from oldSubDevice, which must
                // already be loaded. When an entry is missing, the placeholder string still goes
                // through the converter rather than leaving the MAC null.
                if (isLocalZigbee) {
                    val macAddress = this.oldSubDevice?.get(deviceId)?.deviceMac ?: "errorOldData"
                    zigbeeMac = MacAddressConverter.handleBigEndianJointUiidAddress(macAddress)
                }

                // Each group object becomes a Map<String, Any>. devGroups is null, not an empty
                // list, when the field is absent.
                val devGroups =
                    item["devGroups"]?.asJsonArray?.map {
                        Gson().fromJson<Map<String, Any>>(it, object : TypeToken<Map<String, Any>>() {}.type)
                    }

                Logger.d(
                    TAG,
                    " 覆盖 thing list, deviceid: $deviceId parentid:$parentId type: $type isLocalZigbee > $isLocalZigbee zigbeeMac > $zigbeeMac, devGroups: $devGroups"
                )

                deviceEntityList.add(
                    DeviceEntity(
                        deviceId = deviceId,
                        type = type,
                        name = item["name"].asString,
                        productModel = item["productModel"]?.asString,
                        firmwareVersion = params["fwVersion"]?.asString,

                        secretKey = item["secretKey"]?.asString ?: "",
                        matterNodeId = item["matterNodeId"]?.asString,
                        matterFabricId = item["matterFabricId"]?.asString,
                        uiId = item["uiid"].asInt,
                        apikey = item["apikey"]?.asString ?: "",
                        parentid = parentId,
                        zigbeeMac = zigbeeMac,
                        devGroups = devGroups,
                        familyId = item["familyId"]?.asString,
                        index = index
                    )
                )
                Logger.d(
                    TAG,
                    "旧数据设备实例 ${deviceEntityList.last().deviceId}"
                )

                // Timers are migrated only for devices parented by this panel that carry a timers
                // array. Each device's timers are stored right away. A timer that yields a scene
                // also adds it to sceneEntityList for the batch insert below; timers that yield no
                // scene are still kept as timers.
                if (parentId == StaticDataManager.getDeviceID() && params.has("timers")) {
                    val timerList = params.getAsJsonArray("timers")
                    val timers = mutableListOf<Timer>()
                    timerList.forEach {
                        val timerDetail = CoverUtils.jsonObjectToMap(it.asJsonObject)
                        val timer = CoverUtils.hashMap2Timer(deviceId, timerDetail as Map<String, Any>)
                        timers.add(timer)
                        val sceneEntity = CoverUtils.timer2LocalSceneEntity(timer)
                        if (sceneEntity != null) {
                            sceneEntityList.add(sceneEntity)
                        }
                    }
                    LocalSceneRepository.getInstance(mContext).setDeviceTimers(deviceEntityList.last().deviceId, timers)
                }
            }
            // Devices and scenes are written together, and only after the whole map has parsed.
            // Timers stored inside the loop remain even if this block never runs.
            withContext(Dispatchers.IO) {
                DeviceRepository.getInstance(mContext)
                    .saveDevices(
                        deviceEntityList
                    )
                LocalSceneRepository.getInstance(mContext).insertOrReplaceScenes(sceneEntityList)
            }
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理设备旧数据时出错: ${e.message} $e"
            )
        }
    }

    /**
     * Converts the legacy local camera array. A missing ID defaults to a random UUID, and the
     * name, apikey and uiid have their own defaults; the uiid default is the RTSP camera. Only DIY
     * cameras with an imagePath and RTSP cameras with an rtspUrl are kept; other uiids are dropped
     * without a log entry.
     */
    private suspend fun dealLocalDevices(localDevicesStr: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本本地设备数据: $localDevicesStr"
            )

            val localDevicesArray = Gson().fromJson(localDevicesStr, JsonArray::class.java)
            val deviceEntityList = mutableListOf<DeviceEntity>()

            for ((index, element) in localDevicesArray.withIndex()) {
                val deviceObject = element.asJsonObject

                val deviceId = deviceObject["deviceid"]?.asString ?: UUID.randomUUID().toString()
                val deviceName = deviceObject["name"]?.asString ?: "Unknown device"
                val apikey = deviceObject["apikey"]?.asString ?: ""
                val uiId = deviceObject["uiid"]?.asInt ?: LocalDeviceUiId.RTSP_CAMERA.value

                // A missing index counts down from MAX_LOCAL_DEVICE_INDEX by array position, so
                // the third element (position 2) gets 99998 and earlier entries get higher
                // indices.
                val deviceIndex = deviceObject["index"]?.asInt ?: (MAX_LOCAL_DEVICE_INDEX - index)

                val createSeq = deviceObject["createSeq"]?.asLong ?: 0L
                val params = deviceObject["params"]?.asJsonObject

                // The two camera kinds differ only in which params field is required and copied
                // into tags, next to createSeq and the rn_migration source marker.
                if (uiId == LocalDeviceUiId.DIY_CAMERA.value) {
                    val imagePath = params?.get("imagePath")?.asString ?: ""

                    if (imagePath.isNotEmpty()) {
                        val customUiParams =
                            mapOf(
                                "imagePath" to imagePath,
                                "createSeq" to createSeq,
                                "localDeviceSource" to "rn_migration"
                            )

                        val deviceEntity =
                            DeviceEntity(
                                deviceId = deviceId,
                                type = "device",
                                name = deviceName,
                                uiId = uiId,
                                apikey = apikey,
                                tags = customUiParams,
                                index = deviceIndex
                            )

                        deviceEntityList.add(deviceEntity)
                        Logger.d(
                            TAG,
                            "添加本地DIY摄像头设备: $deviceName (ID: $deviceId), uiId: $uiId, index: $deviceIndex, imagePath: $imagePath"
                        )
                    } else {
                        Logger.w(
                            TAG,
                            "设备 $deviceName (ID: $deviceId) 缺少图片路径，跳过"
                        )
                    }
                } else if (uiId == LocalDeviceUiId.RTSP_CAMERA.value) {
                    val rtspUrl = params?.get("rtspUrl")?.asString ?: ""

                    if (rtspUrl.isNotEmpty()) {
                        val customUiParams =
                            mapOf(
                                "rtspUrl" to rtspUrl,
                                "createSeq" to createSeq,
                                "localDeviceSource" to "rn_migration"
                            )

                        val deviceEntity =
                            DeviceEntity(
                                deviceId = deviceId,
                                type = "device",
                                name = deviceName,
                                uiId = uiId,
                                apikey = apikey,
                                tags = customUiParams,
                                index = deviceIndex
                            )

                        deviceEntityList.add(deviceEntity)
                        Logger.d(
                            TAG,
                            "添加本地摄像头设备: $deviceName (ID: $deviceId), uiId: $uiId, index: $deviceIndex, rtspUrl: $rtspUrl"
                        )
                    } else {
                        Logger.w(
                            TAG,
                            "设备 $deviceName (ID: $deviceId) 缺少RTSP URL，跳过"
                        )
                    }
                }
            }

            // Nothing is written when no camera qualified.
            if (deviceEntityList.isEmpty()) {
                Logger.d(
                    TAG,
                    "没有可用的本地摄像头设备数据"
                )
                return
            }

            withContext(Dispatchers.IO) {
                DeviceRepository.getInstance(mContext).saveDevices(deviceEntityList)
            }

            Logger.d(
                TAG,
                "成功保存 ${deviceEntityList.size} 个本地摄像头设备到数据库"
            )
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理本地设备数据时出错: ${e.message}"
            )
        }
    }

    /**
     * Rebuilds alarms, prefixing each ID with alarm_ and falling back to a random UUID when the ID
     * is missing. Hour, minute and ringtone default to 0, and permission defaults to false. Repeat
     * days are shifted up by one, so [0, 6] becomes [1, 7]. A malformed element throws before
     * addAllAlarm, so the whole list is skipped.
     */
    private suspend fun dealAlarmList(alarmListStr: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本闹钟: $alarmListStr"
            )
            val rnAlarmList = Gson().fromJson(alarmListStr, JsonArray::class.java)
            val cnAlarmList = mutableListOf<AlarmEntity>()
            for (item in rnAlarmList) {
                val alarm = item.asJsonObject
                val id = alarm["id"]?.asString ?: UUID.randomUUID()
                val alarmEntity =
                    AlarmEntity(
                        id = "alarm_${id}",
                        hour = alarm["hour"]?.asInt ?: 0,
                        minute = alarm["minute"]?.asInt ?: 0,
                        permission = alarm["permission"]?.asBoolean ?: false,
                        repeat = alarm["repeat"]?.asJsonArray?.map { it.asInt + 1 } ?: emptyList(),
                        ringtone =
                            alarm["ringtone"]?.asInt
                                ?: 0
                    )
                cnAlarmList.add(alarmEntity)
            }
            AlarmManager.getInstance(mContext).addAllAlarm(cnAlarmList)
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本闹钟时出错: ${e.message}"
            )
        }
    }

    /**
     * Applies the theme name only when it is present, and the layout only when both theme and
     * layout are present. Every successful parse writes hasBeenInitTheme, using false when the
     * field is missing.
     */
    private fun dealLocalTheme(localThemeStr: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本主题: $localThemeStr"
            )
            val localThemeObject = Gson().fromJson(localThemeStr, JsonObject::class.java)
            val theme = localThemeObject["theme"]?.asString
            val layout = localThemeObject["layout"]?.asJsonArray?.toList()
            val hasBeenSet = localThemeObject["hasBeenSet"]?.asBoolean ?: false
            if (theme != null) {
                ThemeRepository.theme = theme
            }
            if (theme != null && layout != null) {
                ThemeRepository.setLayoutInfo(theme, layout)
            }
            ThemeRepository.hasBeenInitTheme = hasBeenSet
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本主题时出错: ${e.message}"
            )
        }
    }

    /**
     * Strips every double quote and uses the rest as the file extension; a stored "mp3" in quotes
     * gives customRingtone.mp3.
     */
    private fun dealAudioFormat(value: String) {
        try {
            val customRingtoneFormat = value.replace("\"", "")
            Logger.d(
                TAG,
                "开始处理RN版本自定义铃声: $customRingtoneFormat"
            )
            RingtoneRepository.setCustomRingtoneFileName("customRingtone.$customRingtoneFormat")
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本自定义铃声时出错: ${e.message}"
            )
        }
    }

    /**
     * Security conversion is delegated to SecurityManager. With no local catch, its errors are
     * logged by cover(), which runs this step after the three security settings.
     */
    private fun dealSecurityType(value: String) {
        SecurityManager.getInstance(mContext).handleSecurityType(value)
    }

    private fun dealSecuritySetting(
        key: String,
        securityConfig: String
    ) {
        SecurityManager.getInstance(mContext).handleSecuritySetting(key, securityConfig)
    }

    /**
     * Keeps only the showablePannels member, re-serialized as JSON text under the key
     * showablePannels; the other fields of the object are dropped.
     */
    private fun dealShowablePannels(value: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本显示分屏列表: $value"
            )
            val showablePannelObject = Gson().fromJson(value, JsonObject::class.java)
            val showablePannelsJsonStr =
                showablePannelObject
                    .get("showablePannels")
                    .toString()
            Logger.d(TAG, "showablePannelsJsonStr: $showablePannelsJsonStr")
            SecureConfigManager.putString("showablePannels", showablePannelsJsonStr)
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本显示分屏列表时出错: ${e.message}"
            )
        }
    }

    /**
     * Both cloudRole and localRole must be present. A missing one throws before either setter
     * runs, so the two roles are written together or not at all.
     */
    private fun dealZigbeeNetworkRole(value: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本 Zigbee 网络角色: $value"
            )
            val zigbeeNetworkRoleObject = Gson().fromJson(value, JsonObject::class.java)
            val cloudZigbeeNetworkRole = zigbeeNetworkRoleObject["cloudRole"].asString
            val currentZigbeeNetworkRole = zigbeeNetworkRoleObject["localRole"].asString
            Logger.d(
                TAG,
                "cloudZigbeeNetworkRole: $cloudZigbeeNetworkRole | localZigbeeNetworkRole: $currentZigbeeNetworkRole"
            )
            ZigbeeNetworkRoleManager.setCloudZigbeeNetworkRole(cloudZigbeeNetworkRole)
            ZigbeeNetworkRoleManager.setCurrentZigbeeNetworkRole(currentZigbeeNetworkRole)
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本 Zigbee 网络角色时出错: ${e.message}"
            )
        }
    }

    /**
     * A non-integer value is ignored and leaves the current volume untouched.
     */
    private fun dealVolume(value: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本音量: $value"
            )
            val localCacheVolume = value.toIntOrNull()
            if (localCacheVolume != null) {
                SystemSettingManager.setLocalVolumeInfo(LocalVolumeInfo(localCacheVolume))
            }
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本音量时出错: ${e.message}"
            )
        }
    }

    /**
     * Applies the legacy language separately from cover(). Because it checks the same completion
     * flag, it must run before cover() finishes. The stored tag has its quotes stripped and is
     * mapped through RNLanguageTagMap, so a stored "zh-Hant" becomes zh-TW. Any miss along the way
     * returns without changes.
     */
    suspend fun dealLanguage() {
        try {
            val isDealt =
                withContext(Dispatchers.IO) {
                    SecureConfigManager.isLanguageDealt()
                }

            if (isDealt) {
                return
            }

            val currentLanguageTagData = RKStorageHelperRepository.getInstance(mContext).getItemByKey("CURRENT_LANGUAGE_TAG")
            if (currentLanguageTagData == null) {
                Logger.i(
                    TAG,
                    "旧数据没有语言tag"
                )
                return
            }
            val currentLanguageTag = currentLanguageTagData.second.replace("\"", "")
            Logger.d(
                TAG,
                "开始处理RN版本语言: $currentLanguageTag"
            )
            val languageTag = RNLanguageTagMap[currentLanguageTag]
            Logger.d(
                TAG,
                "转换成原生中控屏的语言tag: $languageTag"
            )
            if (languageTag == null) {
                Logger.i(
                    TAG,
                    "没有找到原生版本对应的语言tag"
                )
                return
            }
            // The mapped tag must also exist in languageList; a mapping with no matching entry
            // stops here.
            val currentLanguage = languageList.find { it.tag == languageTag }
            if (currentLanguage == null) {
                Logger.w(
                    TAG,
                    "没有找到对应的tag: $languageTag"
                )
                return
            }
            // The language choice is saved and applied first, then the context locale is updated,
            // and finally a translation refresh is forced whose callback only logs.
            LocalLanguageManager.setAndApplyLanguage(currentLanguage)
            mContext.updateLocale(languageTag)
            Crowdin.forceUpdate(mContext) { Logger.w(TAG, "forceUpdate 触发，crowdin更新完成") }
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本语言时出错: ${e.message}"
            )
        }
    }

    /**
     * Converts panel-level message lists. For type alert, the title is deviceName and the
     * description is message; for any other type, the title is message and the description is
     * null. Only web-shortcut messages take leftIconKey from payload.type. payload.id becomes the
     * message payload, and all messages are saved in one call after parsing.
     */
    private suspend fun dealSelfMessage(messageList: String) {
        try {
            val messages = Gson().fromJson(messageList, JsonArray::class.java)
            Logger.d(
                TAG,
                "开始处理RN版本屏端消息: $messages"
            )
            val messageInfoList = mutableListOf<MessageInfo>()
            for (msg in messages) {
                val obj = msg.asJsonObject
                val type = obj["type"]?.asString ?: ""
                val message = if (type == "alert") obj["message"]?.asString else null
                val title = if (type == "alert") obj["deviceName"]?.asString else obj["message"]?.asString
                val payload = obj["payload"]?.asJsonObject
                val subType = if (type == "web-shortcut") payload?.get("type")?.asString else null
                val notificationType = NotificationType.fromValue(type)
                val timestamp = obj["trigTime"]?.asLong
                val panelId = payload?.get("id")?.asString

                messageInfoList.add(
                    MessageInfo(
                        title = title ?: "",
                        type = notificationType,
                        description = message,
                        trigTime = timestamp,
                        leftIconKey = subType,
                        payload = MessagePayload(panelId)
                    )
                )
            }
            Logger.d(
                TAG,
                "保存RN版本屏端消息到数据库: $messageInfoList"
            )
            withContext(Dispatchers.IO) {
                MessageRepository(mContext).saveMessageList(messageInfoList)
            }
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本屏端消息出错: ${e.message}"
            )
        }
    }

    /**
     * Builds two lists from one device message array: MessageInfo rows for the message center, and
     * NotifyInfo entries that are serialized and stored back under the original key. A malformed
     * element aborts before either write.
     */
    private suspend fun dealDeviceNotifyMessage(
        key: String,
        messageList: String
    ) {
        try {
            val messages = Gson().fromJson(messageList, JsonArray::class.java)
            Logger.d(
                TAG,
                "开始处理RN版本设备记录消息: $messages"
            )
            val messageInfoList = mutableListOf<MessageInfo>()
            val notifyInfoList = mutableListOf<NotifyInfo>()
            for (msg in messages) {
                val obj = msg.asJsonObject
                val type = obj["type"]?.asString ?: ""
                val title = obj["deviceName"]?.asString ?: ""
                val message = obj["message"]?.asString
                val notificationType = NotificationType.fromValue(type)
                val timestamp = obj["trigTime"]?.asLong
                val deviceId = obj["deviceid"]?.asString ?: ""
                // A missing message becomes an empty string in NotifyInfo, while MessageInfo keeps
                // a null description.
                val notify = NotifyInfo(
                    id = deviceId,
                    message = obj["message"]?.asString ?: "",
                    trigTime = obj["trigTime"]?.asLong,
                    type = NotificationType.fromValue(type)
                )

                messageInfoList.add(
                    MessageInfo(
                        title = title,
                        type = notificationType,
                        description = message,
                        trigTime = timestamp,
                        payload = MessagePayload(deviceId)
                    )
                )

                notifyInfoList.add(
                    notify
                )
            }
            Logger.d(
                TAG,
                " 保存$key NotifyInfo $notifyInfoList 到本地存储"
            )
            // The Gson JSON of the whole notify list replaces the legacy value under the same key.
            val notifyInfoString = Gson().toJson(notifyInfoList)
            SecureConfigManager.putString(key, notifyInfoString)
            Logger.d(
                TAG,
                "保存RN版本设备消息到信息中心数据库: $messageInfoList"
            )
            withContext(Dispatchers.IO) {
                MessageRepository(mContext).saveMessageList(messageInfoList)
            }
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本设备记录消息出错: ${e.message}"
            )
        }
    }

    /**
     * A non-numeric value falls back to 24. Only exactly 24 keeps the 24-hour clock, so 12 or any
     * other number sets use24HourSystem to false. The current time zone ID and nicknames are
     * carried over unchanged.
     */
    private fun dealTimeSystemMigration(timeSystemValue: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本时间制数据迁移: $timeSystemValue"
            )

            val timeSystem = timeSystemValue.toIntOrNull() ?: 24
            val use24HourSystem = timeSystem == 24

            val currentTimeZoneInfo = TimeZoneUtil.getLocalTimeZoneInfo()
            val updatedTimeZoneInfo =
                LocalTimeZoneInfo(
                    use24HourSystem,
                    currentTimeZoneInfo.timeZoneId,
                    currentTimeZoneInfo.timeZoneNickNameCn,
                    currentTimeZoneInfo.timeZoneNickNameEn
                )

            CommonDataRepository.setLocalTimeZoneInfo(updatedTimeZoneInfo)
            Logger.d(
                TAG,
                "成功迁移时间制数据: use24HourSystem=$use24HourSystem, timeZoneId=${currentTimeZoneInfo.timeZoneId}"
            )
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本时间制数据迁移时出错: ${e.message}"
            )
        }
    }

    /**
     * Copies the legacy city fields as strings, with missing fields left empty, marks the location
     * as current and stores it as one JSON string.
     */
    private suspend fun dealWeatherCityInfoMigration(weatherCityInfoValue: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本城市信息数据迁移: $weatherCityInfoValue"
            )

            val cityInfoObject = Gson().fromJson(weatherCityInfoValue, JsonObject::class.java)
            val country = cityInfoObject["country"]?.asString ?: ""
            val adm1 = cityInfoObject["adm1"]?.asString ?: ""
            val adm2 = cityInfoObject["adm2"]?.asString ?: ""
            val name = cityInfoObject["name"]?.asString ?: ""
            val lat = cityInfoObject["lat"]?.asString ?: ""
            val lon = cityInfoObject["lon"]?.asString ?: ""
            val id = cityInfoObject["id"]?.asString ?: ""

            Logger.d(
                TAG,
                "解析城市信息数据: country=$country, adm1=$adm1, adm2=$adm2, name=$name, lat=$lat, lon=$lon, id=$id"
            )

            val weatherLocationInfo =
                WeatherLocationInfo(
                    country = country,
                    adm1 = adm1,
                    adm2 = adm2,
                    name = name,
                    lat = lat,
                    lon = lon,
                    id = id,
                    isCurrentWeatherLocation = true
                )

            withContext(Dispatchers.IO) {
                // The location is stored as Gson JSON on the IO dispatcher, the same format
                // saveWeatherCityInfoMigration writes.
                CommonDataRepository.setLocalWeatherCityInfo(Gson().toJson(weatherLocationInfo))
            }

            Logger.d(
                TAG,
                "成功迁移城市信息数据: $weatherLocationInfo"
            )
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本城市信息数据迁移时出错: ${e.message}"
            )
        }
    }

    private suspend fun dealScreenSaverMigration(screenSaverValue: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本屏幕保护设置迁移: $screenSaverValue"
            )

            // String.toBoolean ignores case, so only true in any letter case enables screen
            // protection; any other text disables it.
            val useScreenProtection = screenSaverValue.toBoolean()

            Logger.d(
                TAG,
                "解析屏幕保护设置: useScreenProtection=$useScreenProtection"
            )

            // Reads the current display info and replaces only useScreenProtection, keeping every
            // other display setting.
            val currentDisplayInfo = SystemSettingManager.getLocalDisplayInfo()
            val updatedDisplayInfo =
                currentDisplayInfo.copy(
                    useScreenProtection = useScreenProtection
                )

            withContext(Dispatchers.IO) {
                SystemSettingManager.setLocalDisplayInfo(updatedDisplayInfo)
            }

            Logger.d(
                TAG,
                "成功迁移屏幕保护设置: useScreenProtection=$useScreenProtection"
            )
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本屏幕保护设置迁移时出错: ${e.message}"
            )
        }
    }

    /**
     * A missing times field defaults to 300. Like the screen-saver converter, this reads the
     * current display info and replaces one field, so the two keys can migrate in either order
     * without losing each other's value.
     */
    private suspend fun dealAutoLockTimeMigration(autoLockTimeValue: String) {
        try {
            Logger.d(
                TAG,
                "开始处理RN版本自动锁屏时间迁移: $autoLockTimeValue"
            )

            val autoLockTimeObject = Gson().fromJson(autoLockTimeValue, JsonObject::class.java)
            val times =
                autoLockTimeObject.get("times")?.asInt
                    ?: 300

            Logger.d(
                TAG,
                "解析自动锁屏时间: times=$times"
            )

            val currentDisplayInfo = SystemSettingManager.getLocalDisplayInfo()
            val updatedDisplayInfo =
                currentDisplayInfo.copy(
                    autoLockTime = times
                )

            withContext(Dispatchers.IO) {
                SystemSettingManager.setLocalDisplayInfo(updatedDisplayInfo)
            }

            Logger.d(
                TAG,
                "成功迁移自动锁屏时间: times=$times"
            )
        } catch (e: Exception) {
            Logger.e(
                TAG,
                "处理RN版本自动锁屏时间迁移时出错: ${e.message}"
            )
        }
    }
}
