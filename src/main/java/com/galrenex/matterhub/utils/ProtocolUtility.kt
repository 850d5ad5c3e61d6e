/*
 * Translates cloud control payloads for Matter sub-devices into cluster commands, and turns cached
 * cluster state back into report maps. matterControl resolves the device's node id, finds its
 * protocol entry through the mapping table, and picks one branch from the keys in the payload.
 * That branch reaches the device through dispatchControlCommand or dispatchRequestCommand, which
 * call ClustersHelper. On success the resulting params are written to DeviceStatusManager and
 * returned. Reachability changes take a separate path, through local status and then a websocket
 * report. getMatterUiIdByDeviceTypeList uses a rule table of device types and priorities to pick a
 * UI id.
 */
package com.galrenex.matterhub.utils

import android.util.Log
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterhub.MatterMappingEntityManager
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.chip.data.GalreNexProtocolData
import com.galrenex.matterhub.config.DeviceType
import com.galrenex.matterhub.config.MatterUiIdType
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Holds no instance state; every member is in the companion object, so callers use it as
 * ProtocolUtility.xxx.
 */
class ProtocolUtility {

    /**
     * Each inner list in rule is a set of device type values that must all be present. A rule
     * matches if any inner list matches. When several UI ids match, the one with the highest
     * priority wins.
     */
    data class MatterUiIdRule(val rule: List<List<Long>>, val priority: Int)

    companion object{
        /**
         * Only getMatterUiIdByDeviceTypeList logs under this tag; the other methods log under
         * "MATTER_HUB".
         */
        const val TAG = "ProtocolUtility"

        /**
         * Maps a protocol key to its device id. It updates the LAN online flag at once, then sends
         * the cloud report on a new IO coroutine. The call returns before the report is sent, and
         * the caller never sees a failure inside that coroutine. A key with no mapped device id is
         * only logged.
         */
        fun reportChildMatterReachableStatus(key: String, reachable: Boolean) {
            val deviceId = MatterMappingEntityManager.getDeviceIdByKey(key)
            Logger.d(
                "MATTER_HUB",
                "ProtocolUtility reportChildMatterReachableStatus(): deviceId:${deviceId}, key is ${key} 在线：$reachable"
            )

            if (deviceId != null) {
                // Local status is set before the coroutine starts, so anything that reads it right
                // after this call already sees the new reachability.
                DeviceStatusManager.updateLanOnlineStatus(deviceId, reachable)
                CoroutineScope(Dispatchers.IO).launch {
                    reportMatterSubDeviceOnlineStatus(
                        listOf(mapOf("deviceid" to deviceId, "online" to reachable))
                    )
                }
            }

        }

        /**
         * Wraps the entries under "cmds" and sends them as a SubDevice report, with the hub's own
         * device id as the reporter. If no websocket service is registered, the safe call skips
         * sending and nothing is reported.
         */
        suspend fun reportMatterSubDeviceOnlineStatus(cmds: List<Map<String, Any>>) {
            val webSocket = (ServiceManager.webSocketService)
            webSocket?.reportDeviceMessage(
                StaticDataManager.getDeviceID(),
                IWebSocketService.ReportType.SubDevice,
                mapOf(
                    "cmds" to cmds
                )
            )
        }




        /**
         * Runs exactly one branch: the first key present in the order switches, switch,
         * currentLevel, colorTemperatureMireds, hue+saturation, X+Y, pairingMode,
         * updateFabricList, removeFabrics. It returns the params to store and report on success,
         * otherwise null. If the payload has none of these keys, controlResult stays false and the
         * result is null. Payload values are cast without checks, so a wrong type throws out of
         * this suspend function.
         */
        suspend fun matterControl(
            deviceEntity: DeviceEntity,
            controlParams: Map<String, Any>,
            serverMessage: Map<String, Any?>? = null
        ): Map<String, Any>? {
            var controlResult = false
            // Starts as a copy of the request. The switches, pairing and fabric branches replace
            // it with the state or reply that should be stored.
            var cloneFinalParams : MutableMap<String, Any> = controlParams.toMutableMap()
            val matterNodeId = getMatterNodeIdByEntity(deviceEntity)
            if (matterNodeId.isNullOrEmpty()) {
                Logger.i(
                    "MATTER_HUB",
                    "ProtocolUtility matterControl(): control failed! matterNodeId is empty!"
                )
                return null
            }
            // The node id is a hex string. It is parsed as unsigned, so ids above Long.MAX_VALUE
            // still parse, and is then reinterpreted as a signed Long. For example, "1A" gives 26
            // and "FFFFFFFFFFFFFFFF" gives -1. A non-hex string throws NumberFormatException,
            // which is not caught here.
            val nodeId = matterNodeId.toULong(16).toLong()
            Logger.i(
                "MATTER_HUB",
                "ProtocolUtility matterControl(): nodeId: $nodeId, controlParams: $controlParams, serverMessage: $serverMessage"
            )
            val matterMappingTable = MatterMappingEntityManager.mappingTable
            // Reverse lookup: the mapping table maps protocol key to device id. This keeps every
            // key pointing at this device, and the first key in the map's iteration order is used.
            val ckProtocolKeyList = matterMappingTable.filter { it.value == deviceEntity.deviceId }
            val ckProtocolKey = ckProtocolKeyList.keys.firstOrNull()
            Logger.i(
                "MATTER_HUB",
                "ProtocolUtility matterControl(): ckProtocolKey: $ckProtocolKey"
            )
            val ckProtocolInfo =
                MatterMappingEntityManager.getCKProtocolInfo(ckProtocolKey ?: "")
            // A missing entry means the node has no subscribed protocol data. The method returns
            // before any command is sent, and stored status is left unchanged.
            if (ckProtocolInfo == null) {
                Logger.i(
                    "MATTER_HUB",
                    "ProtocolUtility matterControl(): ckProtocolInfo is empty, its mean nodeId: [" + nodeId + "] is un subscribed"
                )
                return null
            }
            val ckProtocolList = ckProtocolInfo.ckProtocolList

            // Each entry carries "switch" and "outlet". Entries whose outlet has no matching
            // switch protocol are skipped and add no result. If none match, resultList stays empty
            // and all returns true, so the call counts as a success and stores the current states.
            if (controlParams.containsKey("switches")) {
                val switches = controlParams["switches"] as List<Map<String, Any>>
                val resultList = ArrayList<Boolean>()
                val switchProtocolList =
                    ckProtocolList.filterIsInstance<GalreNexProtocolData.SwitchGalreNexProtocol>()
                for (i in switches.indices) {
                    val item = switches[i]
                    val switchStatus = item["switch"] as String
                    val endpointIndex = (item["outlet"] as Number).toInt()
                    val switchProtocolList_ = switchProtocolList.filter {it.index == endpointIndex}
                    if (switchProtocolList_.isNotEmpty()){
                        val switchProtocol = switchProtocolList_[0]
                        val endpointId = switchProtocol.endpointValue
                        // The device pointer is fetched again for every entry, inside the loop.
                        val connectDpt =
                            (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                        val commandName = if (switchStatus == "on") "sendOnCommand" else "sendOffCommand"
                        val cmdResult = dispatchControlCommand(connectDpt, endpointId, commandName)
                        if (cmdResult){
                            // The cached protocol value changes only after the device accepts the
                            // command. translateToSwitchesProtocol below therefore reports
                            // confirmed states: for example, turning outlet 1 on succeeds and sets
                            // its value to true, while a failed command keeps the old value.
                            switchProtocol.value = switchStatus == "on"
                        }
                        resultList.add(cmdResult)
                    }
                }
                // Success requires every dispatched outlet command to succeed; one failure makes
                // the whole request fail.
                controlResult = resultList.all { it }
                // Rebuilt from all switch protocols of the device, not only those in the request,
                // so the stored params hold the full state of every outlet.
                cloneFinalParams = translateToSwitchesProtocol(ckProtocolInfo.uiId, switchProtocolList ).toMutableMap()
                Logger.i(
                    "MATTER_HUB",
                    "ProtocolUtility matterControl(): controlResult: $controlResult, finalParams: $cloneFinalParams"
                )
            } else if (controlParams.containsKey("switch")) {
                // A single-switch payload only addresses the protocol with index 0. Here, unlike
                // the switches branch, the cached value is not updated and the final params stay a
                // copy of the request.
                val switchStatus = controlParams["switch"] as String
                val switchProtocolList =
                    ckProtocolList.filterIsInstance<GalreNexProtocolData.SwitchGalreNexProtocol>()
                        .filter { it.index == 0 }
                if (switchProtocolList.isNotEmpty()) {
                    val switchProtocol = switchProtocolList[0]
                    val endpointId = switchProtocol.endpointValue
                    val connectDpt =
                        (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()

                    // Any value other than "on" sends the off command.
                    controlResult = if (switchStatus == "on") {
                        dispatchControlCommand(
                            connectDpt,
                            endpointId,
                            "sendOnCommand",
                            null
                        )
                    } else {
                        dispatchControlCommand(
                            connectDpt,
                            endpointId,
                            "sendOffCommand",
                            null
                        )
                    }
                }
            } else if (controlParams.containsKey("currentLevel")) {
                // The first level protocol's endpoint is used. The number is passed on and
                // converted to Int in dispatchControlCommand.
                val currentLevel = controlParams["currentLevel"] as Number
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                val levelProtocolList =
                    ckProtocolList.filterIsInstance<GalreNexProtocolData.LevelGalreNexProtocol>()
                if (levelProtocolList.isNotEmpty()) {
                    val levelProtocol = levelProtocolList[0]
                    val endpointId = levelProtocol.endpointValue
                    controlResult = dispatchControlCommand(
                        connectDpt,
                        endpointId,
                        "sendLevelClusterLevelCommand",
                        mapOf("currentLevel" to currentLevel)
                    )
                }
            } else if (controlParams.containsKey("colorTemperatureMireds")) {
                // The first color-control protocol's endpoint is used; devices without one leave
                // controlResult false.
                val colorTemperatureMireds = controlParams["colorTemperatureMireds"] as Number
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                val colorProtocolList =
                    ckProtocolList.filterIsInstance<GalreNexProtocolData.ColorControlGalreNexProtocol>()
                if (colorProtocolList.isNotEmpty()) {
                    val colorProtocol = colorProtocolList[0]
                    val endpointId = colorProtocol.endpointValue
                    controlResult = dispatchControlCommand(
                        connectDpt,
                        endpointId,
                        "sendColorTemperatureControlCommand",
                        mapOf("colorTemperatureMireds" to colorTemperatureMireds)
                    )
                }
            } else if (controlParams.containsKey("currentHue") && controlParams.containsKey("currentSaturation")) {
                val currentHue = controlParams["currentHue"] as Number
                val currentSaturation = controlParams["currentSaturation"] as Number
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                val colorProtocolList =
                    ckProtocolList.filterIsInstance<GalreNexProtocolData.ColorControlGalreNexProtocol>()
                if (colorProtocolList.isNotEmpty()) {
                    val colorProtocol = colorProtocolList[0]
                    val endpointId = colorProtocol.endpointValue
                    controlResult = dispatchControlCommand(
                        connectDpt,
                        endpointId,
                        "sendColorHueAndSaturationControlCommand",
                        mapOf(
                            "currentHue" to currentHue,
                            "currentSaturation" to currentSaturation
                        )
                    )
                }
            } else if (controlParams.containsKey("currentX") && controlParams.containsKey("currentY")) {
                val currentX = controlParams["currentX"] as Number
                val currentY = controlParams["currentY"] as Number
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                val colorProtocolList =
                    ckProtocolList.filterIsInstance<GalreNexProtocolData.ColorControlGalreNexProtocol>()
                if (colorProtocolList.isNotEmpty()) {
                    val colorProtocol = colorProtocolList[0]
                    val endpointId = colorProtocol.endpointValue
                    controlResult = dispatchControlCommand(
                        connectDpt,
                        endpointId,
                        "sendColorXYControlCommand",
                        mapOf(
                            "currentX" to currentX,
                            "currentY" to currentY
                        )
                    )
                }
            } else if (controlParams.containsKey("pairingMode")) {
                // Only turning pairing on needs serverMessage. Without it nothing is sent and the
                // result is null. Turning pairing off needs no server message.
                val pairingMode = controlParams["pairingMode"] as Boolean
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                if (pairingMode) {
                    if (serverMessage != null) {
                        // pairingModeTimeout must be present when pairingMode is true; a missing
                        // value makes the cast throw.
                        val pairingModeTimeout = controlParams["pairingModeTimeout"] as Number
                        val sequence = serverMessage["sequence"] as String
                        val apikey = serverMessage["apikey"] as String
                        val deviceid = serverMessage["deviceid"] as String
                        val responseMap =
                            dispatchRequestCommand(
                                connectDpt,
                                "turnOnPairMode",
                                mapOf("duration" to pairingModeTimeout.toInt())
                            )

                        Log.i("MATTER_HUB", "ProtocolUtility matterControl(): responseMap: ${responseMap}")
                        if (responseMap != null) {
                            // The reply to the server replaces the request params entirely: the
                            // device's pairing response under "config", the caller's sequence,
                            // apikey and deviceid, and error 0. This same map is then stored as
                            // LAN status.
                            cloneFinalParams = mutableMapOf()
                            cloneFinalParams["config"] = responseMap
                            cloneFinalParams["sequence"] = sequence
                            cloneFinalParams["apikey"] = apikey
                            cloneFinalParams["deviceid"] = deviceid
                            cloneFinalParams["error"] = 0
                            controlResult = true
                        }
                        Log.i("MATTER_HUB", "ProtocolUtility matterControl(): finalParams: ${cloneFinalParams}")

                    }
                } else {
                    // Endpoint 0 is passed only to fill the parameter; the turnOffPairMode case in
                    // dispatchControlCommand ignores it.
                    controlResult = dispatchControlCommand(
                        connectDpt, 0, "turnOffPairMode"
                    )
                }

            } else if (controlParams.containsKey("updateFabricList")) {
                val updateFabricList = controlParams["updateFabricList"] as Boolean
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                // A false flag sends nothing, and the result is null.
                if (updateFabricList) {
                    if (serverMessage != null) {
                        val sequence = serverMessage["sequence"] as String
                        val apikey = serverMessage["apikey"] as String
                        val deviceid = serverMessage["deviceid"] as String
                        val responseMap =
                            dispatchRequestCommand(
                                connectDpt,
                                "getFabricsList",
                            )
                        Log.i("MATTER_HUB", "ProtocolUtility matterControl(): responseMap: ${responseMap}")
                        if (responseMap != null) {
                            // Same reply shape as the pairing branch, with the fabric list from
                            // the device under "config".
                            cloneFinalParams = mutableMapOf()
                            cloneFinalParams["config"] = responseMap
                            cloneFinalParams["sequence"] = sequence
                            cloneFinalParams["apikey"] = apikey
                            cloneFinalParams["deviceid"] = deviceid
                            cloneFinalParams["error"] = 0
                            controlResult = true
                        }
                        Log.i("MATTER_HUB", "ProtocolUtility matterControl(): finalParams: ${cloneFinalParams}")

                    }
                }

            } else if (controlParams.containsKey("removeFabrics")) {
                val fabricIndexIdList = controlParams["removeFabrics"] as List<*>
                val connectDpt =
                    (MatterClientManager.getConnectedDevicePointer(nodeId) as Number).toLong()
                if (fabricIndexIdList.isNotEmpty()) {
                    val resultList = ArrayList<Boolean>()
                    fabricIndexIdList.forEach {
                        // entries may be strings or numbers, so convert via their string form
                        val isString = it is String
                        Log.i("MATTER_HUB", "ProtocolUtility matterControl(): it type is Int ? $isString")
                        try {
                            // Going through the string form accepts both 3 and "3" as fabric index
                            // 3. A value such as 3.0 becomes "3.0", fails toInt, and is recorded
                            // as false instead of aborting the remaining removals.
                            val fabricIndex = it.toString().toInt()
                            val removeResult = dispatchControlCommand(
                                connectDpt,
                                0,
                                "removeFabric",
                                mapOf("fabricIndex" to fabricIndex)
                            )
                            resultList.add(removeResult)
                        } catch (e: Exception){
                            Log.i("MATTER_HUB", "ProtocolUtility matterControl(): removeFabric catch error: ${e.message}")
                            resultList.add(false)
                        }

                    }

                    // The request succeeds if at least one fabric was removed, unlike the switches
                    // branch, which requires all commands to succeed. An empty list leaves
                    // controlResult false.
                    controlResult = resultList.contains(true)
                }

            }
            // Status is written only on success, so failed commands leave the stored device state
            // as it was.
            if (controlResult){
                DeviceStatusManager.updateLanDeviceStatus(deviceEntity.deviceId, true, cloneFinalParams)
            }
            return if (controlResult){
                cloneFinalParams
            } else{
                null
            }
        }

        /**
         * Prefers the node id on the entity. If that is null, it reads "matterNodeId" from the
         * device's status map, which yields null when the key is absent.
         */
        fun getMatterNodeIdByEntity(deviceEntity: DeviceEntity) : String? {
            if (deviceEntity.matterNodeId == null){
                return DeviceStatusManager.getStatus(deviceEntity.deviceId)["matterNodeId"] as String?
            } else {
                return deviceEntity.matterNodeId
            }
        }

        /**
         * Handles commands whose reply carries data. Any exception from ClustersHelper, including
         * a null params for turnOnPairMode hitting the non-null assertion inside the try, is
         * logged and turned into null. Unknown command names also return null.
         */
        suspend fun dispatchRequestCommand(
            connectDpt: Long,
            command: String,
            params: Map<String, Any>? = null
        ): Map<String, Any>? {
            return when (command) {
                "turnOnPairMode" -> {
                    try {
                        ClustersHelper.turnOnPairMode(connectDpt, params!!)
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchRequestCommand(): turnOnPairMode catch error: ${e.message}"
                        )
                        null
                    }
                }
                "getFabricsList" -> {
                    try {
                        ClustersHelper.getFabricsList(connectDpt)
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchRequestCommand(): getFabricsList catch error: ${e.message}"
                        )
                        null
                    }
                }
                else -> {
                    Logger.i(
                        "MATTER_HUB",
                        "ProtocolUtility dispatchRequestCommand(): not find suitable control command, command is " + command
                    )
                    null
                }
            }

        }
        /**
         * Maps a command name to one ClustersHelper call and returns whether it succeeded. The
         * on/off calls are not wrapped in try, so their exceptions reach matterControl's caller.
         * For the level and color commands, parameter extraction sits inside the try, so a missing
         * parameter yields false.
         */
        suspend fun dispatchControlCommand(
            connectDpt: Long,
            endpointValue: Int,
            command: String,
            params: Map<String, Any>? = null
        ): Boolean {
            return when (command) {
                "sendOnCommand" -> {
                    ClustersHelper.sendOnOffClusterOnCommand(connectDpt, endpointValue)
                }

                "sendOffCommand" -> {
                    ClustersHelper.sendOnOffClusterOffCommand(connectDpt, endpointValue)
                }

                "sendLevelClusterLevelCommand" -> {
                    try {
                        // toInt truncates, so a level of 127.9 is sent as 127.
                        val currentLevel = params!!["currentLevel"] as Number
                        ClustersHelper.sendLevelClusterLevelCommand(
                            connectDpt,
                            endpointValue,
                            currentLevel.toInt()
                        )
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchControlCommand(): sendLevelClusterLevelCommand catch error: ${e.message}"
                        )
                        false
                    }
                }

                "sendColorTemperatureControlCommand" -> {
                    try {
                        val colorTemperatureMireds =
                            params!!["colorTemperatureMireds"] as Number
                        ClustersHelper.sendColorTemperatureControlCommand(
                            connectDpt,
                            endpointValue,
                            colorTemperatureMireds.toInt()
                        )
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchControlCommand(): sendColorTemperatureControlCommand catch error: ${e.message}"
                        )
                        false
                    }
                }

                "sendColorHueAndSaturationControlCommand" -> {
                    try {
                        val currentHue = params!!["currentHue"] as Number
                        val currentSaturation =
                            params["currentSaturation"] as Number
                        ClustersHelper.sendColorHueAndSaturationControlCommand(
                            connectDpt,
                            endpointValue,
                            currentHue.toInt(),
                            currentSaturation.toInt()
                        )
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchControlCommand(): sendColorHueAndSaturationControlCommand catch error: ${e.message}"
                        )
                        false
                    }
                }

                "sendColorXYControlCommand" -> {
                    try {
                        val currentX = params!!["currentX"] as Number
                        val currentY = params["currentY"] as Number
                        ClustersHelper.sendColorXYControlCommand(
                            connectDpt,
                            endpointValue,
                            currentX.toInt(),
                            currentY.toInt()
                        )
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchControlCommand(): sendColorXYControlCommand catch error: ${e.message}"
                        )
                        false
                    }
                }

                "turnOffPairMode" -> {
                    try {
                        // The explicit return leaves the function with the helper's result, which
                        // is the same value the when expression would produce.
                        return ClustersHelper.turnOffPairMode(connectDpt)
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchControlCommand(): turnOffPairMode catch error: ${e.message}"
                        )
                        false
                    }
                }

                "removeFabric" -> {
                    // The fabric index is read outside the try, so a missing or non-numeric
                    // fabricIndex throws to the caller instead of returning false.
                    val fabricIndex = params!!["fabricIndex"] as Number
                    try {
                        return ClustersHelper.removeFabric(connectDpt, fabricIndex.toInt())
                    } catch (e: Exception){
                        Logger.e(
                            "MATTER_HUB",
                            "ProtocolUtility dispatchControlCommand(): removeFabric catch error: ${e.message}"
                        )
                        false
                    }
                }

                else -> {
                    Logger.i(
                        "MATTER_HUB",
                        "ProtocolUtility dispatchControlCommand(): not find suitable control command, command is " + command
                    )
                    false
                }
            }
        }

        /**
         * Keyed by UI id. Example: a device listing DIMMABLE_LIGHT and ON_OFF_PLUGIN_IN matches
         * the plugin rule (priority 0) and the on-off/dimmable light rule (120), so the light UI
         * id is chosen. Any list containing AGGREGATOR resolves to the aggregator UI id, because
         * its priority of 10000 is the highest.
         */
        val matterTypeUiIdReflection: Map<Int, MatterUiIdRule> = mapOf(
            MatterUiIdType.MATTER_PLUGIN_UI_ID.value to MatterUiIdRule(
                rule = listOf(listOf(DeviceType.ON_OFF_PLUGIN_IN.value)), priority = 0
            ),
            MatterUiIdType.MATTER_ON_OFF_LIGHT_SWITCH_UI_ID.value to MatterUiIdRule(
                rule = listOf(listOf(DeviceType.ON_OFF_LIGHT_SWITCH.value)), priority = 10
            ),
            MatterUiIdType.MATTER_GENERAL_SWITCH_UI_ID.value to MatterUiIdRule(
                rule = listOf(listOf(DeviceType.WIRELESS_KEY.value)), priority = 20
            ),
            MatterUiIdType.MATTER_ON_OFF_LIGHT_OR_DIMMABLE_LIGHT_UI_ID.value to MatterUiIdRule(
                rule = listOf(
                    listOf(DeviceType.DIMMABLE_LIGHT.value),
                    listOf(DeviceType.ON_OFF_LIGHT.value)
                ), priority = 120
            ),
            MatterUiIdType.MATTER_COLOR_TEMPERATURE_LIGHT_UI_ID.value to MatterUiIdRule(
                rule = listOf(listOf(DeviceType.COLOR_TEMPERATURE_LIGHT.value)), priority = 140
            ),
            MatterUiIdType.MATTER_EXTENDED_LIGHT_UI_ID.value to MatterUiIdRule(
                rule = listOf(listOf(DeviceType.EXTENDED_COLOR_LIGHT.value)), priority = 150
            ),
            MatterUiIdType.MATTER_CONTACT_SENSOR_UI_ID.value to MatterUiIdRule(
                listOf(listOf(DeviceType.CONTACT_SENSOR.value)), priority = 220
            ),
            MatterUiIdType.MATTER_TEMPERATURE_HUMIDITY_SENSOR_UI_ID.value to MatterUiIdRule(
                listOf(
                    listOf(DeviceType.TEMPERATURE_SENSOR.value),
                    listOf(DeviceType.HUMIDITY_SENSOR.value),
                    listOf(
                        DeviceType.TEMPERATURE_SENSOR.value, DeviceType.HUMIDITY_SENSOR.value
                    ),
                    listOf(
                        DeviceType.TEMPERATURE_SENSOR.value,
                        DeviceType.HUMIDITY_SENSOR.value,
                        DeviceType.ON_OFF_PLUGIN_IN.value
                    )
                ), priority = 230
            ),
            MatterUiIdType.MATTER_OCCUPANCY_SENSOR_UI_ID.value to MatterUiIdRule(
                listOf(listOf(DeviceType.OCCUPANCY_SENSOR.value)), priority = 240
            ),
            MatterUiIdType.MATTER_AGGREGATOR_UI_ID.value to MatterUiIdRule(
                listOf(listOf(DeviceType.AGGREGATOR.value)), priority = 10000
            ),
            MatterUiIdType.MATTER_LIGHT_SENSOR_UI_ID.value to MatterUiIdRule(
                listOf(listOf(DeviceType.LIGHT_SENSOR.value)), priority = 250
            )
        )

        /**
         * Contains the same thirteen device types as the rule table, but as decimal strings, so
         * they compare equal to string-typed ids and not to Long values.
         */
        val SupportMatterDeviceType = listOf(
            DeviceType.AGGREGATOR.value.toString(),
            DeviceType.ON_OFF_PLUGIN_IN.value.toString(),
            DeviceType.ON_OFF_LIGHT_SWITCH.value.toString(),
            DeviceType.EXTENDED_COLOR_LIGHT.value.toString(),
            DeviceType.COLOR_TEMPERATURE_LIGHT.value.toString(),
            DeviceType.DIMMABLE_LIGHT.value.toString(),
            DeviceType.ON_OFF_LIGHT.value.toString(),
            DeviceType.TEMPERATURE_SENSOR.value.toString(),
            DeviceType.CONTACT_SENSOR.value.toString(),
            DeviceType.HUMIDITY_SENSOR.value.toString(),
            DeviceType.OCCUPANCY_SENSOR.value.toString(),
            DeviceType.LIGHT_SENSOR.value.toString(),
            DeviceType.WIRELESS_KEY.value.toString()
        )

        /**
         * Keeps every UI id whose rule has at least one inner list fully contained in
         * deviceTypeList, sorts by priority descending, and returns the top key. The return@filter
         * exits the filter lambda as soon as one inner list matches. When nothing matches,
         * including for an empty input list, the result is -1. Duplicates in the input do not
         * change the outcome.
         */
        fun getMatterUiIdByDeviceTypeList(deviceTypeList: List<Long>): Int {
            val uiIdKeyList = matterTypeUiIdReflection.filter {
                val ruleItem = it.value.rule
                for (i in ruleItem.indices) {
                    if (ruleItem[i].all { rule -> deviceTypeList.contains(rule) }) {
                        return@filter true
                    }
                }
                false
            }.toList().sortedByDescending {
                it.second.priority
            }.map {
                it.first
            }
            Log.i(TAG, "getMatterUiIdByDeviceTypeList uiIdKeyList: $uiIdKeyList")

            return if (uiIdKeyList.isEmpty()) -1 else uiIdKeyList[0]
        }

        /**
         * Builds one entry per protocol, with "on" or "off" and its index as "outlet". For UI ids
         * in singleSwitchTypeList it returns only {"switch": state of outlet 0}, or "off" when
         * there is no outlet 0. Example: protocols (0,true) and (1,false) give a plugin UI id
         * {"switches":[on/0, off/1]}, but give an extended light {"switch":"on"}.
         */
        fun translateToSwitchesProtocol(
            uiId: Int, protocolList: List<GalreNexProtocolData.SwitchGalreNexProtocol>
        ): Map<String, Any> {
            val singleSwitchTypeList = listOf(
                MatterUiIdType.MATTER_EXTENDED_LIGHT_UI_ID.value,
                MatterUiIdType.MATTER_COLOR_TEMPERATURE_LIGHT_UI_ID.value,
                MatterUiIdType.MATTER_ON_OFF_LIGHT_OR_DIMMABLE_LIGHT_UI_ID.value,
                MatterUiIdType.MATTER_TEMPERATURE_HUMIDITY_SENSOR_UI_ID.value
            )
            val isSingleSwitch = singleSwitchTypeList.contains(uiId)

            val switchList = mutableListOf<Map<String, Any>>()
            protocolList.forEach { item->
                switchList.add(
                    mapOf("switch" to (if (item.value) "on" else "off"), "outlet" to item.index)
                )
            }
            // single-switch devices report the state of outlet 0
            val switchValue = switchList.firstOrNull{item-> item["outlet"] == 0}?.get("switch") as? String ?: "off"
            val finalParams = mutableMapOf<String, Any>(
                "switches" to switchList,
            )
            return if (isSingleSwitch){
                mapOf("switch" to switchValue )
            } else finalParams
        }

        /**
         * Renames the level protocol's min, max and value to the report keys minLevel, maxLevel
         * and currentLevel.
         */
        fun translateToLevelProtocol(protocol: GalreNexProtocolData.LevelGalreNexProtocol): Map<String, Any>{
            return mapOf(
                "minLevel" to protocol.min,
                "maxLevel" to protocol.max,
                "currentLevel" to protocol.value
            )
        }

        /**
         * Same mapping pattern as the level protocol, plus a constant "ASYNC" of 2 stored as a
         * Long.
         */
        fun translateToTemperatureProtocol(protocol: GalreNexProtocolData.TemperatureMeasurementGalreNexProtocol): Map<String, Any>{
            return mapOf(
                "tempMinMeasuredValue" to protocol.min,
                "tempMaxMeasuredValue" to protocol.max,
                "tempMeasuredValue" to protocol.value,
                "ASYNC" to 2L
            )
        }

        /**
         * Mirrors the temperature mapping with hum-prefixed keys and the same Long "ASYNC" value.
         */
        fun translateToHumidityProtocol(protocol: GalreNexProtocolData.RelativeHumidityMeasurementGalreNexProtocol): Map<String, Any>{
            return mapOf(
                "humMinMeasuredValue" to protocol.min,
                "humMaxMeasuredValue" to protocol.max,
                "humMeasuredValue" to protocol.value,
                "ASYNC" to 2L
            )
        }

        /**
         * When the protocol has no trigger time, the current system time is used. Either way the
         * time is sent as a string.
         */
        fun translateToStateValueProtocol(protocol: GalreNexProtocolData.BooleanStateGalreNexProtocol): Map<String, Any>{
            return mapOf(
                "stateValue" to  protocol.value,
                "trigTime" to (protocol.trigTime ?: System.currentTimeMillis()).toString()
            )
        }

        /**
         * Unlike the other translators, this one has no fallback: trigTime is added only when the
         * caller passes it, and it is kept as a Long rather than a string.
         */
        fun translateToOccupancyProtocol(
            protocol: GalreNexProtocolData.OccupancySensingGalreNexProtocol,
            trigTime: Long? = null
        ): Map<String, Any>{
            val protocolMap: MutableMap<String, Any> = mutableMapOf(
                "occupancySensorType" to protocol.occupancySensorType,
                "occupancy" to protocol.value,
            )
            if (trigTime != null){
                protocolMap["trigTime"] = trigTime
            }
            return protocolMap
        }

        /**
         * trigTime falls back to the current time and is stringified. "ASYNC" is put here as an
         * Int 2, whereas the temperature and humidity maps use 2L.
         */
        fun translateToIllProtocol(protocol: GalreNexProtocolData.IlluminanceMeasurementOccupancySensingGalreNexProtocol): Map<String, Any>{
            return mapOf(
                "lightSensorType" to protocol.lightSensorType,
                "lightSenceMinMeasuredValue" to protocol.lightSensorMinMeasuredValue,
                "lightSenceMaxMeasuredValue" to protocol.lightSensorMaxMeasuredValue,
                "lightSensorMeasuredValue" to protocol.value,
                "trigTime" to (protocol.trigTime ?: System.currentTimeMillis()).toString(),
                "ASYNC" to 2
            )
        }

        /**
         * Returns an empty map unless event, trigTime and actionPosition are all set. The event
         * data is nested under a key built from the position: actionPosition 2 gives "position_2"
         * holding the event, the stringified trigTime, and pressesCounted when present.
         */
        fun translateToWirelessSwitchProtocol(protocol: GalreNexProtocolData.WirelessSwitchGalreNexProtocol): Map<String, Any>{
            val actionPosition = protocol.actionPosition
            val event = protocol.event
            val trigTime = protocol.trigTime
            val pressesCounted = protocol.pressesCounted
            if (event == null || trigTime == null || actionPosition == null) {
                return mapOf()
            }
            val positionValue = mutableMapOf<String, Any>(
                "event" to event, "trigTime" to trigTime.toString()
            )
            if (pressesCounted != null) positionValue["pressesCounted"] = pressesCounted
            return mapOf(
                "actionPosition" to actionPosition,
                "position_${actionPosition}" to positionValue
            )
        }

        /**
         * Copies the nine color-control fields into the map unchanged. The return type is
         * Map<String, Any>, so none of them can be null here.
         */
        fun translateToColorControlProtocol(protocol: GalreNexProtocolData.ColorControlGalreNexProtocol): Map<String, Any>{
            return mapOf(
                "colorControlClusterFeatures" to protocol.colorControlClusterFeatures,
                "colorMode" to protocol.colorMode,
                "colorTempPhysicalMinMireds" to protocol.colorTempPhysicalMinMireds,
                "colorTempPhysicalMaxMireds" to protocol.colorTempPhysicalMaxMireds,
                "colorTemperatureMireds" to protocol.colorTemperatureMireds,
                "currentHue" to protocol.currentHue,
                "currentSaturation" to protocol.currentSaturation,
                "currentX" to protocol.currentX,
                "currentY" to protocol.currentY
            )
        }
    }
}
