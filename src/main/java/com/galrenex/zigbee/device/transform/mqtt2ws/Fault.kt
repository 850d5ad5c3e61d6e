/*
 * Converts the fault fields of a device's MQTT status report into the keys a WebSocket payload
 * expects, with one function per device family. Each function reads message["fault"] as a single
 * string, and most also read message["faults"] as a list; transFaultMqtt2WebSocket returns a new
 * map, while the others write into the caller's mutable map. Reason codes arrive as strings with a
 * "reasonCode" prefix followed by a number, where 0 means the fault has cleared. Named exceptions
 * such as "overheatException" are matched by exact string instead. The 7047 and 7048 functions
 * also read stored status through DeviceStatusManager, add failsafe volumes from getFailsafeInfo,
 * and write nothing when the stored errorDetail already matches.
 */
package com.galrenex.zigbee.device.transform.mqtt2ws

import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus

fun transFaultMqtt2WebSocket(updateStatus:UpdateStatus): Map<String, Any> {
//    {'fault':'reasonCode1'}||{'faults':['reasonCode1']}
    val fault =  updateStatus.message["fault"] as? String
    var faults = updateStatus.message["faults"] as? List<String>
    val exceptionReport = ArrayList<Int>()
    if (fault != null) {
        // When both keys are present, the single fault wins and the list is ignored. Example:
        // {"faults":["reasonCode0","reasonCode3"]} gives hasException true and exceptionReport
        // [3].
        faults = listOf(fault)
    }
    faults?.let { f ->
        f.forEach {
            // Every entry must be "reasonCode" followed by digits. Anything else makes toInt throw
            // NumberFormatException, which this function does not catch.
            val code = it.removePrefix("reasonCode").toInt()
            // Zero codes are dropped, so a report holding only reasonCode0 yields hasException
            // false and an empty report list.
            if (code != 0){
                exceptionReport.add(code)
            }
        }
    }
    return mapOf("hasException" to exceptionReport.isNotEmpty(),
        "exceptionReport" to exceptionReport
    )
}

fun trans7027FaultMqtt2WebSocket(websocketParams: MutableMap<String, Any>,updateStatus:UpdateStatus){
    // The hard cast requires "fault" to be present and to be a String, otherwise it throws. Unlike
    // transFaultMqtt2WebSocket, this function does not read "faults".
    val fault = updateStatus.message["fault"] as String
    val code = fault.removePrefix("reasonCode").toInt()
    val exceptionReport = ArrayList<Int>()
    var hasException = false
    if (code !=0) {
        hasException = true//code = 0 恢复正常状态
        exceptionReport.add(code)
    }
    // Both keys are written on every call, so a clearing report with code 0 resets any earlier
    // exception in the payload.
    websocketParams.putAll(mapOf("hasException" to hasException,
        "exceptionReport" to exceptionReport))
}

fun transThermostatFaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus:UpdateStatus){
    val fault = updateStatus.message["fault"] as? String
    // The suffix is forwarded as a string and is not converted to a number. A value without the
    // prefix passes through unchanged.
    val code = fault?.removePrefix("reasonCode")
    code?.let {
        webSocketParams.putAll(mapOf("fault" to it))
    }
}

fun transformElectricityStatisticsSocketFaultMqtt2WebSocket(
    webSocketParams: MutableMap<String, Any>,
    updateStatus: UpdateStatus){
    val fault = updateStatus.message["fault"] as? String
    var faults = updateStatus.message["faults"] as? List<String>
    if (fault != null) {
        faults = listOf(fault)
    }
    // protectedState stays false unless some code is nonzero or cannot be parsed.
    var protectedState = false
    faults?.let { f ->
        f.forEach {
            val code = it.removePrefix("reasonCode").toIntOrNull()
            // An unparsable code counts as a fault as well
            if (code == null || code != 0) {//code = 0 恢复正常状态
                // triggerType is set only when there is a fault. A clearing report does not write
                // it.
                webSocketParams.putAll(mapOf("triggerType" to 39))
                protectedState = true
            }

        }
    }
    // protectedState is written whenever a fault field was present, even an empty list, so a
    // clearing report sends false.
    if (faults != null) {
        webSocketParams.putAll(mapOf("protectedState" to protectedState))

    }
}


// Maps the reason code to the three alarm flags
fun transformMotorFaultMqtt2WebSocket( webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    // A missing or non-string fault returns before any key is written. Each flag is true for the
    // codes whose number has the matching bit set: reasonCode6 gives error2 and error3 true and
    // error1 false, while reasonCode0 or any other string gives all three false.
    val fault = updateStatus.message["fault"] as? String ?: return
    webSocketParams["alarmReportError1"] = fault in listOf("reasonCode1", "reasonCode3", "reasonCode5", "reasonCode7")
    webSocketParams["alarmReportError2"] = fault in listOf("reasonCode2", "reasonCode3", "reasonCode6", "reasonCode7")
    webSocketParams["alarmReportError3"] = fault in listOf("reasonCode4", "reasonCode5", "reasonCode6", "reasonCode7")
}

fun transform7047FaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus, subDevice: SubDevice?) {
    val fault = updateStatus.message["fault"] as? String
    val faults = (updateStatus.message["faults"] as? List<String>) ?: emptyList()
    // Unlike transFaultMqtt2WebSocket, the single fault is appended to the list rather than
    // replacing it.
    val listFault = faults + listOfNotNull(fault)

    // reasonCode0 anywhere in the combined list overrides any exception names also present. It
    // clears errorDetail to an empty map without reading stored status.
    if (listFault.contains("reasonCode0")) {
        Log.d("transform7047FaultMqtt2WebSocket", "无异常")
        webSocketParams["errorDetail"] = emptyMap<String, Any>()
        return
    }

    val deviceId = subDevice?.deviceid ?: ""
    // The online status is looked up once and reused for every stored-property read below,
    // including those inside getFailsafeInfo.
    val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)

    // Failsafe volumes are computed only for channel 0 here.
    val failsafeInfo = if (listFault.contains("failSafeException")) {
        getFailsafeInfo(deviceId, onlineStatus, 0)
    } else null

    val errorDetail = mutableMapOf<String, Any>(
        "waterShortage" to listFault.contains("waterShortageException"),
        "waterLeakage" to listFault.contains("waterLeakageException"),
        "frostProtection" to listFault.contains("frostProtectionException"),
        "failsafe" to listFault.contains("failSafeException")
    )
    failsafeInfo?.let { errorDetail["failsafeInfo"] = it }

    val lastErrorDetail = DeviceStatusManager.getStatusPropertyWithOnlineStatus(deviceId, onlineStatus, "errorDetail") as? Map<*, *>
    Log.d("transform7047FaultMqtt2WebSocket", "lastErrorDetail：$lastErrorDetail errorDetail:$errorDetail ")

    // Map equality compares entries, including the nested failsafeInfo map, so an unchanged detail
    // leaves webSocketParams untouched.
    if (lastErrorDetail == errorDetail) return
    webSocketParams["errorDetail"] = errorDetail
}

fun transform7048FaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus, subDevice: SubDevice?) {
    val fault = updateStatus.message["fault"] as? String
    val faults = (updateStatus.message["faults"] as? List<String>) ?: emptyList()
    val listFault = faults + listOfNotNull(fault)

    if (listFault.contains("reasonCode0")) {
        Log.d("transform7048FaultMqtt2WebSocket", "无异常")
        webSocketParams["errorDetail"] = emptyMap<String, Any>()
        return
    }

    val deviceId = subDevice?.deviceid ?: ""
    val onlineStatus = DeviceStatusManager.getOnlineStatusByDeviceId(deviceId)

    // The when takes the first match, so if both channels report failsafe, only the channel 0
    // volumes are attached.
    val failsafeInfo = when {
        listFault.contains("failSafeException") -> getFailsafeInfo(deviceId, onlineStatus, 0)
        listFault.contains("failSafeChannel2Exception") -> getFailsafeInfo(deviceId, onlineStatus, 1)
        else -> null
    }

    val errorDetail = mutableMapOf<String, Any>(
        "waterShortage" to listFault.contains("waterShortageException"),
        "waterLeakage" to listFault.contains("waterLeakageException"),
        "frostProtection" to listFault.contains("frostProtectionException"),
        "failsafe" to listFault.contains("failSafeException"),
        "failsafe_1" to listFault.contains("failSafeChannel2Exception"),
        "waterShortage_1" to listFault.contains("waterShortageChannel2Exception")
    )
    failsafeInfo?.let { errorDetail["failsafeInfo"] = it }

    val lastErrorDetail = DeviceStatusManager.getStatusPropertyWithOnlineStatus(deviceId, onlineStatus, "errorDetail") as? Map<*, *>
    Log.d("transform7048FaultMqtt2WebSocket", "lastErrorDetail：$lastErrorDetail errorDetail:$errorDetail")

    if (lastErrorDetail == errorDetail) return
    webSocketParams["errorDetail"] = errorDetail
}

// Sums the current remaining volume and the last recorded volume of the given channel
private fun getFailsafeInfo(deviceId: String, onlineStatus: DeviceStatusManager.OnlineStatus, channel: Int): Map<String, Int> {
    val lastRecord = DeviceStatusManager.getStatusPropertyWithOnlineStatus(deviceId, onlineStatus, "lastRecord_$channel") as? Map<*, *>
    val currentRecord = DeviceStatusManager.getStatusPropertyWithOnlineStatus(deviceId, onlineStatus, "currentRecord_$channel") as? Map<*, *>
    // Current remaining values are truncated to Int before the addition, while last-record values
    // keep their fraction. Absent records or keys count as 0. Example: remainVolume 12.7 and
    // volume 3.6 give 12 + 3.6 = 15.6, which is reported as 15.
    val volume = ((currentRecord?.get("remainVolume") as? Number)?.toInt() ?: 0).toFloat() + ((lastRecord?.get("volume") as? Number)?.toFloat() ?: 0f)
    val volumeGal = ((currentRecord?.get("remainVolumeGal") as? Number)?.toInt() ?: 0).toFloat() + ((lastRecord?.get("volumeGal") as? Number)?.toFloat() ?: 0f)
    val volumeImGal = ((currentRecord?.get("remainVolumeImGal") as? Number)?.toInt() ?: 0).toFloat() + ((lastRecord?.get("volumeImGal") as? Number)?.toFloat() ?: 0f)
    return mapOf(
        "volume" to volume.toInt(),
        "volumeGal" to volumeGal.toInt(),
        "volumeImGal" to volumeImGal.toInt()
    )
}


fun transform7054FaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val fault = updateStatus.message["fault"] as? String
    val faults = (updateStatus.message["faults"] as? List<String>) ?: emptyList()
    val listFault = faults + listOfNotNull(fault)

    // Both flags are written on every call, so a report without either exception clears both.
    webSocketParams["error1"] = listFault.contains("overheatException")
    webSocketParams["error2"] = listFault.contains("overloadProtectionException")
}

fun transformTRVGen2FaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val fault = updateStatus.message["fault"] as? String
    val faults = (updateStatus.message["faults"] as? List<String>) ?: emptyList()
    val listFault = faults + listOfNotNull(fault)

    // All six flags are written on every call, and a report with no fault fields sets all of them
    // to false.
    webSocketParams.putAll(mapOf(
        "error1" to listFault.contains("internalSensorException"),
        "error2" to listFault.contains("motorException"),
        "error3" to listFault.contains("lowBatteryException"),
        "error4" to listFault.contains("lowBatteryCannotUpgradeException"),
        "error5" to listFault.contains("lvdException"),
        "error6" to listFault.contains("remoteSensorException")
    ))
}

fun transform7050FaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val fault = updateStatus.message["fault"] as? String
    val faults = (updateStatus.message["faults"] as? List<String>) ?: emptyList()
    val listFault = faults + listOfNotNull(fault)

    webSocketParams.putAll(mapOf(
        "error1" to listFault.contains("overheatException"),
        "error2" to listFault.contains("localSensorException")
    ))
}

// Prefers the code from "fault", falls back to the first reason code in "faults"
fun trans7037FaultMqtt2WebSocket(webSocketParams: MutableMap<String, Any>, updateStatus: UpdateStatus) {
    val fault = updateStatus.message["fault"] as? String

    // A fault without the prefix, or with a non-numeric suffix, falls through to the list.
    // Example: fault "reasonCodeX" with faults ["other", "reasonCode4"] gives 4.
    val code: Int? = fault
        ?.takeIf { it.startsWith("reasonCode") }
        ?.removePrefix("reasonCode")
        ?.toIntOrNull()
        ?: (updateStatus.message["faults"] as? List<*>)
            ?.filterIsInstance<String>()
            ?.firstOrNull { it.startsWith("reasonCode") }
            ?.removePrefix("reasonCode")
            ?.toIntOrNull()

    // Code 0 is still forwarded here, and nothing is written when no usable code is found.
    code?.let {
        webSocketParams.putAll(mapOf("fault" to it))
    }
}
