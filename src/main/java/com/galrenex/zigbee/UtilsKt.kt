/*
 * Helpers for the Zigbee module that pull MAC addresses out of topics, build default device names
 * and version strings, copy or move files with root shell commands, and read nested map and
 * capability settings. They also remove a deleted device from the panel screen lists and report
 * the change. Most helpers are independent, stateless functions. getDefaultName reads
 * ZigbeeDeviceManager's device map, and deleteDeviceFormScreenList writes to PannelsRepository
 * before it reports through the WebSocket service.
 */
package com.galrenex.zigbee

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.service_manager.CapabilitySetting
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import java.io.File

@SuppressLint("DefaultLocale")
fun getDeviceMacFromTopic(topic: String): String {
    // 使用正则表达式提取MAC地址
    val pattern = if (topic.startsWith("ota/device/zigbee")) {
        "^ota/device/zigbee/(.*)/.*"
    } else {
        "^zigbee/device/(.*)/.*"
    }

    // The capture group is greedy, so for "zigbee/device/AA11/x/y" it captures "AA11/x", and the
    // split below keeps "AA11". A topic that doesn't match yields "".
    val regex = Regex(pattern, RegexOption.IGNORE_CASE)
    val matchResult = regex.find(topic)
    val macPart = matchResult?.groupValues?.get(1) ?: ""

    // 只取第一个"/"之前的部分作为MAC地址
    return macPart.split("/")[0]
}

fun getDefaultName(uiid: Int, manufacturerName: String, model: String): String {
    // 查询当前设备相同uiid的设备数量，并+1
    val count = ZigbeeDeviceManager.getZigbeeDeviceMap().values.count {
        // A device counts only when its uiid, manufacturer and model all match the arguments.
        it.uiid == uiid && it.rawMessage.manufacturer == manufacturerName && it.rawMessage.model == model
    }
    // With two matching devices, count is 2 and the index becomes "003". The coerceIn call caps
    // the index at 999.
    val nameIndex = (count + 1).coerceIn(1, 999).toString().padStart(3, '0')
    // With a blank manufacturer and model "M1", the result is "M1 001".
    val prefix = if (manufacturerName.isNotBlank()) {
        "$manufacturerName $model"
    } else {
        "$model"
    }
    return "$prefix $nameIndex"
}

@SuppressLint("SdCardPath")
fun mv2Termux(srcFile: File, termuxPath: String) {
    // The && means the exit code is 0 only when both mv and chmod succeed. Exceptions are logged
    // and not rethrown.
    try {
        // 使用Shell命令执行move操作
        val process = Runtime.getRuntime().exec(
            arrayOf(
                "su", "-c",
                "mv ${srcFile.absolutePath} $termuxPath && chmod 777 $termuxPath"
            )
        )
        val exitCode = process.waitFor()
        val errorOutput = process.errorStream.bufferedReader().readText()

        if (exitCode == 0) {
            Logger.d(TAG, "文件移动并设置权限成功: $termuxPath")
        } else {
            Logger.e(TAG, "文件移动失败，退出码: $exitCode, 错误信息: $errorOutput")
        }
    } catch (e: Exception) {
        Logger.e(TAG, "移动文件失败: ${e.message}")
    }
}

fun getColorModelValue(subDevice: SubDevice): String? {
    // Returns null unless the color-rgb capability has a "model" setting that is a
    // CapabilitySetting with a String value.
    return subDevice.rawMessage.capabilities?.find { it.capability == "color-rgb" }
        ?.settings?.get("model")?.let { it as? CapabilitySetting }?.value as? String
}

suspend fun cp2Termux(srcFile: File, termuxPath: String) {
    // Failures are only logged, so callers can't tell from this function whether the copy
    // happened.
    try {
        val res = CommandUtils.execRootCommand("cp ${srcFile.absolutePath} $termuxPath && chmod 777 $termuxPath")
        
        Logger.d(
            TAG,
            "文件复制并设置权限成功: $res"
        )

    } catch (e: Exception) {
        Logger.e(TAG, "复制文件失败: ${e.message}")
    }
}

fun stringArrSortAlg(strArr: List<String>): List<String> {
    return strArr.sorted()
}

suspend fun deleteDeviceFormScreenList(deviceid: String) {
    // The report starts from whatever the screen-list removal returns, or from an empty map.
    val reportMap: MutableMap<String, Any> =
        PannelsRepository.removeItemFormAllScreenList(deviceid)?.toMutableMap() ?: mutableMapOf()

    // 从所有屏幕排序列表中移除该设备
    val newScreenSortMap = PannelsRepository.removeIdsFromAllScreenSortList(listOf(deviceid))
    // Empty results are neither stored nor reported.
    if (newScreenSortMap.isNotEmpty()) {
        reportMap["screenSortList"] = newScreenSortMap
        PannelsRepository.setScreenSortMap(newScreenSortMap)
    }

    // 删除设备关联的通道数据
    val newMultiChannelMap = PannelsRepository.removeIdsFromMultiChannelDevices(listOf(deviceid))
    if (newMultiChannelMap.isNotEmpty()) {
        reportMap["multiChannelDevices"] = newMultiChannelMap
        PannelsRepository.setMultiChannelDevices(newMultiChannelMap)
    }

    // When nothing changed, no report is sent.
    if (reportMap.isEmpty()) return

    try {
        // The report is sent as an Update under this gateway's own device ID. The ?. skips the
        // call when no service is set.
        ServiceManager.webSocketService?.reportDeviceMessage(StaticDataManager.getDeviceID(), IWebSocketService.ReportType.Update, reportMap)
        Logger.d(TAG, "删除设备成功: $reportMap")
    }catch (e: Exception){
        Logger.e(TAG, "删除设备失败${e.message}")
    }
}

@SuppressLint("DefaultLocale")
fun formatVersion(manufacturerName: String?, version: Any?): String {
    // A non-numeric version returns "". For example, "4097" becomes 4097.0 and then 4097 below.
    val versionValue = version.toString().toDoubleOrNull() ?: return ""

    val formatVersionList = listOf("SONOFF", "eWeLink", "Galrenex")

    // 检查manufacturerName是否在formatVersionList中（忽略大小写）
    val shouldFormat = manufacturerName != null && containsIgnoreCase(formatVersionList, manufacturerName.lowercase())

    return if (shouldFormat) {
        // For example, 4097 becomes "1.0.1". Other manufacturers get the version's own text back.
        getVersion16(versionValue.toInt())
    } else {
        "$version"
    }

}

fun containsIgnoreCase(arr: List<String> = emptyList(), target: String?): Boolean {
    // A null target or an empty list gives false.
    if (target == null) return false
    return arr.any { it.equals(target, ignoreCase = true) }
}

@SuppressLint("DefaultLocale")
fun getVersion16(num: Int): String {
    // 转换为二进制字符串，并补0到16位
    val binaryStr = num.toString(2).padStart(16, '0')

    // 分割二进制字符串为三个部分并转换为十进制
    val segment1 = binaryStr.substring(0, 4).toInt(2)
    // For 4097, the padded bits are 0001 0000 00000001. The two 4-bit fields and the final 8-bit
    // field give 1, 0 and 1.
    val segment2 = binaryStr.substring(4, 8).toInt(2)
    val segment3 = binaryStr.substring(8, 16).toInt(2)

    // 组合版本号
    return "$segment1.$segment2.$segment3"
}

@Suppress("UNCHECKED_CAST")
fun <T> Map<*, *>.deepGet(vararg keys: String): T? {
    // With no keys, the receiver map itself is returned. For mapOf("a" to mapOf("b" to 1)), the
    // keys "a" and "b" give 1.
    var current: Any? = this
    for (key in keys) {
        if (current !is Map<*, *>) return null
        current = current[key]
    }
    return current as? T
}

fun isAppInForeground(context: Context): Boolean {
    val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
    // Returns false when the process list is null or no process has this package's name.
    val runningAppProcesses = activityManager.runningAppProcesses ?: return false

    return runningAppProcesses.find {
        it.processName == context.packageName
    }?.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
}

/**
 * 统一处理settings中的元素
 * @param settings settings中的元素
 * @param key settings中的key
 * @return 统一处理后的value: 直接返回settings[key]的值
 */
fun Map<*, *>.safeGetSettingsPropertyValue(key: String): Any? {
    // A CapabilitySetting and a plain map that holds the same fields give the same result.
    val rawValue = this[key]
    return when (rawValue) {
        // 场景1：rawValue已经是CapabilitySetting类型
        is CapabilitySetting -> rawValue.value

        // 场景2：rawValue是Map类型，直接返回map的value属性
        is Map<*, *> -> rawValue["value"]

        // 场景3：其他异常情况，返回null
        else -> null
    }
}

fun Map<*, *>.safeGetSettingsPropertyValues(key: String): Any? {
    // Works like safeGetSettingsPropertyValue but reads "values" instead of "value".
    val rawValue = this[key]
    return when (rawValue) {
        is CapabilitySetting -> rawValue.values
        is Map<*, *> -> rawValue["values"]
        else -> null
    }
}
