/*
 * Utilities for an MQTT bridge. Topic helpers pull a fabric id or device mac out of a topic string
 * and can swap it for the "+" wildcard. getUpdateProperty turns an eWeLink LAN update topic and
 * its JSON payload into an UpdateProperty. Loose converters coerce Any? values to numbers.
 * mergeSwitchValueWithSwitches folds one channel change into the stored switch list, and
 * tryOrError logs a failure before rethrowing it.
 */
package com.galrenex.matterbridge.utils

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.matterbridge.model.MqttStatus
import com.galrenex.matterbridge.model.UpdateProperty
import com.galrenex.matterbridge.service.MatterBridgeService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.contracts.ExperimentalContracts
import kotlin.contracts.InvocationKind
import kotlin.contracts.contract
import kotlin.math.roundToInt

// 从topic中获取FabricId
fun String.getFabricIdFromTopic(): String {
    // 拓扑结构示例：'matter-bridge/fabric/${fabricId}/${method}'
    val fabricId =
        Regex("^matter-bridge/fabric/(.*)/.*", RegexOption.IGNORE_CASE).find(this)?.groupValues?.get(
            1
        ) ?: ""
    // The greedy group takes everything between "fabric/" and the last slash, so
    // "matter-bridge/fabric/abc/x/get" captures "abc/x" and the split keeps "abc"; a topic that
    // does not match gives "".
    return fabricId.split("/")[0]
}

// 替换topic中的FabricId为通配符
fun String.replaceFabricId2Wildcard() =
    //matter-bridge/fabric/1313152/getProperty -> matter-bridge/fabric/+/getProperty
    this.replace(this.getFabricIdFromTopic(), "+")

// 从Topic中获取设备Mac
fun String.getDeviceMacFromTopic(): String {
    // 拓扑结构示例：'matter-bridge/device/${deviceMac}/${method}/${...deviceParamsArr}'
    val deviceMac =
        Regex("^[^/]+/device/([^/]+)(/.*)?\$", RegexOption.IGNORE_CASE).find(this)?.groupValues?.getOrNull(
            1
        ) ?: ""
    // Any first segment is accepted, so "ewelink-lan/device/abc/update/switch" yields "abc"; a
    // topic without the "/device/<mac>" shape yields "".
    return deviceMac
}

// 替换topic中的deviceMac为通配符
fun String.replaceDeviceMac2Wildcard() =
    //matter-bridge/device/1313152/getProperty -> matter-bridge/device/+/getProperty
    this.replace(this.getDeviceMacFromTopic(), "+")

// 判断Topic是eWeLink状态变更Topic
fun String.isEwelinkUpdateTopic(): Boolean {
    // At least one character must follow "update/", so a topic ending in "update/" is not an
    // update topic.
    return Regex("^ewelink-lan/device/[^/]+/update/.+\$").matches(this)
}

// ewelink局域网状态变更Topic
// eWeLink Id是ewelink局域网的唯一ID
// Topic 格式： ewelink-lan/device/{eWeLink Id}/update/{type}/{...subKey}
// payload 格式：LAN的状态
fun getUpdateProperty(topic: String, payload: String): UpdateProperty {
    val deviceId = topic.getDeviceMacFromTopic()

    // For "ewelink-lan/device/abc/update/switches/1/2", type is "switches" and subKey is "1/2"; a
    // topic that does not match throws IllegalStateException through error().
    val match = Regex("^[^/]+/device/[^/]+/update/([^/]+)(?:/(.+))?$").matchEntire(topic)
        ?: error("topic $topic 无法匹配正则，请检查")

    val type = match.groupValues[1]
    // An unmatched optional group comes back as "", which takeIf turns into null.
    val subKey = match.groupValues.getOrNull(2)?.takeIf { it.isNotEmpty() }
    // A malformed payload is logged and becomes an empty map, so the caller still gets an
    // UpdateProperty instead of an exception.
    val status: Map<String, Any> = try {
        val gson = Gson()
        gson.fromJson(payload, object : com.google.gson.reflect.TypeToken<Map<String, Any>>() {}.type)
    } catch (e: Exception) {
        Logger.e("getUpdateProperty", "解析 payload 失败：${e}")
        emptyMap()
    }

    return UpdateProperty(deviceId, MqttStatus(type, subKey, status))
}


/**
 * Strings go through BigDecimal, so "12.7" gives 12 by truncation rather than null; unparsable
 * strings and non-numeric types give null.
 */
fun Any?.toIntOrNull(): Int? {
    return when (this) {
        is String -> runCatching { this.toBigDecimalOrNull()?.toInt() }.getOrNull()
        is Number -> this.toInt()
        else -> null
    }
}

/**
 * Same shape as toIntOrNull, but a string parse failure is caught and returned as null.
 */
fun Any?.toFloatOrNull(): Float? {
    return when (this) {
        is String -> runCatching { this.toFloat() }.getOrNull()
        is Number -> this.toFloat()
        else -> null
    }
}


fun Any?.toDoubleOrNull(): Double? {
    return when (this) {
        is String -> runCatching { this.toDouble() }.getOrNull()
        is Number -> this.toDouble()
        else -> null
    }
}

fun MultiSwitchFunction.SwitchChannel.toMap(): Map<String, Any?> =
    mapOf("outlet" to this.outlet, "switch" to this.switch)

/**
 * 合并旧状态，合并的时候，涉及两个数据类型：MultiSwitchFunction.SwitchChannel & Map<String, Any?>
 *
 * ## 算法说明：
 * - 1、获得旧状态
 * - 2、用新状态中的指定索引的switch，替换旧状态指定索引的switch，再做合并
 *
 * ex：更新前的状态{switches: [{switch:on,outlet:0},{switch:on,outlet:1}]}，更新后{switches: [{switch:on,outlet:0},{switch:off,outlet:1}]}，
 * 那么新状态参数为：指定索引outlet=1, switch=off；最终旧状态中结果为id=0&&switch=on、id=1&&switch=off
 */
suspend fun mergeSwitchValueWithSwitches(
    deviceId: String,
    outlet: Int,
    switchValue:String
): List<Map<String, Any?>> {
    val functionName = "mergeSwitchValueWithSwitches"
    try {
        //获取设备状态管理器
        val deviceStatusManager = MatterBridgeService.getDeviceStatusManager()

        //定义新对象
        val newStatus = MultiSwitchFunction.SwitchChannel(outlet,switchValue)

        //新状态
        val newMapList = listOf(newStatus.toMap())

        //旧状态json字符串
        val oldSwitchesJson = deviceStatusManager.getDeviceStatusPropertyJson(deviceId, "switches")

        //旧状态
        var oldStatusList: List<MultiSwitchFunction.SwitchChannel> =
            Gson().fromJson(oldSwitchesJson, object : TypeToken<List<MultiSwitchFunction.SwitchChannel>>() {}.type) ?: emptyList()
        Logger.i(functionName,"旧状态为 ${oldStatusList}")
        // This drops the stored entry for the same outlet so the new channel replaces it. For old
        // [{0,on},{1,on}] and outlet 1 set to off, the result is [{0,on},{1,off}], with the new
        // entry always last.
        oldStatusList = oldStatusList.filter { it.outlet != outlet }

        //旧状态转为map集合
        val oldMapList: List<Map<String, Any?>> = oldStatusList.map { it.toMap() }.toMutableList()

        return (oldMapList + newMapList)
    } catch (e: Exception) {
        // The exception is logged and then rethrown, so callers still see the failure.
        Logger.e(functionName,"合并旧状态失败：$e")
        throw e
    }
}

fun rangeConverter(
    value: Int,
    fromMin: Int,
    fromMax: Int,
    toMin: Int,
    toMax: Int
): Int {
    // Mapping 50 from 0..100 onto 0..254 gives a ratio of 0.5 and a result of 127; values outside
    // the source range extrapolate rather than clamp.
    val ratio = (value - fromMin).toDouble() / (fromMax - fromMin)
    return (ratio * (toMax - toMin) + toMin).roundToInt()
}

/**
 * 通用异常捕获模版
 *
 * @param T 返回值类型
 * @param tag 出错时日志中使用的标签，为空时取调用方的方法名
 * @param block 需要执行的函数
 * @return block 的执行结果
 */
@OptIn(ExperimentalContracts::class)
//inline 关键字提高了效率，但是会对代码引起一定的膨胀
inline fun <T> tryOrError(tag: String? = null, block: () -> T): T {
    //使用@OptIn注解可用来注解实验性特性API，这是一种按需启用的方式
    //contract函数处理代码各个分支
    contract {
        // This contract lets callers assign vals inside block, because the compiler knows block
        // runs exactly once.
        callsInPlace(
            block,
            InvocationKind.EXACTLY_ONCE
        )
    }
    try {
        //成功则直接返回
        return block()
    } catch (e: Exception) {
        //失败，直接抛出异常，退出
        val tag_ = tag ?: Thread.currentThread().stackTrace[2].methodName
        Log.e("tryOrError", "$tag_ Fail: ", e)
        // error() throws IllegalStateException carrying only the message, while the original
        // exception appears only in the log on the line above.
        error("$tag_ Fail: ${e.message}")
    }
}
