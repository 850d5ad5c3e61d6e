/*
 * Turns the loosely typed params a device reports into one line of localized text, chosen by uiid.
 * getMessageFunctionsByUiid returns a pair of lambdas: getMessage gives the state text alone, and
 * getCurrentMessage puts an hour-and-minute time taken from the trigger time in front of it.
 * Values may arrive as numbers, strings or nested maps, so most branches parse them with safeToInt
 * ("3.7" becomes 3) and safeStringToLong. Unknown values usually give an empty string, not an
 * exception. get7037Message holds the text logic that both lambdas of uiid 7037 use.
 */
package com.galrenex.nspanelpro.config

import android.content.Context
import android.util.Log
import com.galrenex.common.model.SingleKeyType
import com.galrenex.common.utils.DateTimeUtil
import com.veltaFen.R
import kotlin.math.pow

/**
 * Has no state beyond the log tag; each call to getMessageFunctionsByUiid builds new lambdas.
 */
object UIIDDeviceMessageMap {
    private const val TAG = "UIIDDeviceMessageMap"

    /**
     * Both lambdas return an empty string by default, so a MessageFunctions built without
     * arguments is silent. The source argument only changes the result for uiids 7003 and 3026.
     */
    data class MessageFunctions(
        val getMessage: (params: Map<String, Any?>, source: String?) -> String = { _, _ -> "" },
        val getCurrentMessage: (params: Map<String, Any?>) -> String = { "" },
    ) {
        // Passes a null source, so callers of this overload get the plain tamper text, never the
        // notification wording.
        fun getMessage(params: Map<String, Any?>): String {
            return getMessage(params, null)
        }
    }

    /**
     * The lambdas capture this context and call getString only when invoked, so the text follows
     * the context's locale at call time. Inside them, return@MessageFunctions leaves only the
     * lambda with that value, not this method.
     */
    fun getMessageFunctionsByUiid(context: Context, uiid: Int): MessageFunctions {
        return when (uiid) {
            // "switch" must equal the string "on" to read as open; any other value, including a
            // missing key, reads as closed in getMessage. getCurrentMessage gives an empty string
            // when "switch" is missing, uses actionTime when trigTime is absent, and shows no time
            // when both are absent.
            102,
            154,
                -> {// 开关状态
                MessageFunctions(
                    getMessage = { params, _ ->
                        val switch = params["switch"]
                        if (switch == "on") context.getString(R.string.OPEN) else context.getString(R.string.CLOSE)
                    },
                    getCurrentMessage = { params ->
                        val switch = params["switch"]
                        val trigTime = params["trigTime"] ?: params["actionTime"]
                        val stateName = if (switch == "on") context.getString(R.string.OPEN) else context.getString(R.string.CLOSE)
                        if (switch == null) "" else if (trigTime == null) stateName else DateTimeUtil.getHourAndMinuteFormat(
                            trigTime.toString().safeStringToLong()
                        ) + " " + stateName
                    },
                )
            }

            // Key 0, 1 and 2 become click, double click and long press, and any other key gives an
            // empty string. The zero-based outlet is shown plus one: outlet 0 with key 1 gives
            // CHANNEL text, " 1 ", then the double-click text. The current message leaves out the
            // channel and needs only key.
            174,
            177,
                -> {// 按键事件（带通道）
                MessageFunctions(
                    getMessage = { params, _ ->
                        val key = params["key"].safeToInt()
                        val outlet = params["outlet"].safeToInt()
                        if (key == null || outlet == null) return@MessageFunctions ""
                        val clickTipsStr = when (key) {
                            0 -> context.getString(R.string.CLICK)
                            1 -> context.getString(R.string.DOUBLE_CLICK)
                            2 -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        context.getString(R.string.CHANNEL) + " " + (outlet + 1) + " " + clickTipsStr
                    },
                    getCurrentMessage = { params ->
                        val key = params["key"].safeToInt()
                        val trigTime = params["trigTime"]
                        if (key == null) return@MessageFunctions ""
                        val clickTipsStr = when (key) {
                            0 -> context.getString(R.string.CLICK)
                            1 -> context.getString(R.string.DOUBLE_CLICK)
                            2 -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        if (trigTime == null) clickTipsStr else DateTimeUtil.getHourAndMinuteFormat(
                            trigTime.toString().safeStringToLong()
                        ) + " " + clickTipsStr
                    },
                )
            }

            // Here "key" must already be a SingleKeyType value, not a number, and trigTime must be
            // a String. Its plain toLong throws on a non-numeric string, unlike safeStringToLong.
            // getMessage is always empty for this uiid.
            265 -> {// 单键事件，只有当前消息
                MessageFunctions(
                    getMessage = { params, _ ->
                        ""
                    },
                    getCurrentMessage = { params ->
                        val keyType = params["key"] as? SingleKeyType
                        val trigTime = params["trigTime"] as? String
                        val clickTipsStr = when (keyType) {
                            SingleKeyType.CLICK -> context.getString(R.string.CLICK)
                            SingleKeyType.DOUBLE_CLICK -> context.getString(R.string.DOUBLE_CLICK)
                            SingleKeyType.LONG_PRESS -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        if (trigTime == null) clickTipsStr else DateTimeUtil.getHourAndMinuteFormat(trigTime.toLong()) + " " + clickTipsStr
                    },
                )
            }

            // key must be a Number, so a string "0" gives an empty message. getCurrentMessage
            // returns an empty string when trigTime is not a String, and its toLong throws when
            // the string is not numeric.
            1000,
            1001,
            7000,
                -> {// 按键事件（不带通道）
                MessageFunctions(
                    getMessage = { params, _ ->
                        val key = (params["key"] as? Number)?.toInt()
                        val clickTipsStr = when (key) {
                            0 -> context.getString(R.string.CLICK)
                            1 -> context.getString(R.string.DOUBLE_CLICK)
                            2 -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        clickTipsStr
                    },
                    getCurrentMessage = { params ->
                        val key = (params["key"] as? Number)?.toInt()
                        val trigTime = params["trigTime"] as? String
                        if (trigTime == null) return@MessageFunctions ""
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toLong())
                        val clickTipsStr = when (key) {
                            0 -> context.getString(R.string.CLICK)
                            1 -> context.getString(R.string.DOUBLE_CLICK)
                            2 -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        "$timeStr $clickTipsStr"
                    },
                )
            }

            // motion equal to 1 gives the motion text, and any other value, including a missing
            // one, gives the no-motion text. The time is always put in front, even when trigTime
            // is missing, in which case a null is passed to the formatter.
            7002 -> {// 人体移动

                MessageFunctions(
                    getMessage = { params, _ ->
                        val motion = params["motion"].safeToInt()
                        if (motion == 1) context.getString(R.string.PIR_MOTION) else context.getString(R.string.CHECK_NO_PERSON_MOVE)
                    },
                    getCurrentMessage = { params ->
                        val motion = params["motion"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (motion == 1) context.getString(R.string.PIR_MOTION) else context.getString(
                            R.string.CHECK_NO_PERSON_MOVE
                        )
                    },
                )
            }

            // Tamper (split == 1) is tested before lock, so a removed sensor reports the alarm
            // even while it is open. Only the sources "notification" and "messageCenter" get the
            // longer tamper wording; getCurrentMessage always uses the short one.
            7003, 3026 -> {// 门磁开合及防拆报警

                MessageFunctions(
                    getMessage = { params, source ->
                        val lock = params["lock"].safeToInt()
                        val tamperAlert = params["split"].safeToInt()
                        when {
                            tamperAlert == 1 -> {
                                if (source == "notification" || source == "messageCenter") {
                                    context.getString(R.string.TAMPER_ALERT_TRIGGERED_WITH_NOTIFICATION) // 门磁移除报警
                                } else {
                                    context.getString(R.string.TAMPER_ALERT_TRIGGERED) // 门磁移除报警
                                }
                            }

                            lock == 1 -> context.getString(R.string.CHECK_OPENED)
                            else -> context.getString(R.string.CHECK_CLOSED)
                        }
                    },
                    getCurrentMessage = { params ->
                        val lock = params["lock"].safeToInt()
                        val tamperAlert = params["split"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeFormat = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        val stateName = when {
                            tamperAlert == 1 -> context.getString(R.string.TAMPER_ALERT_TRIGGERED) // 门磁移除报警
                            lock == 1 -> context.getString(R.string.CHECK_OPENED)
                            else -> context.getString(R.string.CHECK_CLOSED)
                        }
                        "$timeFormat $stateName"
                    },
                )
            }

            // Works the same way as 7002: motion 1 gives the motion text, anything else the
            // no-motion text.
            2026 -> {// 人体移动
                MessageFunctions(
                    getMessage = { params, _ ->
                        val motion = params["motion"].safeToInt()
                        if (motion == 1) context.getString(R.string.PIR_MOTION) else context.getString(R.string.CHECK_NO_PERSON_MOVE)
                    },
                    getCurrentMessage = { params ->
                        val motion = params["motion"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (motion == 1) context.getString(R.string.PIR_MOTION) else context.getString(
                            R.string.CHECK_NO_PERSON_MOVE
                        )
                    },
                )
            }

            // Only water equal to 1, as a number or a numeric string, reads as a leak; any other
            // value reads as dry.
            7019, 4026 -> {// 水浸检测
                MessageFunctions(
                    getMessage = { params, _ ->
                        val water = params["water"].safeToInt()
                        if (water == 1) context.getString(R.string.WATER_DRIPPING) else context.getString(
                            R.string.CHECK_HAS_NO_WATER
                        )
                    },
                    getCurrentMessage = { params ->
                        val water = params["water"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (water == 1) context.getString(R.string.WATER_DRIPPING) else context.getString(
                            R.string.CHECK_HAS_NO_WATER
                        )
                    },
                )
            }

            // Only human equal to 1 reads as present; a missing key reads as no one present.
            7016,
            7051,
            7055,
                -> {// 人体存在
                MessageFunctions(
                    getMessage = { params, _ ->
                        val human = params["human"].safeToInt()
                        if (human == 1) context.getString(R.string.PERSON_PRESENT) else context.getString(
                            R.string.NO_PERSON_PRESENT
                        )
                    },
                    getCurrentMessage = { params ->
                        val human = params["human"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (human == 1) context.getString(R.string.PERSON_PRESENT) else context.getString(
                            R.string.NO_PERSON_PRESENT
                        )
                    },
                )
            }

            // alarmType is tested as "manual", then "scene", and only after that is split tested;
            // with none of these the state text is empty.
            7056 -> {// 报警类型及移除
                MessageFunctions(
                    getMessage = { params, _ ->
                        if (params["alarmType"] == "manual") {
                            context.getString(R.string.MANUAL_ALARM)
                        } else if (params["alarmType"] == "scene") {
                            context.getString(R.string.ALARM)
                        } else if (params["split"].safeToInt() == 1) {
                            context.getString(R.string.REMOVED)
                        } else {
                            ""
                        }
                    },
                    getCurrentMessage = { params ->
                        if (params["alarmType"] != "scene" && params["alarmType"] != "manual") {
                            // 移除消息没有触发时间，使用当前时间
                            if (params["split"].safeToInt() == 1) {
                                DateTimeUtil.getHourAndMinuteFormat(System.currentTimeMillis()) + " " + context.getString(R.string.REMOVED)
                            } else {
                                ""
                            }
                        } else {
                            // Reads the key triggerTime, not trigTime, and only as a Long, so an
                            // Int or string value gives null, which goes to the formatter.
                            val triggerTime = params["triggerTime"] as? Long
                            val timeStr = DateTimeUtil.getHourAndMinuteFormat(triggerTime)
                            val alarmStr = if (params["alarmType"] == "manual") context.getString(R.string.MANUAL_ALARM) else context.getString(
                                R.string.ALARM
                            )
                            "$timeStr $alarmStr"
                        }
                    },
                )
            }

            // smoke equal to 1 gives the detected text; any other value, including a missing one,
            // gives the no-smoke text.
            5026 -> {// 智能烟雾传感器
                MessageFunctions(
                    getMessage = { params, _ ->
                        val smoke = params["smoke"].safeToInt()
                        if (smoke == 1) context.getString(R.string.SMOKE_DETECTED) else context.getString(R.string.NO_SMOKE)
                    },
                    getCurrentMessage = { params ->
                        val smoke = params["smoke"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (smoke == 1) context.getString(R.string.SMOKE_DETECTED) else context.getString(R.string.NO_SMOKE)
                    },
                )
            }

            // A hard cast, so a non-numeric occupancy value such as a string throws instead of
            // reading as absent; a missing key reads as no one present.
            30007 -> {// 人体存在传感器
                MessageFunctions(
                    getMessage = { params, _ ->
                        val occupancy = params["occupancy"] as Number?
                        if (occupancy?.toInt() == 1) context.getString(R.string.PERSON_PRESENT) else context.getString(
                            R.string.NO_PERSON_PRESENT
                        )
                    },
                    getCurrentMessage = { params ->
                        val occupancy = params["occupancy"] as Number?
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (occupancy?.toInt() == 1) context.getString(R.string.PERSON_PRESENT) else context.getString(
                            R.string.NO_PERSON_PRESENT
                        )
                    },
                )
            }

            // Only a Boolean true reads as closed; false, a missing key or the string "true" all
            // read as opened.
            30006 -> {// 门磁传感器

                MessageFunctions(
                    getMessage = { params, _ ->
                        val stateValue = params["stateValue"] == true
                        if (stateValue) context.getString(R.string.CHECK_CLOSED) else context.getString(R.string.CHECK_OPENED)
                    },
                    getCurrentMessage = { params ->
                        val stateValue = params["stateValue"] == true
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr " + if (stateValue) context.getString(R.string.CHECK_CLOSED) else context.getString(
                            R.string.CHECK_OPENED
                        )
                    },
                )
            }

            // Reads the nested map position_0, and the time comes from inside that map, not from
            // the top level. event is cast without a null check, so a position map with no numeric
            // event throws. Events other than 3, 4 and 6 give an empty message.
            30008 -> {// 按键事件，位置 0
                MessageFunctions(
                    getMessage = { params, _ ->
                        val position = params["position_0"] as Map<*, *>?
                        var pressStr = ""
                        if (position != null) {
                            val event = position["event"] as Number
                            val pressesCounted = position["pressesCounted"] as Number?
                            when (event.toInt()) {
                                3 -> pressStr = context.getString(R.string.CLICK)
                                4 -> pressStr = context.getString(R.string.LONG_PRESS)
                                // Fills the count into the "%d" placeholder by text replacement,
                                // so pressesCounted 3 puts "3" where "%d" stood.
                                6 -> pressStr = context.getString(R.string.X_NUM_CLICKED).replace("%d", pressesCounted.toString())
                            }
                        }
                        pressStr
                    },
                    getCurrentMessage = { params ->
                        val position = params["position_0"] as Map<*, *>?
                        if (position == null) return@MessageFunctions ""
                        val event = position["event"] as Number
                        val pressesCounted = position["pressesCounted"] as Number?
                        val trigTime = position["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        val pressStr = when (event.toInt()) {
                            3 -> context.getString(R.string.CLICK)
                            4 -> context.getString(R.string.LONG_PRESS)
                            6 -> context.getString(R.string.X_NUM_CLICKED).replace("%d", pressesCounted.toString())
                            else -> ""
                        }
                        if (pressStr.isEmpty()) "" else "$timeStr $pressStr"
                    },
                )
            }

            // Adds a triple press (key 3) to the three usual kinds. outlet must be a Number, or
            // both texts are empty. The current message skips the channel and passes the parsed
            // trigTime, which may be null, to the formatter.
            7039 -> {// 多键盘
                MessageFunctions(
                    getMessage = { params, _ ->
                        val key = (params["key"] as? Number)?.toInt()
                        val outlet = params["outlet"] as? Number
                        if (outlet == null) return@MessageFunctions ""
                        val channelMsg = context.getString(R.string.CHANNEL) + " " + (outlet.toInt() + 1)
                        val typeStr = when (key) {
                            0 -> context.getString(R.string.SINGLE_PRESSED)
                            1 -> context.getString(R.string.DOUBLE_PRESSED)
                            2 -> context.getString(R.string.LONG_PRESSED)
                            3 -> context.getString(R.string.TRIPLE_PRESSED)
                            else -> return@MessageFunctions ""
                        }
                        "$channelMsg $typeStr"
                    },
                    getCurrentMessage = { params ->
                        val key = (params["key"] as? Number)?.toInt()
                        val trigTime = params["trigTime"] as? String
                        if (trigTime == null) return@MessageFunctions ""
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.safeStringToLong())
                        val typeStr = when (key) {
                            0 -> context.getString(R.string.SINGLE_PRESSED)
                            1 -> context.getString(R.string.DOUBLE_PRESSED)
                            2 -> context.getString(R.string.LONG_PRESSED)
                            3 -> context.getString(R.string.TRIPLE_PRESSED)
                            else -> return@MessageFunctions ""
                        }
                        "$timeStr $typeStr"
                    },
                )
            }

            // Unlike 174 and 177, the current message keeps the channel: outlet 1 with key 2 gives
            // the time, then the CHANNEL text with " 2 ", then the long-press text. outlet and a
            // String trigTime are both required.
            1002,
            1003,
                -> {// 按键事件（带通道）
                MessageFunctions(getMessage = { params, _ ->
                    val key = (params["key"] as? Number)?.toInt()
                    val outlet = params["outlet"] as? Number
                    if (outlet == null) return@MessageFunctions ""
                    val channelMsg = context.getString(R.string.CHANNEL) + " " + (outlet.toInt() + 1)
                    val clickTipsStr = when (key) {
                        0 -> context.getString(R.string.CLICK)
                        1 -> context.getString(R.string.DOUBLE_CLICK)
                        2 -> context.getString(R.string.LONG_PRESS)
                        else -> return@MessageFunctions ""
                    }
                    "$channelMsg $clickTipsStr"

                }, getCurrentMessage = { params ->
                    val key = (params["key"] as? Number)?.toInt()
                    val outlet = params["outlet"] as? Number
                    if (outlet == null) return@MessageFunctions ""
                    val channelMsg = context.getString(R.string.CHANNEL) + " " + (outlet.toInt() + 1)
                    val trigTime = params["trigTime"] as? String
                    if (trigTime == null) return@MessageFunctions ""
                    val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.safeStringToLong())
                    val clickTipsStr = when (key) {
                        0 -> context.getString(R.string.CLICK)
                        1 -> context.getString(R.string.DOUBLE_CLICK)
                        2 -> context.getString(R.string.LONG_PRESS)
                        else -> return@MessageFunctions ""
                    }
                    "$timeStr $channelMsg $clickTipsStr"
                })
            }

            // Same text and the same requirements as 1002 and 1003.
            1004,
            1005,
            1006,
                -> {// 按键事件（带通道）
                MessageFunctions(
                    getMessage = { params, _ ->
                        val key = (params["key"] as? Number)?.toInt()
                        val outlet = params["outlet"] as? Number
                        if (outlet == null) return@MessageFunctions ""
                        val channelMsg = context.getString(R.string.CHANNEL) + " " + (outlet.toInt() + 1)
                        val clickTipsStr = when (key) {
                            0 -> context.getString(R.string.CLICK)
                            1 -> context.getString(R.string.DOUBLE_CLICK)
                            2 -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        "$channelMsg $clickTipsStr"

                    },
                    getCurrentMessage = { params ->
                        val key = (params["key"] as? Number)?.toInt()
                        val outlet = params["outlet"] as? Number
                        if (outlet == null) return@MessageFunctions ""
                        val channelMsg = context.getString(R.string.CHANNEL) + " " + (outlet.toInt() + 1)
                        val trigTime = params["trigTime"] as? String
                        if (trigTime == null) return@MessageFunctions ""
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.safeStringToLong())
                        val clickTipsStr = when (key) {
                            0 -> context.getString(R.string.CLICK)
                            1 -> context.getString(R.string.DOUBLE_CLICK)
                            2 -> context.getString(R.string.LONG_PRESS)
                            else -> return@MessageFunctions ""
                        }
                        "$timeStr $channelMsg $clickTipsStr"
                    },
                )
            }


            // Both lambdas hand the text to get7037Message; the current message only puts the time
            // in front.
            7037 -> {
                MessageFunctions(
                    getMessage = { params, _ ->
                        get7037Message(params, context)
                    },
                    getCurrentMessage = { params ->
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        "$timeStr ${get7037Message(params, context)}"
                    },
                )
            }

            // A raw value v becomes 10^((v-1)/10000), cut down to an Int. For example, v = 10001
            // gives 10^1 = 10 Lux and v = 1 gives 1 Lux. A missing value, or one below 1 after
            // toInt, shows 0 Lux; a non-numeric value throws on the hard cast.
            30010 -> {// 光照传感器
                MessageFunctions(
                    getMessage = { params, _ ->
                        val lightSensorValue = (params["lightSensorMeasuredValue"] as Number?)?.toDouble()
                        val lux = if (lightSensorValue == null || lightSensorValue.toInt() == 0) 0 else 10.0.pow((lightSensorValue - 1) / 10000).toInt()
                        "${lux}Lux"
                    },
                    getCurrentMessage = { params ->
                        val lightSensorValue = (params["lightSensorMeasuredValue"] as Number?)?.toDouble()
                        val trigTime = params["trigTime"]
                        val timeStr = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        val lux = if (lightSensorValue == null || lightSensorValue.toInt() == 0) 0 else 10.0.pow((lightSensorValue - 1) / 10000).toInt()
                        "$timeStr ${lux}Lux"
                    },
                )
            }

            // Priority: a present smokeAlarm of 1 or 0 decides first, then smoke of 1 or 0, and
            // anything else reads as normal. A smokeAlarm of some other value falls through to the
            // smoke tests. getCurrentMessage looks only at smoke and is empty when smoke is
            // neither 0 nor 1.
            7044 -> {// 烟雾报警器
                MessageFunctions(
                    getMessage = { params, _ ->
                        val hasSmoke = params.containsKey("smoke")
                        val hasSmokeAlarm = params.containsKey("smokeAlarm")
                        val hasSmokeValue = params.containsKey("smokeValue")
                        val hasSmokeUnit = params.containsKey("smokeUnit")
                        val smoke = params["smoke"].safeToInt()
                        val smokeAlarm = params["smokeAlarm"].safeToInt()
                        val smokeValue = params["smokeValue"].safeToInt()
                        val smokeUnit = params["smokeUnit"]
                        Log.d("MessageFunctionsGetMessage", params.toString())
                        if (hasSmokeAlarm && smokeAlarm == 1) {
                            context.getString(R.string.ALARMING)
                        } else if (hasSmokeAlarm && smokeAlarm == 0) {
                            context.getString(R.string.NORMAL)
                        } else if (hasSmoke && smoke == 1) {
                            if (hasSmokeValue && hasSmokeUnit) {
                                // Value and unit are joined with no space: smokeValue 12.7 with
                                // smokeUnit "ppm" gives the detected text, then " 12ppm", since
                                // safeToInt cuts off the fraction.
                                context.getString(R.string.SMOKE_DETECTED_7044) + " " + smokeValue + smokeUnit
                            } else if (hasSmokeValue) {
                                context.getString(R.string.SMOKE_DETECTED_7044) + " " + smokeValue
                            } else {
                                context.getString(R.string.SMOKE_DETECTED_7044)
                            }
                        } else if (hasSmoke && smoke == 0) {
                            context.getString(R.string.NO_SMOKE)
                        } else {
                            context.getString(R.string.NORMAL)
                        }
                    },
                    getCurrentMessage = { params ->
                        val smoke = params["smoke"].safeToInt()
                        val trigTime = params["trigTime"]
                        val timeFormat = DateTimeUtil.getHourAndMinuteFormat(trigTime.toString().safeStringToLong())
                        Log.d("getCurrentMessage", "trigTime:$trigTime + timeFormat:$timeFormat")
                        if (smoke == 1) {
                            "$timeFormat " + context.getString(R.string.SMOKE_DETECTED)
                        } else if (smoke == 0) {
                            "$timeFormat " + context.getString(R.string.NO_SMOKE)
                        } else {
                            ""
                        }
                    },
                )
            }

            else -> {
                // An unknown uiid is logged and gets lambdas that always return an empty string,
                // so callers never get null.
                Log.e(TAG, "getMessageFunctionsByUiid 错误，没有配置该 uiid $uiid")
                MessageFunctions(
                    getMessage = { params, _ ->
                        ""
                    },
                    getCurrentMessage = { params ->
                        ""
                    },
                )
            }
        }
    }
}


/**
 * Gets device status message for UIID 7037 (CO sensor)
 */
fun get7037Message(params: Map<String, Any?>, context: Context): String {
    // co is parsed loosely and may be a number or a numeric string; coValue must already be a
    // Number or it counts as absent.
    val co = params["co"].safeToInt()
    val coValue = params["coValue"] as? Number
    val coUnit = params["coUnit"]?.toString()

    // The value text is built only when coValue is present. It starts with a space only when co
    // parsed, so that it stands apart from the status word put in front of it.
    val msg = coValue?.let {
        buildString {
            if (co != null) {
                append(" ")
            }
            // Whole values drop the fraction: 35.0 prints "35", while 35.5 prints "35.5".
            append(it.toDouble().let { v -> if (v % 1.0 == 0.0) v.toLong() else v })
            if (!coUnit.isNullOrBlank()) {
                append(" ").append(coUnit)
            }
        }
    } ?: ""

    Log.d("get7037Message", params.toString())

    // Example: co 1, coValue 35.0 and coUnit "ppm" give the CO alarm text followed by " 35 ppm".
    // With co missing, the same value gives "35 ppm"; with neither co nor coValue, the result is
    // empty.
    return when {
        co == 1 -> context.getString(R.string.CO_ALARM) + msg
        co == 0 -> context.getString(R.string.NORMAL) + msg
        coValue != null -> msg
        else -> ""
    }
}

/**
 * Safely converts Any? to Int, supporting Int/Number/String types
 */
fun Any?.safeToInt(): Int? = when (this) {
    is Int -> this
    is Number -> this.toInt()
    is String -> this.toDoubleOrNull()?.toInt()
    else -> null
}

/**
 * Safely converts String to Long
 */
fun String.safeStringToLong(): Long? {
    // Surrounding whitespace is trimmed, so " 1700 " gives 1700. An empty or blank string gives
    // null without parsing. A value with a fraction, such as "3.5", or one beyond the Long range
    // throws NumberFormatException, which the catch turns into null.
    return try {
        this.trim().takeIf { it.isNotEmpty() }?.toLong()
    } catch (e: NumberFormatException) {
        null
    }
}
