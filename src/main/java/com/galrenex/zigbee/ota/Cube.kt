/*
 * Relays Zigbee sub-device firmware-update traffic between an adapter reached over MQTT and the
 * cloud WebSocket service, plus a local event bus. Outgoing requests are CubeRequestBody JSON on
 * the connector request topic. Incoming check, state, download and upgrade reports go through the
 * on* handlers. Each handler resolves the device by MAC, builds a map of "fwVersion" plus
 * "otaInfo" and reports it as an Update. The singleton's two per-MAC maps carry state between
 * handlers: OTAInfoMap holds the target version set during checks and read during download and
 * upgrade reports, and activeOtaStates holds the current upgrade phase.
 */
package com.galrenex.zigbee.ota

import com.galrenex.common.eventbus.ZigbeeWsEventBus
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.utils.CommandUtils
import com.galrenex.zigbee.CUBE_CONNECTOR_REQUEST_TOPIC
import com.galrenex.zigbee.ZigbeeManager
import com.galrenex.zigbee.cubeconnector.CubeRequestBody
import com.galrenex.zigbee.device.ZigbeeDeviceManager
import com.galrenex.zigbee.deepGet
import com.galrenex.zigbee.formatVersion
import com.google.gson.Gson
import java.util.UUID
import kotlinx.coroutines.launch
import org.eclipse.paho.mqttv5.common.packet.UserProperty

object Cube {
    /**
     * Keyed by device MAC. onCheckState creates the entry when it is missing and sets
     * upgradeVersion. onUpgradeState, onUpgrading, onDownloading and onDownloaded read that value
     * back. A "finish" upgrade removes the entry through clearOTAInfo.
     */
    private val OTAInfoMap: MutableMap<String, OTAInfo> = mutableMapOf()
    /**
     * Last upgrade phase per MAC: "wait" or "start" from onUpgradeState, or "upgrading" from
     * onUpgrading. "finish" and "exception" remove the entry, so a missing entry means no phase is
     * recorded.
     */
    private val activeOtaStates = mutableMapOf<String, String>()
    /**
     * Overwrites any existing entry for the MAC, so the earlier upgradeVersion and isChecking
     * values are lost.
     */
    fun addOTAInfo(deviceMac: String, otaInfo: OTAInfo) {
        OTAInfoMap[deviceMac] = otaInfo
    }

    /**
     * Only non-null MACs are ever stored as keys, so a null argument always yields null.
     */
    fun getOTAInfo(deviceMac: String?): OTAInfo? {
        return OTAInfoMap[deviceMac]
    }

    fun clearOTAInfo(deviceMac: String) {
        OTAInfoMap.remove(deviceMac)
    }

    /**
     * A null MAC always yields null here too, because no null key is ever stored.
     */
    fun getActiveOtaState(deviceMac: String?): String? = activeOtaStates[deviceMac]

    /**
     * Fire-and-forget: whatever publish returns is discarded, and nothing here touches the maps or
     * reports to the cloud.
     */
    suspend fun silentCheck() {
        Logger.d(
            TAG,
            " 开始静默 check 更新... "
        )
        // Each request gets a fresh random UUID as its id. Namespace and function select the
        // adapter-side handler, and no parameters are needed.
        val request = CubeRequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-zigbee",
            function = "handleCheckZigbeeAllDeviceOta",
            params = emptyMap()
        )
        ZigbeeManager.mqttManager.publish(
            CUBE_CONNECTOR_REQUEST_TOPIC,
            Gson().toJson(request)
        )
    }

    /**
     * Pulls a snapshot of every sub-device's OTA status from the adapter and replays each entry
     * through onUpgrading or onCheckState, the same handlers live reports use.
     */
    suspend fun reportCurrentInfo() {
        Logger.d(
            TAG,
            " 查询所有子设备的 OTA 信息并上报... "
        )
        val request = CubeRequestBody(
            id = UUID.randomUUID().toString(),
            namespace = "cube-adapter-zigbee",
            function = "getZigbeeOtaInfo",
            params = emptyMap()
        )
        // In this suspend function, publish returns a response. A null response or a nonzero error
        // ends the method before any device is reported.
        val response =
            ZigbeeManager.mqttManager.publish(
                CUBE_CONNECTOR_REQUEST_TOPIC,
                Gson().toJson(request)
            )

        if (response == null || response.error != 0) {
            Logger.e(TAG, "getZigbeeOtaInfo 请求失败 response=$response")
            return
        }

        // response.data is serialized back to JSON so Gson can parse it again as typed
        // ZigbeeOtaInfo objects.
        val json = Gson().toJson(response.data)

        // A parse exception and a JSON null both produce null, which ends the method through the
        // elvis return. An empty array loops zero times.
        val array: List<ZigbeeOtaInfo> = try {
            Gson().fromJson<Array<ZigbeeOtaInfo>>(
                json,
                Array<ZigbeeOtaInfo>::class.java
            )?.toList()
        } catch (e: Exception) {
            Logger.e(TAG, "解析 getZigbeeOtaInfo 响应失败: ${e.message}")
            null
        } ?: return

        for (otaInfo in array) {
            // This lookup only skips unknown devices. The handler called below looks the device up
            // again.
            val result = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(otaInfo.deviceId)
            if (result == null) {
                Logger.d(
                    TAG,
                    "getZigbeeOtaInfo 上报的设备找不到对应设备 ${otaInfo.deviceId}"
                )
                continue
            }

            // Only the exact status "upgrading" takes the progress path. Any other status,
            // including a null upgradeInfo, is treated as a check state. Because the comparison
            // proves upgradeInfo is non-null, the following lines can use it directly.
            if (otaInfo.upgradeInfo?.otaStatus == "upgrading") {
                // onUpgrading reads only percentage and remaining from this payload, so the two
                // null slots do not affect what it reports.
                val payload = OtaUpgradePayload(
                    otaInfo.deviceId,
                    "upgrading",
                    otaInfo.otaFileVersion,
                    null,
                    otaInfo.upgradeInfo.percentage,
                    otaInfo.upgradeInfo.remaining,
                    null
                )
                onUpgrading(payload, otaInfo.deviceId)
            } else {
                val payload = OtaCheckStatePayload(
                    deviceId = otaInfo.deviceId,
                    available = otaInfo.available,
                    otaFileVersion = otaInfo.otaFileVersion,
                    currentFileVersion = otaInfo.currentFileVersion
                )
                onCheckState(payload, otaInfo.deviceId)
            }
        }

    }

    /**
     * Handles the adapter's outcome of a firmware check for one device. It publishes a
     * FirmwareCheckResult event and reports state 0 to the cloud, with "otaInfo" fields that
     * depend on isSuccess.
     */
    suspend fun onCheckResult(payload: OtaCheckResultPayload, deviceMac: String) {
        Logger.d(TAG, "onCheckResult payload : ${payload}")
        val result =
            ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)

        if (result == null) {
            Logger.d(
                TAG,
                "有异常，上报的 check-result 找不到对应设备 $deviceMac"
            )
            return
        }
        // A "DEVICE SLEEP" reason leaves isChecking unchanged, so a pending check on a sleeping
        // device stays marked. Every other outcome, success or failure, clears the flag if the MAC
        // has an entry.
        if (payload.reason != "DEVICE SLEEP") {
            val otaInfo = OTAInfoMap[deviceMac]
            otaInfo?.isChecking = false
        }

        // Uses the payload's version when isValidVersion accepts it. Otherwise it falls back to
        // the firmware version stored in the device's raw message.
        val currentFwVersion =
            if (isValidVersion(payload.currentFileVersion)) payload.currentFileVersion else result.rawMessage.firmwareVersion
        // The offered version is used only when available is exactly true. With available null or
        // false and otaFileVersion "2.0", upgradeVersion equals the installed firmware.
        val newFwVersion =
            if (payload.available == true) payload.otaFileVersion else result.rawMessage.firmwareVersion
        val stateTime = System.currentTimeMillis()

        // On success the event carries payload.otaFileVersion as latestVersion whatever available
        // says, while the cloud report uses newFwVersion.
        if (payload.isSuccess) {
            ZigbeeWsEventBus.publish(
                ZigbeeWsEventBus.ZigbeeEvent.FirmwareCheckResult(
                    serialNumber = deviceMac,
                    checkState = "success",
                    currentVersion = currentFwVersion,
                    latestVersion = payload.otaFileVersion
                )
            )

            val properties: Map<String, Any?> = mapOf(
                "fwVersion" to currentFwVersion,
                "otaInfo" to mapOf(
                    "state" to 0,
                    "reason" to 0,
                    "upgradeVersion" to newFwVersion,
                    "stateTime" to stateTime
                )
            )
            ServiceManager.webSocketService?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )
        } else {


            // The failure path leaves upgradeVersion out of otaInfo. The event is published before
            // the reason is dereferenced below, so a failed result with a null reason throws only
            // after the event has gone out.
            ZigbeeWsEventBus.publish(
                ZigbeeWsEventBus.ZigbeeEvent.FirmwareCheckResult(
                    serialNumber = deviceMac,
                    checkState = "exception",
                    currentVersion = currentFwVersion,
                    reason = payload.reason
                )
            )
            // The failure reason is converted by getWSReason using the "check" context.
            val reason = getWSReason(payload.reason!!, "check")
            val properties: Map<String, Any?> = mapOf(
                "fwVersion" to currentFwVersion,
                "otaInfo" to mapOf(
                    "state" to 0,
                    "reason" to reason,
                    "stateTime" to stateTime
                )
            )
            ServiceManager.webSocketService?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )
        }
    }

    /**
     * Unlike onCheckResult, this handler clears isChecking unconditionally and creates the OTAInfo
     * entry first if it is missing. That entry holds the target version later download and upgrade
     * reports fall back to.
     */
    suspend fun onCheckState(payload: OtaCheckStatePayload, deviceMac: String) {
        Logger.d(TAG, "onCheckState payload : ${payload}")
        val result =
            ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)
        if (result == null) {
            Logger.d(
                TAG,
                "有异常，上报的 check-state 找不到对应设备 $deviceMac"
            )
            return
        }

        if (OTAInfoMap[deviceMac] == null) {
            addOTAInfo(deviceMac, OTAInfo(upgradeVersion = null, isChecking = false))
        }
        OTAInfoMap[deviceMac]?.isChecking = false

        val currentFwVersion =
            if (isValidVersion(payload.currentFileVersion)) payload.currentFileVersion else result.rawMessage.firmwareVersion

        // When available is not true, otaFileVersion must be non-null. hasNewVersion then decides:
        // if it returns false, the installed firmware is reported; otherwise the offered version
        // is. When available is true, the offered version is taken as is.
        val newFwVersion = if (payload.available != true) {
            val hasNewVersion =
                hasNewVersion(result.rawMessage.firmwareVersion, payload.otaFileVersion!!)
            if (!hasNewVersion) result.rawMessage.firmwareVersion else payload.otaFileVersion
        } else {
            payload.otaFileVersion
        }
        val stateTime = System.currentTimeMillis()
        val needUpdate = payload.available == true

        // 13: the cube already holds the OTA package
        val reason = if (needUpdate) {
            // The package file is checked only when an update is available, so an existing package
            // with no update still reports reason 0.
            if (CommandUtils.isFileOrDirExists(OTA_CUBE_PATH)) {
                13
            } else {
                0
            }
        } else {
            0
        }

        // Stores the target version for later download and upgrade reports. A null newFwVersion
        // throws here, before anything is reported.
        OTAInfoMap[deviceMac]?.upgradeVersion = newFwVersion!!

        val properties: Map<String, Any?> = mapOf(
            "fwVersion" to currentFwVersion,
            "otaInfo" to mapOf(
                "state" to 0,
                "reason" to reason,
                "upgradeVersion" to newFwVersion,
                "stateTime" to stateTime
            )
        )

        ServiceManager.webSocketService
            ?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )
    }

    /**
     * Dispatches one upgrade status report. "upgrading" is handed to onUpgrading before any device
     * lookup. Every other status needs a known device.
     */
    suspend fun onUpgradeState(payload: OtaUpgradePayload, deviceMac: String) {
        Logger.d(TAG, "onUpgradeState payload : ${payload}")

        if (payload.otaStatus == "upgrading") {
            onUpgrading(payload, deviceMac)
            return
        }
        val result = ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)

        if (result == null) {
            Logger.d(
                TAG,
                "有异常，上报的 onUpgradeState 找不到对应设备 $deviceMac"
            )
            return
        }

        val currentFwVersion =
            if (isValidVersion(payload.firmwareVersion)) payload.firmwareVersion else result.rawMessage.firmwareVersion

        // May be null if no check state was ever recorded for this MAC.
        val upgradeVersion = OTAInfoMap[deviceMac]?.upgradeVersion

        val nowStateTime = System.currentTimeMillis()

        // Default report. "finish" and "exception" overwrite parts of it, and any status not
        // listed in the when below is reported with these values.
        val properties: MutableMap<String, Any?> = mutableMapOf(
            "fwVersion" to currentFwVersion,
            "otaInfo" to mapOf(
                "state" to 0,
                "reason" to 0,
                "upgradeVersion" to upgradeVersion,
                "stateTime" to nowStateTime
            )
        )

        // "wait" and "start" are only recorded. Nothing is reported to the cloud and no event is
        // published for them.
        when (payload.otaStatus) {
            "wait", "start" -> {
                activeOtaStates[deviceMac] = payload.otaStatus
                return
            }

            "finish" -> {
                // Finish: the checked version replaces both fwVersion and upgradeVersion, so they
                // are equal. The OTAInfo entry is then cleared, so later reports no longer fall
                // back to the old target.
                activeOtaStates.remove(deviceMac)
                val newFwVersion = checkZigbeeDeviceFwVersionAndSetDefaultValue(payload.firmwareVersion)
                properties["fwVersion"] = newFwVersion
                properties["otaInfo"] = mapOf(
                    "state" to 0,
                    "reason" to 0,
                    "upgradeVersion" to newFwVersion,
                    "stateTime" to nowStateTime
                )
                clearOTAInfo(deviceMac)
            }

            "exception" -> {
                // Exception: reason is converted by getWSReason without a context argument, and a
                // null reason throws before the report is sent.
                activeOtaStates.remove(deviceMac)
                properties["otaInfo"] = mapOf(
                    "state" to 0,
                    "reason" to getWSReason(payload.reason!!),
                    "upgradeVersion" to upgradeVersion,
                    "stateTime" to nowStateTime
                )
                // isChecking is cleared unless the reason is exactly "Device Sleep".
                if (payload.reason != "Device Sleep") {
                    OTAInfoMap[deviceMac]?.isChecking = false
                }
            }
        }


        // The cloud report goes out first. The OtaResult event follows for every status that
        // reached this point.
        ServiceManager.webSocketService
            ?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )

        // 触发 WebSocket 事件：
        ZigbeeWsEventBus.publish(
            ZigbeeWsEventBus.ZigbeeEvent.OtaResult(
                serialNumber = deviceMac,
                upgradeState = payload.otaStatus,
                reason = payload.reason
            )
        )

        // 取 reason
        val onUpgradeStateReason =
            properties.deepGet<Any>("otaInfo", "reason") as Int?
        if (!errorCode.values.contains(onUpgradeStateReason)) return
        // A follow-up runs only when the reported reason is among errorCode's values and the
        // package file exists. It then sends a second Update with reason 13, the same
        // upgradeVersion and a fresh stateTime.
        if (CommandUtils.isFileOrDirExists(OTA_CUBE_PATH)) {
            properties["otaInfo"] = mapOf(
                "state" to 0,
                "reason" to 13,
                "upgradeVersion" to upgradeVersion,
                "stateTime" to System.currentTimeMillis()
            )
            ServiceManager.webSocketService?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update, properties
            )
        }
    }

    /**
     * Records "upgrading" before the device lookup, so the phase is kept even when the MAC is
     * unknown. It reports state 1 with progress fields, taking fwVersion from the raw message and
     * upgradeVersion from OTAInfoMap, which may be null.
     */
    private suspend fun onUpgrading(payload: OtaUpgradePayload, deviceMac: String) {
        Logger.d(TAG, "onUpgrading payload : ${payload}")
        activeOtaStates[deviceMac] = "upgrading"
        val result =
            ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)

        if (result == null) {
            Logger.d(
                TAG,
                "有异常，上报的 onUpgrading 找不到对应设备 $deviceMac"
            )
            return
        }
        val currentFwVersion =
            result.rawMessage.firmwareVersion
        val upgradeVersion =
            OTAInfoMap[deviceMac]?.upgradeVersion
        val stateTime = System.currentTimeMillis()

        val properties: Map<String, Any?> = mapOf(
            "fwVersion" to currentFwVersion,
            "otaInfo" to mapOf(
                "state" to 1,
                "reason" to 0,
                "upgradeVersion" to upgradeVersion,
                "upgradeProcess" to payload.percentage,
                "upgradeRestTime" to payload.remaining,
                "stateTime" to stateTime
            )
        )


        ServiceManager.webSocketService
            ?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )

        ZigbeeWsEventBus.publish(
            ZigbeeWsEventBus.ZigbeeEvent.OtaProgress(
                serialNumber = deviceMac,
                upgradeState = "upgrading",
                currentVersion = currentFwVersion,
                latestVersion = upgradeVersion,
                otaPercentage = payload.percentage,
                otaRemaining = payload.remaining
            )
        )
    }

    /**
     * Serves the adapter's HTTP proxy requests for the "ota" module only. Replies go to a fixed
     * topic and pass the request's user properties back unchanged.
     */
    suspend fun onHandleProxyHttp(payload: CubeRequestPayload, userProperties: List<UserProperty>) {
        Logger.d(TAG, "onHandleProxyHttp payload : ${payload}")

        if (payload.module != "ota") return
        val responseTopic = "bridge/system/http/response"

        when (payload.type) {
            "json" -> {
                // A failed JSON download is only logged. No reply is published.
                try {
                    // 下载 JSON
                    val jsonMsg = Download.downloadConfigJSON(payload)
                    Logger.d(
                        TAG,
                        "请求到了 json，响应回 cube。 "
                    )
                    ZigbeeManager.mqttManager.publishWithoutResponse(
                        responseTopic,
                        jsonMsg,
                        userProperties
                    )
                } catch (e: Exception) {
                    Logger.e(
                        TAG,
                        "下载 JSON 配置失败: ${e.message}"
                    )
                }
            }

            "stream" -> {
                // 从 payload.meta 获取 serialNumber & fileVersion
                val meta = payload.meta
                // A missing serialNumber becomes "", which matches no device, so the method
                // returns before downloading. Any meta value is converted with toString.
                val serialNumber = meta?.get("serialNumber") ?: ""
                val fileVersion = meta?.get("fileVersion")

                // 找设备
                val result =
                    ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(serialNumber.toString())
                if (result == null) {
                    Logger.d(
                        TAG,
                        "下载 stream 的 meta 里带的 serialNumber 找不到对应的设备 $serialNumber"
                    )
                    return
                }
                // Builds the version shown in download reports from the device's manufacturer and
                // the requested fileVersion.
                val formatVersion = formatVersion(result.rawMessage.manufacturer, fileVersion)
                Logger.d(
                    TAG,
                    "下载 ota 包的版本 > $formatVersion"
                )

                // While downloading, each progress callback that has a percent reports state 3
                // with that percent. When the total size is unknown, percent is null and the
                // callback only logs.
                Download.downloadFirmware(
                    payload,
                    onProgress = { percent, downloaded, total ->
                        if (percent != null) {
                            Logger.d(
                                TAG,
                                "下载 OTA 包进度：${percent}% (${downloaded} / ${total} bytes)"
                            )
                            val properties: Map<String, Any?> = mapOf(
                                "fwVersion" to result.rawMessage.firmwareVersion,
                                "otaInfo" to mapOf(
                                    "state" to 3,
                                    "reason" to 0,
                                    "upgradeVersion" to formatVersion,
                                    "downloadProcess" to percent,
                                    "stateTime" to System.currentTimeMillis()
                                )
                            )

                            // The callbacks are not suspend functions, so reports are launched in
                            // SubDeviceOTAManager's scope. If that scope is null, the report is
                            // skipped without notice.
                            SubDeviceOTAManager.scope?.launch {
                                ServiceManager.webSocketService
                                    ?.reportDeviceMessage(
                                        result.deviceid,
                                        IWebSocketService.ReportType.Update, properties
                                    )
                            }
                        } else {
                            Logger.d(
                                TAG,
                                "下载进度：${downloaded} bytes (总大小未知)"
                            )
                        }
                    },
                    onSuccess = { fileData ->
                        Logger.d(
                            TAG,
                            "下载完成，总大小：${fileData.size} 字节"
                        )

                        val properties: Map<String, Any?> = mapOf(
                            "fwVersion" to result.rawMessage.firmwareVersion,
                            "otaInfo" to mapOf(
                                "state" to 3,
                                "reason" to 0,
                                "upgradeVersion" to formatVersion,
                                "downloadProcess" to 100,
                                "stateTime" to System.currentTimeMillis()
                            )
                        )

                        SubDeviceOTAManager.scope?.launch {
                            // This launch and the one below are independent, so the 100% report
                            // and the file reply are not ordered relative to each other.
                            ServiceManager.webSocketService
                                ?.reportDeviceMessage(
                                    result.deviceid,
                                    IWebSocketService.ReportType.Update, properties
                                )
                        }

                        SubDeviceOTAManager.scope?.launch {
                            Logger.d(
                                TAG,
                                "将下载内容发给 cube... "
                            )
                            // The downloaded bytes are wrapped with type "Buffer" and sent as JSON
                            // on the same response topic, echoing the request's user properties.
                            val bodyMsg = mapOf(
                                "type" to "Buffer",
                                "data" to fileData
                            )
                            ZigbeeManager.mqttManager.publishWithoutResponse(
                                responseTopic,
                                Gson().toJson(bodyMsg),
                                userProperties
                            )
                        }
                    },
                    onError = { ex ->
                        Logger.d(
                            TAG,
                            "下载失败: ${ex.message}"
                        )
                    }
                )
            }
        }
    }

    /**
     * Reports state 3 with the download percent. Unlike the other handlers, stateTime comes from
     * the payload rather than the clock.
     */
    suspend fun onDownloading(payload: OtaDownloadingPayload, deviceMac: String) {
        Logger.d(TAG, "onDownloading payload : ${payload}")
        val result =
            ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)

        if (result == null) {
            Logger.d(
                TAG,
                "有异常，上报的 onDownloading 找不到对应设备 ${deviceMac}"
            )
            return
        }
        val currentFwVersion =
            result.rawMessage.firmwareVersion
        // Prefers the payload's file version. Otherwise it uses the version recorded by
        // onCheckState, which is null if no check state exists.
        val upgradeVersion =
            if (isValidVersion(payload.otaFileVersion)) payload.otaFileVersion else OTAInfoMap[deviceMac]?.upgradeVersion

        val properties: Map<String, Any?> = mapOf(
            "fwVersion" to currentFwVersion,
            "otaInfo" to mapOf(
                "state" to 3,
                "reason" to 0,
                "upgradeVersion" to upgradeVersion,
                "downloadProcess" to payload.percent,
                "stateTime" to payload.stateTime
            )
        )

        ServiceManager.webSocketService
            ?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )
    }

    suspend fun onDownloaded(payload: OtaDownloadedPayload, deviceMac: String) {
        Logger.d(TAG, "onDownloaded payload : ${payload}")
        val result =
            ZigbeeDeviceManager.getZigbeeDeviceByDeviceMac(deviceMac)

        if (result == null) {
            Logger.d(
                TAG,
                "有异常，上报的 onDownloaded 找不到对应设备 $deviceMac"
            )
            return
        }
        // A finished download reports reason 13. An unfinished one reports reason 3, both with
        // state 0.
        val reason = if (payload.finish) 13 else 3
        val currentFwVersion =
            result.rawMessage.firmwareVersion
        // Same fallback as onDownloading: the payload version if valid, otherwise the stored
        // upgradeVersion.
        val upgradeVersion =
            if (isValidVersion(payload.otaFileVersion)) payload.otaFileVersion else OTAInfoMap[deviceMac]?.upgradeVersion

        val properties: Map<String, Any?> = mapOf(
            "fwVersion" to currentFwVersion,
            "otaInfo" to mapOf(
                "state" to 0,
                "reason" to reason,
                "upgradeVersion" to upgradeVersion,
                "stateTime" to System.currentTimeMillis()
            )
        )

        ServiceManager.webSocketService
            ?.reportDeviceMessage(
                result.deviceid,
                IWebSocketService.ReportType.Update,
                properties
            )
    }
}
