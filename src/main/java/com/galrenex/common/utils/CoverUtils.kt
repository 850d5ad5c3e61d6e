/*
 * Converts timer maps, security settings, alarms, countdowns, manual scenes and device
 * notification rules into LocalSceneEntity records, each made of trigger sources plus an ordered
 * action list. It also turns executed action results back into history entries. Timer data flows
 * from hashMap2Timer to a Timer and then to timer2LocalSceneEntity, which calls parseTimeInfo to
 * convert local times to UTC. Manual scenes send actions aimed at this device's own id through
 * command2DeviceSelfActions. The alarm, countdown, manual-scene, history and JSON helpers catch
 * exceptions and return null or empty results, while the other converters let exceptions
 * propagate.
 */
package com.galrenex.common.utils

import android.content.Context
import android.util.Log

import com.galrenex.common.db.entity.Action
import com.galrenex.common.db.entity.ActionType
import com.galrenex.common.db.entity.AlarmEntity
import com.galrenex.common.db.entity.DataHandleInfo
import com.galrenex.common.db.entity.DeviceDetailInfo
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.DurationInfo
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.db.entity.NotificationInfo
import com.galrenex.common.db.entity.RandomTimerInfo
import com.galrenex.common.db.entity.RandomTimerOnce
import com.galrenex.common.db.entity.RandomTimerWeek
import com.galrenex.common.db.entity.SETTING_VOLUME
import com.galrenex.common.db.entity.SceneEntity
import com.galrenex.common.db.entity.SceneType
import com.galrenex.common.db.entity.ScreenBackLightInfo
import com.galrenex.common.db.entity.SecurityInfo
import com.galrenex.common.db.entity.TempControlInfo
import com.galrenex.common.db.entity.TimerInfo
import com.galrenex.common.db.entity.TriggerSource
import com.galrenex.common.db.entity.VoiceInfo
import com.galrenex.common.db.entity.VoiceSource
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CriticalAlert
import com.galrenex.common.model.OperationExecuteResult
import com.galrenex.common.model.OperationExecuteResultCode
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.model.Timer
import com.galrenex.common.protocol.functions.SecuritySettingFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.message_center.NotificationType
import com.galrenex.common.repository.message_center.NotifyInfo
import com.galrenex.common.repository.message_center.getDeviceNotifyInfo
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.setting_config.music.MusicConstants
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken

object CoverUtils {
    private const val TAG = "CoverUtils"
    /**
     * A default-configured instance shared by jsonObjectToMap and mapToJsonObject; it is the
     * object's only state besides TAG.
     */
    private val gson = Gson()
    /**
     * Reads the raw JSON timer map by its wire keys and builds a Timer. The command map comes from
     * startDo for duration and random timers and from do otherwise, and endDo is kept separately.
     * Nothing is validated here: missing keys fall back to empty strings, 0 or empty maps, and
     * unknown types pass through for parseTimeInfo to reject.
     */
    fun hashMap2Timer(deviceid:String, jsonTimer:Map<String,Any>): Timer {
        Log.d(TAG, "开始转换 Timer，deviceId: $deviceid, jsonTimer: $jsonTimer")
        // JSON字段名是 "type" 和 "do" / "at" / "enabled"，不是 "mType" / "mCommand" / "mAt" / "mIsOpen"
        val mType =  jsonTimer["type"]?.toString()
        // toString() on a missing key yields the string "null", never equal to "delay", so a
        // missing galrenex_timer_type leaves the plain "type" in effect.
        val galrenexTimerType =  jsonTimer["galrenex_timer_type"].toString()
        // "delay" in galrenex_timer_type overrides "type", so those timers take the "once","delay"
        // branch in parseTimeInfo.
        val mType1 = if(galrenexTimerType=="delay"){
            "delay"
        } else mType
        // 处理duration类型的durationType
        var durationType = ""
        if (mType1 == "duration") {
            val startDo =  jsonTimer["startDo"]
            // Only the presence of startDo decides the kind. Any non-null value, even an empty
            // map, gives "alternate", and a missing key gives "repeat".
            durationType = if (startDo?.toString() != null) {
                "alternate"
            } else {
                    "repeat"
            }
            Log.d(TAG, "duration类型Timer，durationType: $durationType")
        }

        // 处理random类型的randomInfo
        var randomInfo: RandomTimerInfo? = null
        if (mType1 == "random" ) {
            // May yield null when iterate or period is missing; durationType is set to "random"
            // whether or not parsing succeeded.
            randomInfo = parseRandomTimerInfo(jsonTimer)
            durationType = "random"
        }

        // 处理命令：对于duration/random类型Timer，如果有startDo字段，使用startDo作为主命令
        val cmd =  jsonTimer["do"]
        val startDo =  jsonTimer["startDo"]
        val endDo =  jsonTimer["endDo"]
        // startDo only replaces do for duration and random timers and is ignored for other types
        // even if present. A JsonObject value is converted through Gson, a Map is cast unchecked,
        // and anything else, including a missing key, yields an empty map.
        val mCommand = if ((mType1 == "duration" || mType1 == "random") && startDo != null) {
            when (startDo) {
                is JsonObject -> jsonObjectToMap(startDo)
                is Map<*, *> -> startDo as Map<String, Any?>
                else -> emptyMap()
            }
        } else {
            when (cmd) {
                is JsonObject -> jsonObjectToMap(cmd)
                is Map<*, *> -> cmd as Map<String, Any?>
                else -> emptyMap()
            }
        }
        Log.d(TAG, "Timer命令，do: $cmd, endDo: $endDo")

        // A missing type becomes an empty string, which parseTimeInfo later treats as unknown. A
        // missing mId gives an empty id, and an "enabled" value that is absent or not a Number
        // gives 0.
        val timer = Timer(
            jsonTimer["mId"]?.toString() ?: "",
            "${mType1 ?: ""}",
            jsonTimer["at"]?.toString(),
            deviceid,
            jsonTimer["atLocal"]?.toString(),
            (jsonTimer["enabled"] as? Number)?.toInt() ?: 0,
            durationType,
            mCommand as Map<String, Any>,
            when (endDo) {
                is JsonObject -> jsonObjectToMap(endDo)
                is Map<*, *> -> endDo as Map<String, Any?>
                else -> emptyMap()
            } as Map<String, Any>,
            randomInfo
        )
        Log.d(TAG, "Timer转换完成: $timer")
        return timer
    }

    /**
     * Returns null unless iterate and a whole-number period are both present; for example, period
     * "30" gives 30, but "abc" or a missing key gives null. The once and week windows are
     * optional: each is built only when both of its bounds are present, so a result may carry
     * neither.
     */
    private fun parseRandomTimerInfo(jsonTimer: Map<String,Any>): RandomTimerInfo? {
        val iterate =  jsonTimer["iterate"]?.toString()?.lowercase()
        val period =  jsonTimer["period"]?.toString()?.toIntOrNull()
        if (iterate == null || period == null) {
            return null
        }
        val onceMap = ( jsonTimer["once"] as? Map<String, Any>)
        val once = if (onceMap?.get("startAt")?.toString() != null && onceMap?.get("endAt")?.toString() != null) {
            RandomTimerOnce(onceMap?.get("startAt")?.toString()!!, onceMap?.get("endAt")?.toString()!!)
        } else null
        val weekMap = ( jsonTimer["week"] as? Map<String, Any>)
        val week = if (weekMap?.get("start")?.toString() != null && weekMap?.get("end")?.toString() != null) {
            // Accepts "date" before "days", either as a list or as comma-separated text. Entries
            // that are not whole numbers are dropped: "1, 3,x" becomes [1, 3], and the list [1,
            // "2", null] becomes [1, 2]. Any other shape gives an empty list.
            val rawDate = weekMap?.get("date") ?: weekMap?.get("days")
            val dates = when (rawDate) {
                is List<*> -> rawDate.mapNotNull { item ->
                    when (item) {
                        is Number -> item.toInt()
                        null -> null
                        else -> item.toString().toIntOrNull()
                    }
                }
                is String -> rawDate.split(",").mapNotNull { it.trim().toIntOrNull() }
                else -> emptyList()
            }
            RandomTimerWeek(weekMap?.get("start")?.toString()!!, weekMap?.get("end")?.toString()!!, dates)
        } else null

        return RandomTimerInfo(iterate, period, once, week)
    }

    /**
     * Round-trips through JSON text so nested objects come back as plain maps; under Gson's
     * default handling, numbers come back as Double. Any parse error yields an empty map instead
     * of throwing.
     */
    fun jsonObjectToMap(jsonObject: JsonObject): Map<String, Any?> {
        return try {
            gson.fromJson(jsonObject.toString(), object : TypeToken<Map<String, Any?>>() {}.type)
        } catch (e: Exception) {
            emptyMap()
        }
    }

    /**
     * Serialises the map into a JSON tree; if Gson fails, an empty JsonObject is returned instead
     * of an exception.
     */
    fun mapToJsonObject(map: Map<String, Any?>): JsonObject {
        return try {
            gson.toJsonTree(map).asJsonObject
        } catch (e: Exception) {
            JsonObject()
        }
    }


    /**
     * Turns a Timer into a DEVICE_TIMER scene with exactly one timer trigger and one action.
     */
    fun timer2LocalSceneEntity(timer: Timer):LocalSceneEntity{
        Log.d(TAG, "开始转换LocalSceneEntity，输入Timer: $timer")
        // ptype is the isLocal flag later passed to parseTimeInfo. A non-blank UTC mAt wins and is
        // used unchanged; otherwise mAtLocal is used and marked local so it gets converted to UTC.
        // If both are absent, the time string is empty.
        var ptype = true
        var ptime =  timer.mAt ?:""
        if(ptime.isNotBlank()){
            ptype = false
        }else{
            ptime = timer.mAtLocal?: ""
        }
         val timerInfo =
            if(timer.mType=="random"){
                  var mType = timer.mType
                  var rtime = ptime
                  val randomInfo = timer.mRandomInfo
                  val onceTime = randomInfo?.once
                  if (onceTime != null){
                    rtime = "${onceTime.startAt} ${onceTime.endAt} ${randomInfo?.period}"
                  }
                  else{
                      val weekTime = randomInfo?.week
                        if(weekTime != null){
                            // days is a List, so it is rendered with Kotlin's list formatting;
                            // start 08:00, end 09:00 and days [1, 3] give "08:00 09:00 [1, 3]".
                            rtime = "${weekTime.start} ${weekTime.end} ${weekTime?.days}"
                        }
                  }
                TimerInfo(timer.mId, mType, rtime, emptyList(), randomInfo = randomInfo)
        } else {
               // Returns null for types that parseTimeInfo does not know, and that null is passed
               // on as the trigger's timerInfo.
               parseTimeInfo(timer.mId,timer.mType,ptime, ptype)
            }
        Log.d(TAG, "生成的TimerInfo: $timerInfo")

        // For duration/random type timer with a durationType, build a duration action
        val action: Action = if (timer.mType == "duration" || timer.mType == "random") {
            if(timer.mDurationType!=null){
                // Use durationType field from JSON
                Log.d(TAG, "创建duration类型Action，durationType: ${timer.mDurationType}")
                // mCommand fills both commands and startCommands, with mEndCommand as the end
                // commands. The durationType carried in DurationInfo comes from hashMap2Timer as
                // "alternate", "repeat" or "random".
                Action(
                    ActionType.TimerDuration,
                    durationInfo = DurationInfo(
                        type = timer.mDurationType,
                        commands = timer.mCommand,
                        endCommands = timer.mEndCommand,
                        startCommands = timer.mCommand
                    ),
                    deviceId = timer.mDeviceID,
                )
            }else{
                Action(ActionType.Device, deviceId = timer.mDeviceID, command = timer.mCommand)
            }
        } else {
            Action(ActionType.Device, deviceId = timer.mDeviceID, command = timer.mCommand)
        }
        // relatedId joins the device id, TIMER_TAG and the timer id, so the same timer on the same
        // device always yields the same scene id.
        val localScene = LocalSceneEntity(
            relatedId = "${timer.mDeviceID}${LocalSceneEntity.TIMER_TAG}${timer.mId}",
            triggerType = "OR",
            triggerSources = listOf(
               TriggerSource(
                   type = "timer",
                   timerInfo = timerInfo
               )
            ),
            actions = listOf(
                action
            ),
            sceneType = SceneType.DEVICE_TIMER
        )
        Log.d(TAG, "LocalSceneEntity转换完成: $localScene")
        return localScene
    }

    /**
     * Builds device triggers from each listed device's security parameters, then alarm actions
     * chosen from the buzzer, voice and critical alert settings, with an optional delay placed
     * first. The caller's key becomes relatedId.
     */
    suspend fun securitySetting2LocalSceneEntity(context: Context,key:String,securitySetting: SecuritySetting):LocalSceneEntity{
        val triggerDeviceList = mutableListOf<TriggerSource>()
        securitySetting.triggers.forEach{deviceId->
            val deviceInfo = DeviceRepository.getInstance(context).getDeviceById(deviceId)
            if(deviceInfo==null){
                Logger.e(TAG,"找不到设备"+deviceId)
            }else{
                val protocol = UIIDCommonConfig.createProtocol(deviceInfo.uiId)
                // Only protocols implementing SecuritySettingFunction contribute. Each entry of
                // securitySettingParams becomes its own trigger, so one device can add several.
                if(protocol is SecuritySettingFunction){
                    protocol.securitySettingParams.forEach{
                        triggerDeviceList.add(
                            TriggerSource(
                                "device",
                                deviceId = deviceInfo.deviceId,
                                deviceParams = it as Map<String, Any>
                            )
                        )
                    }
                }
            }
        }
        val alarmActions = mutableListOf<Action>()
        val buzzerAlarm = securitySetting.operation.buzzerAlarm
        val voiceAlert = securitySetting.operation.voiceAlert
        val criticalAlert = securitySetting.operation.criticalAlert
        //只有buzzer的时候就补一个通知
        if(buzzerAlarm!=null && voiceAlert==null && criticalAlert==null){
            // This branch runs only when neither voiceAlert nor criticalAlert is set. When either
            // one is configured, buzzerAlarm is not used at all, even if present.
            buzzerAlarm.also {
                // fileName must have the form "type/name": "alarm/beep.mp3" gives type "alarm" and
                // file "beep.mp3". A value without a slash makes get(1) throw, and nothing here
                // catches it. Any segments after the second are dropped.
                val fileList = it.fileName.split("/")
                val fileType = fileList.get(0)
                val voiceFilename = fileList.get(1)
                // 65535 表示不限时长
                val duration = if(it.duration!= 65535)it.duration else null
                alarmActions.addAll(
                    listOf(
                        Action(
                            ActionType.Voice,
                            voiceInfo = VoiceInfo(
                                test = it.test,
                                type = fileType,
                                fileName = voiceFilename,
                                volume = it.volume,
                                duration= duration,
                                source = VoiceSource.Security,
                                isVoiceAlert = true
                            )
                        ),
                        Action(
                            ActionType.Notification,
                            notificationInfo = NotificationInfo("security", securitySetting.name,isTrigger = true)
                        )
                    )
                )
            }

        }else{//buzzerAlarm 为空，或者voiceAlert，criticalAlert有一个不为空
                // Voice alerts always play with test = false, unlike the buzzer branch, which
                // copies the setting's test flag. A duration of 30 stays 30, and 65535 becomes
                // null.
                voiceAlert?.also {
                    val fileList = it.fileName.split("/")
                    val fileType = fileList.get(0)
                    val voiceFilename = fileList.get(1)
                    val duration = if(it.duration!=65535)it.duration else null
                    alarmActions.add(Action(
                        ActionType.Voice,
                        voiceInfo = VoiceInfo(
                            test = false,
                            type = fileType,
                            fileName = voiceFilename,
                            volume = it.volume,
                            duration= duration,
                            source = VoiceSource.Security,
                            isVoiceAlert = true
                        )
                    ))
                }
                //criticalAlert
                criticalAlert?.also {
                    // The critical alert supplies customContent as the notification body. The
                    // voice and critical actions are added independently, so either or both may
                    // appear.
                    alarmActions.add(Action(
                        ActionType.Notification,
                        notificationInfo = NotificationInfo("security", securitySetting.name, it.customContent,isTrigger = true)
                    ))
                }
        }
        //delay
        var delayTime = securitySetting.operation.delayAlarm?.let {
            // delayAlarm destructures into an enable flag and a number of seconds. A disabled
            // delay yields null, and enabled seconds become milliseconds, so 15 becomes 15000.
            val (enable, delay) = it
            if(enable) delay* 1000L  else null
        }
        delayTime?.let {
            // Inserted at index 0 so the delay precedes every alarm action in the list.
            alarmActions.add(0,
                Action(
                    ActionType.Delay,
                    delayTime = it
                )
            )
        }

        // Trigger sources and actions are combined under the "OR" trigger type with the
        // SECURITY_ALARM scene type.
        val localScene = LocalSceneEntity(
            relatedId = key,
            triggerType = "OR",
            triggerSources = triggerDeviceList,
            actions = alarmActions,
            sceneType = SceneType.SECURITY_ALARM
        )
        return localScene
    }

    //转换App构造的alarm为LocalSceneEntity
    fun alarm2LocalSceneEntity(alarm: AlarmEntity): LocalSceneEntity? {
        return try {
            Logger.i(TAG, "闹钟实例转换场景实例 $alarm")
            // Destructuring is positional, so it depends on AlarmEntity's component order: id,
            // hour, minute, an unused fourth component, days and the ringtone.
            val (alarmId, hour, minute, _, days, voice) = alarm
            // An empty day list means a one-shot alarm whose time comes from getOnceDayISOStr.
            // Repeating alarms store only a UTC hour:minute string and rely on days.
            val period = if (days.isEmpty()) "once" else "repeat"
            // 根据闹钟时间生成对应的时间字符串
            val timeStr = if (period == "once"){
                DateTimeUtil.getOnceDayISOStr(hour, minute)
            } else {
                DateTimeUtil.getUTCHourMinuteFormatStr(hour, minute)
            }
            RingtoneV2Repository.getMusicNameByRingtone(voice).let {
                // check throws IllegalStateException when the ringtone has no audio file. The
                // outer catch turns that, and a null UI delegate at getDelegate()!!, into a null
                // result.
                check(it != null) { "找不到铃声 $voice 对应的音频" }

                Log.d(TAG, "闹钟场景时间 $timeStr")

                val timerInfo = TimerInfo(
                    timerID = alarmId,
                    type = period,
                    time = timeStr,
                    days = days.map {
                        // Days are shifted down by one, so [1, 7] becomes [0, 6].
                        it - 1
                    }
                )

                // The notification action is listed before the voice action, and the voice plays
                // the resolved file at SETTING_VOLUME.
                LocalSceneEntity(
                    relatedId = alarmId,
                    triggerType = "OR",
                    sceneType = SceneType.ALARM_CLOCK,
                    triggerSources = listOf(
                        TriggerSource(
                            "timer",
                            timerInfo
                        )
                    ),
                    actions = listOf(
                        Action(
                            ActionType.Notification,
                            notificationInfo = NotificationInfo(
                                "clock",
                                null,
                                null,
                                NotifyInfo(
                                    null,
                                    CommonUIDelegateManager.getDelegate()!!.getAlarmNotifyMessage(),
                                    null,
                                    NotificationType.CLOCK,
                                    "clock",
                                    true
                                ),
                                true,
                                true
                            )
                        ),
                        Action(
                            ActionType.Voice,
                            voiceInfo = VoiceInfo(
                                test = false,
                                type = "clock",
                                fileName = it,
                                volume = SETTING_VOLUME
                            )
                        )
                    )
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, "闹钟实例转换场景实例失败：$e")
            null
        }
    }


    //转换 App构建的倒计时为LocalSceneEntity
    fun countdown2LocalSceneEntity(
        id: String,
        utcEndTime: String,
        ringtone: Int
    ): LocalSceneEntity?{
        return try {
            // A countdown becomes a one-shot timer firing at utcEndTime, which is stored as given
            // with no conversion. A missing ringtone file or UI delegate makes the function return
            // null through the catch.
            RingtoneV2Repository.getMusicNameByRingtone(ringtone).let {
                check(it != null) { "找不到铃声 $ringtone 对应的音频" }
                LocalSceneEntity(
                    relatedId = id,
                    triggerType = "OR",
                    sceneType = SceneType.COUNTDOWN,
                    triggerSources = listOf(
                        TriggerSource(
                            "timer",
                            TimerInfo(
                                timerID = id,
                                type = "once",
                                time = utcEndTime,
                                listOf()
                            )
                        )
                    ),
                    actions = listOf(
                        Action(
                            ActionType.Notification,
                            notificationInfo = NotificationInfo(
                                "clock",
                                null,
                                null,
                                NotifyInfo(
                                    null,
                                    CommonUIDelegateManager.getDelegate()!!.getCountdownNotifyMessage(),
                                    null,
                                    NotificationType.COUNT_DOWN,
                                    "clock",
                                    true
                                ),
                                true,
                                true
                            )
                        ),
                        Action(
                            ActionType.Voice,
                            voiceInfo = VoiceInfo(
                                test = false,
                                type = "clock",
                                fileName = it,
                                volume = SETTING_VOLUME
                            )
                        )
                    )
                )
            }
        } catch (e: Exception) {
            Logger.e(TAG, "计时器转换场景实例失败：$e")
            null
        }
    }

    //转换App设备的command到场景actions中
    fun command2DeviceSelfActions(command: Map<String, Any>): List<Action>{
        // Translates each key of a command aimed at this device into local actions. Unknown keys
        // and values of the wrong type are skipped, and actions follow the map's iteration order.
        // Missing or mistyped inner fields throw from the casts, and the exception reaches the
        // caller.
        val actions = mutableListOf<Action>()

        command.forEach { (key,value)->
            when(key){
                "videoSegment"->{
                    // videoSegment needs a String deviceId and a numeric duration. It yields a
                    // device-detail action plus a backlight action with the value true.
                    if (value !is Map<*, *>) return@forEach
                    val deviceId = value["deviceId"] as String
                    val duration = (value["duration"] as Number).toInt()

                    actions.addAll(
                        listOf(
                            Action(
                                ActionType.DeviceDetail,
                                deviceDetailInfo = DeviceDetailInfo(deviceId, duration)
                            ),
                            Action(
                                ActionType.ScreenBlackLight,
                                screenBlackLight = ScreenBackLightInfo(true)
                            )
                        )
                    )
                }
                "openLED"->{
                    // The boolean is passed straight into ScreenBackLightInfo, so false produces a
                    // backlight action as well as true.
                    if (value !is Boolean) return@forEach
                    actions.add(
                        Action(
                            ActionType.ScreenBlackLight,
                            screenBlackLight = ScreenBackLightInfo(value)
                        )
                    )
                }
                "updateTempControl"->{
                    if (value !is Map<*, *>) return@forEach
                    val map = value as Map<String, Any?>
                    // id, enable and triggerType are all required; a missing field or one of the
                    // wrong type throws.
                    val protocolId = map["id"] as String

                    val enable = map["enable"] as Boolean
                    val triggerType = map["triggerType"] as String
                    actions.add(
                        Action(
                            ActionType.TempControl,
                            tempControlInfo = TempControlInfo(protocolId, enable, triggerType)
                        )
                    )
                }

                "securityType"->{
                    // toInt truncates a fractional value, so 2.0 gives 2.
                    if (value !is Number) return@forEach
                    val id = value
                    actions.add(
                        Action(
                            ActionType.Security,
                            securityInfo = SecurityInfo(id.toInt())
                        )
                    )
                }
                "switches"->{
                    if (value !is List<*>) return@forEach
                    // The switches list is forwarded unchanged as a one-key command to this
                    // device's own id.
                    actions.add(
                        Action(
                            ActionType.Device,
                            deviceId= StaticDataManager.getDeviceID(),
                            command = MapUtils.safeCastToMapStringAny(mapOf(key to value))
                        )
                    )
                }
                "buzzerAlarm"->{
                    if (value !is Map<*, *>) return@forEach
                    // 有voiceAlert或criticalAlert时不处理buzzerAlarm
                    if(command.containsKey("voiceAlert") || command.containsKey("criticalAlert")) return@forEach
                    (value as Map<String,Any>)?.also {
                        // Uses the same "type/name" split as securitySetting2LocalSceneEntity;
                        // volume and duration must be present and numeric.
                        val fileList = (value["fileName"] as String).split("/")
                        val fileType = fileList.get(0)
                        val voiceFilename = fileList.get(1)
                        val volume = value["volume"] as Number
                        val duration = value["duration"] as Number
                        actions.add(Action(
                            ActionType.Voice,
                            voiceInfo = VoiceInfo(
                                test = false,
                                type = fileType,
                                fileName = voiceFilename,
                                volume = volume.toInt(),
                                duration = duration.toInt(),
                                source = VoiceSource.Scene,
                                isVoiceAlert = true
                            )
                        ))
                        // The buzzer also adds a scene notification without a name or body, while
                        // voiceAlert adds sound only.
                        actions.add(
                                Action(
                                    ActionType.Notification,
                                    notificationInfo = NotificationInfo("scene", isTrigger = true)
                                ))
                    }
                }
                "voiceAlert"->{
                    if (value !is Map<*, *>) return@forEach
                    (value as Map<String,Any>)?.also {
                        val fileList = (value["fileName"] as String).split("/")
                        val fileType = fileList.get(0)
                        val voiceFilename = fileList.get(1)
                        val volume = value["volume"] as Number
                        val duration = value["duration"] as Number
                        actions.add(Action(
                            ActionType.Voice,
                            voiceInfo = VoiceInfo(
                                test = false,
                                type = fileType,
                                fileName = voiceFilename,
                                volume = volume.toInt(),
                                duration = duration.toInt(),
                                source = VoiceSource.Scene,
                                isVoiceAlert = true
                            )
                        ))
                    }
                }
                "criticalAlert"->{
                    if (value !is Map<*, *>) return@forEach
                    (value as Map<String,Any>)?.also {
                        // The notification title is the UI delegate's scene-triggered text, and
                        // the body is customContent read by mapping the value onto CriticalAlert.
                        // A failed mapping leaves the body null.
                        val sceneName = CommonUIDelegateManager.getDelegate()!!.getSceneTriggeredTranslation()
                        val alertBody = MapUtils.toType(it, CriticalAlert::class.java)?.customContent
                        actions.add(
                            Action(
                                ActionType.Notification,
                                notificationInfo = NotificationInfo("scene", sceneName, alertBody,isTrigger = true)
                            )
                        )
                    }
                }
            }

        }
        return actions
    }
    //转换App手动场景到LocalSceneEntity
    fun manualScene2LocalSceneEntity(scene: SceneEntity):LocalSceneEntity?{
        // Any malformed operation, such as a null info object hit by !!, aborts the whole
        // conversion and returns null instead of a partial scene.
        try {
            // Manual scenes have a single trigger of type "manual" and no timer or device
            // conditions.
            val triggerSources = listOf(TriggerSource("manual"))
            val actions = mutableListOf<Action>()
            // A null operation list gives a scene with no actions, and unrecognised actionType
            // values are skipped.
            scene.operations?.forEach {operation->
                when(operation.actionType){
                    "localDevice"->{
                        operation.localDeviceInfo!!.also {
                            actions.add(
                                Action(
                                    ActionType.Device,
                                    deviceId = it.deviceid,
                                    command = it.params
                                )
                            )
                        }
                    }
                    "delay"->{
                        // Delay seconds become milliseconds, so 5 becomes 5000.
                        operation.delayInfo!!.also {
                            actions.add(
                                Action(
                                    ActionType.Delay,
                                    delayTime = it.seconds * 1000L
                                )
                            )
                        }
                    }
                    "device"->{
                        operation.deviceInfo!!.also {
                           // Operations aimed at this device's own id are expanded into local
                           // actions instead of being sent as a device command.
                           if(it.deviceid== StaticDataManager.getDeviceID()){
                               actions.addAll(command2DeviceSelfActions(it.params))
                           }else{
                               actions.add(
                                   Action(
                                       ActionType.Device,
                                       deviceId = it.deviceid,
                                       command = it.params
                                   )
                               )
                           }
                        }
                    }
                }
            }
            val sceneEntity = LocalSceneEntity(
                relatedId = scene.id,
                triggerType = "OR",
                triggerSources = triggerSources,
                actions = actions,
                sceneType = SceneType.LOCAL_SCENE,
            )
            return sceneEntity
        }catch (e:Exception){
            Logger.e(TAG,"手动场景转本地场景失败："+e.message)
            return null
        }

    }

    //转换 executeResults 为 History Operations
    fun operationExecuteResults2HistoryOperations( operationExecuteResults: List<OperationExecuteResult>): List<Map<String, Any>>
    {
        // Reduces results to history entries. Delays report seconds, device actions report their
        // deviceid, and all local action types collapse into one entry under this device's own id.
        // Other types, such as TimerDuration, leave no entry.
        try {
            Logger.i(TAG,"local scene 的执行结果 $operationExecuteResults")
            val historyOperations = mutableListOf<Map<String, Any>>()
            operationExecuteResults.forEach{
                val action = it.action
                val result = it.result
                when(action.type){
                    ActionType.Delay -> {
                        // Integer division turns milliseconds back into whole seconds, so 1500
                        // becomes 1.
                        historyOperations.add(
                            mapOf(
                                "delay" to action.delayTime!! / 1000,
                                "result" to result
                            )
                        )
                    }
                    ActionType.Device -> {
                        historyOperations.add(
                            mapOf(
                                "deviceid" to action.deviceId!!,
                                "result" to result
                            )
                        )
                    }

                    ActionType.Voice, ActionType.TempControl, ActionType.ScreenBlackLight, ActionType.Security, ActionType.DeviceDetail, ActionType.Notification,ActionType.DataHandle->{
                        val deviceID = StaticDataManager.getDeviceID()
                        // 如果已经包含deviceID,并且已经失败，消息首要原则，以第一次结果为主
                        // 否则加上新的消息，并需要把之前已经添加的删除
                        val isContain  = historyOperations.takeIf { it.isNotEmpty() }?.any { it.get("result") ==  OperationExecuteResultCode.Fail.value && it.get("deviceid") == deviceID } ?: false
                        if(!isContain){
                            historyOperations.removeIf { it.get("deviceid") == deviceID }
                            historyOperations.add(
                                mapOf(
                                    "deviceid" to deviceID,
                                    "result" to result
                                )
                            )
                        }
                    }
                    else -> {}
                }
            }
            return historyOperations
        }catch (e:Exception){
            // Any failure, such as a Delay without delayTime or a Device action without deviceId,
            // discards all entries and returns an empty list.
            Logger.e(TAG, "operationExecuteResults2HistoryOperations Fail: $e")
            return emptyList()
        }
    }

    /**
     * Builds a device-change scene from the device's notification settings. getDeviceNotifyInfo
     * supplies a source object and a NotifyInfo, each push parameter becomes a device trigger, and
     * notifyInfo.type picks the action set. Returns null when no notify info exists or the type is
     * not handled, and exceptions are not caught.
     */
    fun sensorDeviceNotify2LocalSceneEntity(key: String,device: DeviceEntity): LocalSceneEntity? {

        val triggerSources = mutableListOf<TriggerSource>()
        val curTriggerSource = triggerSources.firstOrNull { it.deviceId == device.deviceId }
        val pair = getDeviceNotifyInfo(device, curTriggerSource)
        if(null==pair) return null
        var (it, notifyInfo) = pair
        Log.d(TAG, "sensorDeviceNotify2LocalSceneEntity curTriggerSource: $curTriggerSource  notifyInfo:$notifyInfo")
        // Each push parameter map becomes a separate trigger on this device, and a null list
        // leaves the trigger list empty.
        it.getNotifyPushParams()?.forEach {
            triggerSources.add(
                TriggerSource(
                    "device",
                    deviceId = device.deviceId,
                    deviceParams = it as Map<String, Any>
                )
            )
        }
        // NORMAL records data and notifies. ALERT adds a sound and sets isTrigger = true on the
        // notification. NO_PUSH only records data.
        val localScene = when(notifyInfo.type) {
            NotificationType.NORMAL->{
                LocalSceneEntity(
                    relatedId = key,
                    triggerType = "OR",
                    actions = mutableListOf(
                            Action(
                                ActionType.DataHandle,
                                dataHandleInfo = DataHandleInfo("deviceNotify",device.deviceId),
                            ),
                            Action(
                                ActionType.Notification,
                                notificationInfo = NotificationInfo("deviceNotify",notifyInfo = notifyInfo)
                            )
                    ),
                    triggerSources= triggerSources,
                    sceneType = SceneType.DEVICE_CHANGE
                )
            }
            NotificationType.ALERT->{
                // Uses the first configured device sound; an empty fileNameList makes [0] throw.
                val fileName = MusicConstants.deviceMusicConfig.fileNameList[0]
                val voiceType = MusicConstants.deviceMusicConfig.type
                LocalSceneEntity(
                    relatedId = key,
                    triggerType = "OR",
                    actions = mutableListOf(
                            Action(
                                ActionType.DataHandle,
                                dataHandleInfo = DataHandleInfo("deviceNotify",device.deviceId),
                            ),
                            Action(
                                ActionType.Voice,
                                voiceInfo = VoiceInfo
                                    (false, voiceType, fileName, SETTING_VOLUME, 10, VoiceSource.DeviceNotify)
                            ),
                            Action(
                                ActionType.Notification,
                                notificationInfo = NotificationInfo("deviceNotify",notifyInfo = notifyInfo,isTrigger = true)
                            )
                    ),
                    triggerSources= triggerSources,
                    sceneType = SceneType.DEVICE_CHANGE
                )
            }
            NotificationType.NO_PUSH->{
                LocalSceneEntity(
                    relatedId = key,
                    triggerType = "OR",
                    actions = mutableListOf(
                            Action(
                                ActionType.DataHandle,
                                dataHandleInfo = DataHandleInfo("deviceNotify",device.deviceId),
                            )
                    ),
                    triggerSources= triggerSources,
                    sceneType = SceneType.DEVICE_CHANGE
                )
            }
            else -> {
                Logger.d(TAG, "未处理的通知类型: ${notifyInfo.type}")
                null
            }
        }

        return localScene
    }
    /**
     * Normalises a timer's time string by type, converting local times to UTC when isLocal is
     * true. finalTime and finalDays are filled only by the repeat branch. Returns null for any
     * type other than duration, repeat, once or delay.
     */
    fun parseTimeInfo(timeId: String,type: String,timeStr: String,isLocal: Boolean = false):TimerInfo?{
        Logger.d(TAG, "开始解析定时器信息: timeId=$timeId, type=$type, timeStr=$timeStr, isLocal=$isLocal")

        // 定义需要返回的变量
        var finalTime = ""
        var finalDays = listOf<Int>()

        // 按定时器类型分别处理
        return when(type) {
            "duration" -> {
                Logger.d(TAG, "处理duration类型定时器")
                // 适配本地时间，先本地时间转UTC时间再存
                val result = if (isLocal) {
                    Logger.d(TAG, "duration本地时间转换")
                    // Only the first space-separated token is a clock time, and the rest is kept
                    // verbatim: "08:30 60 30" becomes the UTC form of 08:30 followed by "60 30".
                    if (timeStr.contains(" ")) {
                        val parts = timeStr.split(" ")
                        val timePart = parts[0]
                        val durationParts = parts.drop(1)
                        Logger.d(TAG, "duration分割结果: timePart=$timePart, durationParts=$durationParts")
                        val utcTime = DateTimeUtil.convertAtLocalToUtc(timePart)
                        "$utcTime ${durationParts.joinToString(" ")}".also {
                            Logger.d(TAG, "duration本地转UTC结果: $it")
                        }
                    } else {
                        DateTimeUtil.convertAtLocalToUtc(timeStr).also {
                            Logger.d(TAG, "duration无参数本地转UTC: $it")
                        }
                    }
                } else {
                    Logger.d(TAG, "duration使用原始时间: $timeStr")
                    timeStr
                }
                TimerInfo(
                    timerID = timeId,
                    type = type,
                    time = result,
                    days = emptyList()
                ).also {
                    Logger.d(TAG, "定时器信息解析完成: $it")
                }
            }
            "repeat" -> {
                Logger.d(TAG, "处理repeat类型定时器")
                // Expects a "minute hour * * days" string; "30 8 * * 1,3,5" splits into "30 8" and
                // "1,3,5". Without " * * ", index [1] throws, and nothing here catches it.
                val dateAndD = timeStr.split(" * * ")
                val dateStr = dateAndD[0]
                val dd = dateAndD[1]
                Logger.d(TAG, "repeat时间部分: $dateStr, 天数部分: $dd")

                // 使用正则表达式提取时间
                val timePattern = """(\d+)\s+(\d+)""".toRegex()
                val timeMatch = timePattern.find(dateStr)
                if (timeMatch != null) {
                    // The first number is the minute and the second the hour, so "30 8" gives
                    // 08:30. If the pattern does not match, the time stays empty while the days
                    // are still parsed.
                    val mmin = timeMatch.groupValues[1].toInt()
                    val mhm = timeMatch.groupValues[2].toInt()
                    Logger.d(TAG, "repeat解析时间: hour=$mhm, minute=$mmin")
                    finalTime = if (isLocal) {
                        DateTimeUtil.getUTCHourMinuteFormatStr(mhm, mmin).also {
                            Logger.d(TAG, "repeat本地时间转UTC: $it")
                        }
                    } else {
                        String.format("%02d:%02d", mhm, mmin).also {
                            Logger.d(TAG, "repeat格式化时间: $it")
                        }
                    }
                }
                // Every day token must be an integer, so "1,3,5" gives [1, 3, 5]; any other token
                // throws NumberFormatException.
                finalDays = dd.split(",").map { it.toInt() }.also {
                    Logger.d(TAG, "repeat解析天数: $it")
                }

                TimerInfo(
                    timerID = timeId,
                    type = type,
                    time = finalTime,
                    days = finalDays
                ).also {
                    Logger.d(TAG, "定时器信息解析完成: $it")
                }
            }
            "once","delay" -> {
                Logger.d(TAG, "处理${type}类型定时器")
                // once and delay share this handling: the time is converted only when local and
                // otherwise kept as given.
                val result =if(isLocal){
                    DateTimeUtil.convertAtLocalToUtc(timeStr).also {
                        Logger.d(TAG, "${type}本地时间转UTC: $it")
                    }
                }else{
                    Logger.d(TAG, "${type}使用原始时间: $timeStr")
                    timeStr
                }
                TimerInfo(
                    timerID = timeId,
                    type = type,
                    time = result,
                    days = emptyList()
                ).also {
                    Logger.d(TAG, "定时器信息解析完成: $it")
                }
            }
            else -> {
                // Random timers would land here, which is why timer2LocalSceneEntity handles them
                // before calling this function.
                Logger.w(TAG, "未知的定时器类型: $type, 返回null")
                null
            }
        }
    }

}
