/*
 * Turns Matter subscription reports into device status updates for the hub. handleMessage walks
 * each endpoint and cluster of a NodeState, pulls out the relevant attribute or event values and
 * hands them to updateCKProtocolByEndpointInfo. That method writes the values into the CK protocol
 * entries held by MatterMappingEntityManager, then pushes translated parameter maps through
 * updateMatterDeviceStatus. updateMatterDeviceStatus uses checkSameParamsValueByKey against the
 * two status pools in DeviceStatusManager and skips a pool only when a checked key already holds
 * the same value there. The protocol entries are mutated in place, so they are the shared
 * last-known state that later reports are merged and deduplicated against; reportMatterEntity and
 * getCkProtocolParams read that same state to build full snapshots.
 */
package com.galrenex.matterhub.handler

import android.annotation.SuppressLint
import android.util.Log
import chip.devicecontroller.ChipEventStructs
import chip.devicecontroller.model.EventState
import chip.devicecontroller.model.NodeState
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.matterhub.MatterHubManager
import com.galrenex.matterhub.MatterMappingEntityManager
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.chip.MatterConstants
import com.galrenex.matterhub.chip.data.GalreNexProtocolData
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.config.ClusterType
import com.galrenex.matterhub.config.EventType
import com.galrenex.matterhub.utils.NormalUtility
import com.galrenex.matterhub.utils.ProtocolUtility

/**
 * Holds no mutable state of its own; all state lives in the protocol entries and in
 * DeviceStatusManager. The unchecked-cast suppression covers the casts of attribute values to
 * List<Int>, of event states to ArrayList<EventState> and of update values to Map<String, Any?>.
 */
@Suppress("UNCHECKED_CAST")
object MatterStatusHandler {
    /**
     * Prefixed to most log messages under the shared MATTER_HUB tag; the descriptor and reachable
     * warnings use it as the log tag itself.
     */
    const val TAG = "MatterStatusHandler"

    /**
     * Handles one subscription report. Each handled cluster yields one value, or a map for the
     * color and switch clusters, which is forwarded with the node id. A report that lacks the
     * needed attribute only produces a log line, and clusters outside the when below have no
     * effect.
     */
    fun handleMessage(matterDeviceSubsInfo: MatterHubManager.MatterDeviceSubsInfo, nodeState: NodeState) {
        val nodeId = matterDeviceSubsInfo.nodeId
        // endpointStates is keyed by endpoint number; because firstOrNull is used, a duplicated
        // endpointValue in endpointInfoList resolves to its first entry only.
        nodeState.endpointStates.forEach { (endpoint, endpointState) ->
            val endpointInfo = matterDeviceSubsInfo.endpointInfoList.firstOrNull {
                it.endpointValue == endpoint
            }
            // Endpoints in the report that this subscription does not list are skipped entirely,
            // with no log line.
            if (endpointInfo != null) {
                endpointState.clusterStates.forEach { (clusterId, clusterState) ->
                    Logger.d("MATTER_HUB", "$TAG handleMessage(): nodeState trigger clusterId:$clusterId")
                    // Cluster ids are matched against ClusterType values; an id matching no branch
                    // falls through silently.
                    when(clusterId) {
                        ClusterType.ON_OFF.value -> {
                            // The attribute map is keyed by attribute id, and a report may carry
                            // only some attributes of a cluster; when on/off is absent the lookup
                            // yields null and this cluster is skipped.
                            val onOffState = clusterState.attributeStates[MatterConstants.onOffAttribute.attributeId]?.value as Boolean?
                            Logger.d("MATTER_HUB", "$TAG onOffState [$onOffState]")
                            if (onOffState != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, onOffState)
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> onOffState is NULL. Ignoring.")
                                // This return leaves only the current cluster, so later clusters
                                // and endpoints in the same report are still handled.
                                return@forEach
                            }
                        }
                        ClusterType.LEVEL.value -> {
                            // Read as Number and converted with toLong here because the LEVEL
                            // branch of updateCKProtocolByEndpointInfo casts the value straight to
                            // Long, and a boxed Int would not pass that cast.
                            val brightLevel = clusterState.attributeStates[MatterConstants.levelBrightAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG brightLevel [$brightLevel]")
                            if (brightLevel != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, brightLevel.toLong())
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> brightLevel is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.COLOR_CONTROL.value -> {
                            // The eight color attributes are read independently, and any of them
                            // may be missing from a given report.
                            val currentHue = clusterState.attributeStates[MatterConstants.colorControlHueAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG currentHue [$currentHue]")
                            val currentSaturation = clusterState.attributeStates[MatterConstants.colorControlSaturationAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG currentSaturation [$currentSaturation]")
                            val colorTemperatureMireds = clusterState.attributeStates[MatterConstants.colorControlCTMiredsAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG colorTemperatureMireds [$colorTemperatureMireds]")
                            val colorTempPhysicalMinMireds = clusterState.attributeStates[MatterConstants.colorControlCTMinMiredsAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG colorTempPhysicalMinMireds [$colorTempPhysicalMinMireds]")
                            val colorTempPhysicalMaxMireds = clusterState.attributeStates[MatterConstants.colorControlCTMaxMiredsAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG colorTempPhysicalMaxMireds [$colorTempPhysicalMaxMireds]")
                            val currentX = clusterState.attributeStates[MatterConstants.colorControlCurrentXAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG currentX [$currentX]")
                            val currentY = clusterState.attributeStates[MatterConstants.colorControlCurrentYAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG currentY [$currentY]")
                            val colorMode = clusterState.attributeStates[MatterConstants.colorControlColorModeAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG colorMode [$colorMode]")

                            // The cluster is dropped only when all eight values are absent. If
                            // even one is present, the map is sent with nulls for the rest, and
                            // the COLOR_CONTROL branch of updateCKProtocolByEndpointInfo keeps the
                            // stored value for each null key.
                            if (colorMode == null && colorTempPhysicalMinMireds == null && colorTempPhysicalMaxMireds == null &&
                                colorTemperatureMireds == null && currentX == null && currentY == null && currentHue == null &&
                                currentSaturation == null) {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> color control is NULL. Ignoring.")
                                return@forEach
                            }

                            // These keys must match the names looked up in the COLOR_CONTROL
                            // branch of updateCKProtocolByEndpointInfo; the values stay as Number
                            // and are converted to Long there.
                            updateCKProtocolByEndpointInfo(
                                nodeId,
                                endpointInfo,
                                clusterId,
                                mapOf(
                                    "currentHue" to currentHue,
                                    "currentSaturation" to currentSaturation,
                                    "colorTemperatureMireds" to colorTemperatureMireds,
                                    "colorTempPhysicalMinMireds"  to colorTempPhysicalMinMireds,
                                    "colorTempPhysicalMaxMireds" to colorTempPhysicalMaxMireds,
                                    "currentX" to currentX,
                                    "currentY" to currentY,
                                    "colorMode" to colorMode
                                )
                            )
                        }
                        ClusterType.BOOLEAN_STATE.value -> {
                            // Passed on as Boolean, because the BOOLEAN_STATE branch casts it back
                            // with as Boolean.
                            val booleanState = clusterState.attributeStates[MatterConstants.booleanStateValueAttribute.attributeId]?.value as Boolean?
                            Logger.d("MATTER_HUB", "$TAG booleanState [$booleanState]")
                            if (booleanState != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, booleanState)
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> booleanState is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.OCCUPANCY_SENSING.value -> {
                            // Forwarded as a plain Number without conversion, because the
                            // OCCUPANCY_SENSING branch converts with toLong itself, so any numeric
                            // type is accepted.
                            val occupancyValue = clusterState.attributeStates[MatterConstants.occupancySensingAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG occupancyValue [$occupancyValue]")
                            if (occupancyValue != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, occupancyValue)
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> occupancyValue is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.ILLUMINANCE_MEASUREMENT.value -> {
                            // Like occupancy, passed as a plain Number and converted to Long on
                            // the receiving side.
                            val illValue = clusterState.attributeStates[MatterConstants.illuminanceMeasuredValueAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG illValue [$illValue]")
                            if (illValue != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, illValue)
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> illValue is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.SWITCH.value -> {
                            // The three switch attributes are used only to decide isInitUpdate and
                            // for logging; the press itself is taken from the switch events below.
                            val numberOfPositions = clusterState.attributeStates[MatterConstants.switchNumberOfPositionsAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG numberOfPositions [$numberOfPositions]")
                            val currentPosition = clusterState.attributeStates[MatterConstants.switchCurrentPositionAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG currentPosition [$currentPosition]")
                            val multiPressMax = clusterState.attributeStates[MatterConstants.switchMultiPressMaxAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG multiPressMax [$multiPressMax]")

                            // isInitUpdate needs non-null values for both the number of positions
                            // and the current position. For multi-press max, only the presence of
                            // an attribute state is checked, not whether its value is null.
                            val isInitUpdate = numberOfPositions != null && currentPosition != null &&
                                    clusterState.attributeStates[MatterConstants.switchMultiPressMaxAttribute.attributeId] != null

                            Logger.d("MATTER_HUB", "$TAG isInitUpdate [$isInitUpdate]")

                            // One report can hold several events of the same type; only the last
                            // element of each list is used, so of three short releases only the
                            // third is considered.
                            val initialPress = clusterState.eventStates[MatterConstants.switchInitialPressEvent.eventId] as ArrayList<EventState>?
                            val initialPressEvent = if (initialPress.isNullOrEmpty()) null else {
                                initialPress[initialPress.size - 1]
                            }
                            // The timestamp of the initial press is only logged here and is not
                            // used further.
                            Log.i("MATTER_HUB", "$TAG handleMessage(): time: [${NormalUtility.getTimestampFormat(initialPressEvent?.timestampValue)}]")

                            val shortReleasePress = clusterState.eventStates[MatterConstants.switchShortReleaseEvent.eventId] as ArrayList<EventState>?
                            val shortReleaseEvent = if (shortReleasePress.isNullOrEmpty()) null else {
                                shortReleasePress[shortReleasePress.size - 1]
                            }
                            Log.i("MATTER_HUB", "$TAG handleMessage(): time: [${NormalUtility.getTimestampFormat(shortReleaseEvent?.timestampValue)}]")

                            val longReleasePress = clusterState.eventStates[MatterConstants.switchLongReleaseEvent.eventId] as ArrayList<EventState>?
                            val longReleaseEvent = if (longReleasePress.isNullOrEmpty()) null else {
                                longReleasePress[longReleasePress.size - 1]
                            }
                            Log.i("MATTER_HUB", "$TAG handleMessage(): time: [${NormalUtility.getTimestampFormat(longReleaseEvent?.timestampValue)}]")

                            val multiPressComplete = clusterState.eventStates[MatterConstants.switchMultiPressCompleteEvent.eventId] as ArrayList<EventState>?
                            val multiPressCompleteEvent = if (multiPressComplete.isNullOrEmpty()) null else {
                                multiPressComplete[multiPressComplete.size - 1]
                            }
                            Log.i("MATTER_HUB", "$TAG handleMessage(): time: [${NormalUtility.getTimestampFormat(multiPressCompleteEvent?.timestampValue)}]")

                            // An initial press on its own is never reported. Only a release or a
                            // completed multi-press becomes an update, so a press that has not
                            // been released yet is dropped from this report.
                            if (shortReleaseEvent == null && longReleaseEvent == null && multiPressCompleteEvent == null) {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> switch event is NULL. Ignoring.")
                                return@forEach
                            }

                            // The outlet is derived from the switch position: position 3 gives
                            // outlet 2 and position 2 gives outlet 1, while positions 1 and 0 both
                            // give outlet 0.
                            val outlet = if (initialPressEvent != null) {
                                val newPosition = (initialPressEvent.value as ChipEventStructs.SwitchClusterInitialPressEvent).newPosition.toLong()
                                if (newPosition > 1) newPosition - 1 else 0L
                            } else {
                                // With no initial press in this report the release's previous
                                // position, the one that was pressed, gives the outlet.
                                val previousPosition = (multiPressCompleteEvent?.value as ChipEventStructs.SwitchClusterMultiPressCompleteEvent?)?.previousPosition
                                    ?: (longReleaseEvent?.value as ChipEventStructs.SwitchClusterLongReleaseEvent?)?.previousPosition
                                    ?: (shortReleaseEvent?.value as ChipEventStructs.SwitchClusterShortReleaseEvent?)?.previousPosition
                                // previousPosition is taken in the order multi-press complete,
                                // long release, short release. outlet stays null only if none of
                                // the present events yields a position, and in that case nothing
                                // is sent.
                                previousPosition?.toLong()?.let { if (it > 1) it - 1 else 0L }
                            }

                            // These three are filled in by the priority checks below, and each
                            // stays null if no event qualifies for it.
                            var eventType: EventType? = null
                            var timestampValue: Long? = null
                            var totalNumberOfPressesCounted: Long? = null

                            // The short release is the base case, and the later checks may
                            // override it.
                            if (shortReleaseEvent != null) {
                                timestampValue = shortReleaseEvent.timestampValue
                                eventType = EventType.SHORT_RELEASE
                            }

                            // A long release replaces the short release only when it is strictly
                            // later. With short at 1000 and long at 1000 the short release is
                            // kept; with long at 1001 the long release wins.
                            if (longReleaseEvent != null) {
                                if (timestampValue == null || longReleaseEvent.timestampValue > timestampValue) {
                                    // 长按畅通 优先级高于短按
                                    timestampValue = longReleaseEvent.timestampValue
                                    eventType = EventType.LONG_RELEASE
                                }
                            }

                            if (multiPressCompleteEvent != null) {
                                // 多按可以与单按同时出现 把多按防在最后 这样优先级更高
                                val multiPressTimestampValue = multiPressCompleteEvent.timestampValue
                                // pressesCounted is read before the timestamp test, so the cast of
                                // the event value runs whenever a multi-press event is present.
                                val pressesCounted = (multiPressCompleteEvent.value as ChipEventStructs.SwitchClusterMultiPressCompleteEvent).totalNumberOfPressesCounted.toLong()
                                // The >= lets a multi-press with the same timestamp win the tie,
                                // unlike the strict > used for long releases, but it takes over
                                // only when more than one press was counted. For example, short at
                                // 1000 plus a multi-press at 1000 with 2 presses gives
                                // MULTI_PRESS_COMPLETE with count 2, while a count of 1 keeps
                                // SHORT_RELEASE and a null count.
                                if (timestampValue == null || multiPressTimestampValue >= timestampValue) {
                                    // 多按优先级高于单按
                                    if (pressesCounted > 1) {
                                        timestampValue = multiPressTimestampValue
                                        eventType = EventType.MULTI_PRESS_COMPLETE
                                        totalNumberOfPressesCounted = pressesCounted
                                    }
                                }
                            }

                            Log.i("MATTER_HUB", "$TAG handleMessage(): outlet: [$outlet], eventType: [$eventType], timestampValue: [$timestampValue], totalNumberOfPressesCounted: [$totalNumberOfPressesCounted]")

                            // All three must be set, so a report holding only a multi-press
                            // complete event with a single press leaves eventType null and sends
                            // nothing. The keys match those read in the SWITCH branch of
                            // updateCKProtocolByEndpointInfo, which reads the event value back as
                            // a Number.
                            if (eventType != null && timestampValue != null && outlet != null) {
                                updateCKProtocolByEndpointInfo(
                                    nodeId,
                                    endpointInfo,
                                    clusterId,
                                    mapOf(
                                        "isInitUpdate" to isInitUpdate,
                                        "actionPosition" to outlet,
                                        "event" to eventType.value,
                                        "trigTime" to timestampValue,
                                        "pressesCounted" to totalNumberOfPressesCounted,
                                    )
                                )
                            }
                        }
                        ClusterType.TEMPERATURE_MEASUREMENT.value -> {
                            // Converted to Long here because the TEMPERATURE_MEASUREMENT branch
                            // casts with as Long.
                            val temperatureValue = clusterState.attributeStates[MatterConstants.temperatureMeasuredValueAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG temperature [$temperatureValue]")
                            if (temperatureValue != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, temperatureValue.toLong())
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> temperature is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value -> {
                            // Converted to Long for the same reason, because the
                            // RELATIVE_HUMIDITY_MEASUREMENT branch casts with as Long.
                            val humidityValue = clusterState.attributeStates[MatterConstants.relativeHumidityMeasuredValueAttribute.attributeId]?.value as Number?
                            Logger.d("MATTER_HUB", "$TAG humidity [$humidityValue]")
                            if (humidityValue != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, humidityValue.toLong())
                            } else {
                                Log.i("MATTER_HUB", "$TAG handleMessage(): onReport(): WARNING -> humidity is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.DESCRIPTOR.value -> {
                            // The descriptor parts list is cast to List<Int>; the DESCRIPTOR
                            // branch compares it with the stored list to detect parts that were
                            // added or removed.
                            val partsList = clusterState.attributeStates[MatterConstants.descriptorPartsListAttribute.attributeId]?.value as List<Int>?
                            Logger.d("MATTER_HUB", "$TAG partsList $partsList")
                            if (partsList != null) {
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, partsList)
                            } else {
                                Log.i(TAG, "onReport(): WARNING -> partsList is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                        ClusterType.BASIC_INFORMATION.value -> {
                            // Reachable follows the same path, but on the receiving side it is
                            // reported by key through ProtocolUtility rather than through
                            // updateMatterDeviceStatus.
                            val reachable = clusterState.attributeStates[MatterConstants.basicInfoReachableAttribute.attributeId]?.value as Boolean?
                            Logger.d("MATTER_HUB", "$TAG reachable is $reachable")
                            if (reachable != null) {
                                // 根据 reachable 字段向每个子设备上报在线状态
                                updateCKProtocolByEndpointInfo(nodeId, endpointInfo, clusterId, reachable)
                            } else {
                                Log.i(TAG, "onReport(): WARNING -> reachable is NULL. Ignoring.")
                                return@forEach
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Finds the node's protocol set that owns the endpoint and writes the value into every entry
     * of that set matching both cluster id and endpoint, then translates and pushes the result.
     * The expected type of value depends on the cluster: Boolean for on/off, boolean state and
     * reachable; Long for level, temperature and humidity; any Number for occupancy and
     * illuminance; a String-keyed map for color control and switch; and List<Int> for the
     * descriptor. If no set holds the endpoint, nothing happens.
     */
    @SuppressLint("LongLogTag")
    fun updateCKProtocolByEndpointInfo(
        nodeId: Long,
        endpointInfo: EndpointInfo,
        clusterId: Long,
        value: Any
    ) {
        // getCKProtocolInfoList is keyed by the node id as a string. The first set that lists any
        // entry for this endpoint is taken, even if a later set also lists it.
        val ckProtocolKey =
            MatterMappingEntityManager.getCKProtocolInfoList(nodeId.toString()).firstOrNull { d ->
                d.ckProtocolList.any { it.endpointValue == endpointInfo.endpointValue }
            }
        Logger.d("MATTER_HUB", "$TAG updateCKProtocolByEndpointInfo(): ckProtocolKey [${ckProtocolKey?.key}]")

        ckProtocolKey?.apply {
            // Collected before the loop, yet it still sees the new on/off value, because
            // filterIsInstance keeps references to the same entry objects that the ON_OFF branch
            // mutates; the batch sent after the loop therefore carries the update.
            val switchProtocolList =
                this.ckProtocolList.filterIsInstance<GalreNexProtocolData.SwitchGalreNexProtocol>()
            Logger.d(
                "MATTER_HUB",
                "$TAG updateCKProtocolByEndpointInfo(): switchProtocolList $switchProtocolList"
            )
            // Usually a single entry matches, but every match is updated. Apart from on/off, each
            // match pushes its own status update.
            val findResult = this.ckProtocolList.filter {
                it.clusterId == clusterId && it.endpointValue == endpointInfo.endpointValue
            }

            // Set by any ON_OFF match, so the switches are reported once as a batch after the loop
            // instead of once per entry.
            var switchChanged = false

            findResult.forEach {
                // Dispatch uses the entry's cluster id, which equals the clusterId argument
                // because of the filter above.
                when (it.clusterId) {
                    ClusterType.ON_OFF.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): SwitchGalreNexProtocol will changed value is $value"
                        )
                        // On/off entries are not pushed one by one: only the value is stored here
                        // and the flag is raised.
                        switchChanged = true
                        (it as GalreNexProtocolData.SwitchGalreNexProtocol).value = value as Boolean
                    }
                    ClusterType.LEVEL.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): LevelGalreNexProtocol will changed value is $value"
                        )
                        val levelGalreNexProtocol = it as GalreNexProtocolData.LevelGalreNexProtocol
                        // The entry is updated before it is translated, so
                        // translateToLevelProtocol sees the new level. No check key is passed, so
                        // updateMatterDeviceStatus writes both pools unconditionally.
                        levelGalreNexProtocol.value = value as Long
                        updateMatterDeviceStatus(
                            this.key, ProtocolUtility.translateToLevelProtocol(levelGalreNexProtocol)
                        )
                    }
                    ClusterType.COLOR_CONTROL.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): ColorControlGalreNexProtocol will changed value is $value"
                        )
                        val finalValue = value as Map<String, Any?>
                        val colorControlProtocol =
                            it as GalreNexProtocolData.ColorControlGalreNexProtocol
                        // Each field is replaced only when the report carried it, and a null keeps
                        // the stored value. For example, a report holding only currentHue 120 sets
                        // currentHue to 120 and leaves saturation, mireds, x, y and colorMode as
                        // they were, so the translated map always reflects the merged state.
                        colorControlProtocol.colorMode =
                            (finalValue["colorMode"] as Number?)?.toLong()
                                ?: colorControlProtocol.colorMode
                        colorControlProtocol.colorTempPhysicalMinMireds =
                            (finalValue["colorTempPhysicalMinMireds"] as Number?)?.toLong()
                                ?: colorControlProtocol.colorTempPhysicalMinMireds
                        colorControlProtocol.colorTempPhysicalMaxMireds =
                            (finalValue["colorTempPhysicalMaxMireds"] as Number?)?.toLong()
                                ?: colorControlProtocol.colorTempPhysicalMaxMireds
                        colorControlProtocol.colorTemperatureMireds =
                            (finalValue["colorTemperatureMireds"] as Number?)?.toLong()
                                ?: colorControlProtocol.colorTemperatureMireds
                        colorControlProtocol.currentX =
                            (finalValue["currentX"] as Number?)?.toLong()
                                ?: colorControlProtocol.currentX
                        colorControlProtocol.currentY =
                            (finalValue["currentY"] as Number?)?.toLong()
                                ?: colorControlProtocol.currentY
                        colorControlProtocol.currentHue =
                            (finalValue["currentHue"] as Number?)?.toLong()
                                ?: colorControlProtocol.currentHue
                        colorControlProtocol.currentSaturation =
                            (finalValue["currentSaturation"] as Number?)?.toLong()
                                ?: colorControlProtocol.currentSaturation
                        Logger.d("MATTER_HUB", "$TAG updateCKProtocolByEndpointInfo(): final ColorControlGalreNexProtocol is $colorControlProtocol ")
                        // Sent without a check key, so both pools are written every time a color
                        // report arrives.
                        updateMatterDeviceStatus(
                            this.key, ProtocolUtility.translateToColorControlProtocol(
                                colorControlProtocol
                            )
                        )
                    }
                    ClusterType.BOOLEAN_STATE.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): BooleanStateGalreNexProtocol will changed value is $value"
                        )
                        val booleanStateProtocol =
                            it as GalreNexProtocolData.BooleanStateGalreNexProtocol
                        booleanStateProtocol.value = value as Boolean
                        // trigTime here is only the key name compared against the stored status;
                        // this branch passes no timestamp into translateToStateValueProtocol.
                        val trigTime = "trigTime"
                        updateMatterDeviceStatus(
                            this.key,
                            ProtocolUtility.translateToStateValueProtocol(
                                booleanStateProtocol,
                            ),
                            trigTime
                        )
                    }
                    ClusterType.OCCUPANCY_SENSING.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): OccupancySensingGalreNexProtocol will changed value is $value"
                        )
                        val occupancySensingGalreNexProtocol =
                            it as GalreNexProtocolData.OccupancySensingGalreNexProtocol
                        occupancySensingGalreNexProtocol.value = (value as Number).toLong()
                        // The trigger time is the hub's own receive time in milliseconds, not a
                        // device timestamp. If the translated map has no trigTime entry, the check
                        // finds nothing to compare and both pools are written.
                        val trigTime = System.currentTimeMillis()
                        val extraParamKey = "trigTime"
                        updateMatterDeviceStatus(
                            this.key, ProtocolUtility.translateToOccupancyProtocol(
                                occupancySensingGalreNexProtocol, trigTime
                            ), extraParamKey
                        )
                    }
                    ClusterType.ILLUMINANCE_MEASUREMENT.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): IlluminanceMeasurementOccupancySensingGalreNexProtocol will changed value is $value"
                        )
                        val illuminanceMeasurementGalreNexProtocol =
                            it as GalreNexProtocolData.IlluminanceMeasurementOccupancySensingGalreNexProtocol
                        illuminanceMeasurementGalreNexProtocol.value = (value as Number).toLong()
                        // Checked by the trigTime key like the other sensors. When the translated
                        // map lacks that key, checkSameParamsValueByKey returns false for both
                        // pools and the update always goes through.
                        updateMatterDeviceStatus(
                            this.key, ProtocolUtility.translateToIllProtocol(
                                illuminanceMeasurementGalreNexProtocol
                            ), "trigTime"
                        )
                    }
                    ClusterType.SWITCH.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): WirelessSwitchGalreNexProtocol will changed value is $value"
                        )
                        val finalValue = value as Map<String, Any?>
                        val wirelessSwitchGalreNexProtocol =
                            it as GalreNexProtocolData.WirelessSwitchGalreNexProtocol
                        // A missing isInitUpdate is treated as false.
                        val isInitUpdate = finalValue["isInitUpdate"] as Boolean? ?: false

                        val actionPosition =
                            (finalValue["actionPosition"] as Number?)?.toLong()
                        // event arrives as the EventType value set in handleMessage, and each of
                        // these fields is read back through Number so that any boxed numeric type
                        // converts.
                        val event = (finalValue["event"] as Number?)?.toLong()
                        val trigTime = (finalValue["trigTime"] as Number?)?.toLong()
                        val pressesCounted =
                            (finalValue["pressesCounted"] as Number?)?.toLong()

                        // 这个 trigTime 就是通过 timestampValue 获得的 这里保证了一次相同的 clusterState 只上报一次即可
                        if (actionPosition != null
                            && event != null
                            && trigTime != null
                            && wirelessSwitchGalreNexProtocol.trigTime != trigTime
                        ) {
                            // pressesCounted is overwritten even when it is null, so a short or
                            // long release that follows a multi-press clears the old count instead
                            // of carrying it over.
                            wirelessSwitchGalreNexProtocol.actionPosition = actionPosition
                            wirelessSwitchGalreNexProtocol.event = event
                            wirelessSwitchGalreNexProtocol.trigTime = trigTime
                            wirelessSwitchGalreNexProtocol.pressesCounted = pressesCounted

                            Logger.d(
                                "MATTER_HUB",
                                "$TAG updateCKProtocolByEndpointInfo(): wirelessSwitchGalreNexProtocol is $wirelessSwitchGalreNexProtocol"
                            )

                            // The check key is built from the outlet, so actionPosition 2 gives
                            // position_2. checkSameParamsValueByKey then compares the event map
                            // stored under that position rather than a scalar.
                            updateMatterDeviceStatus(
                                this.key,
                                ProtocolUtility.translateToWirelessSwitchProtocol(
                                    wirelessSwitchGalreNexProtocol
                                ),
                                "position_${actionPosition}",
                            )
                        }
                    }
                    ClusterType.TEMPERATURE_MEASUREMENT.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): TemperatureMeasurementGalreNexProtocol will changed value is $value"
                        )
                        val temperatureMeasurementGalreNexProtocol =
                            it as GalreNexProtocolData.TemperatureMeasurementGalreNexProtocol
                        temperatureMeasurementGalreNexProtocol.value = value as Long
                        updateMatterDeviceStatus(
                            this.key,
                            ProtocolUtility.translateToTemperatureProtocol(
                                temperatureMeasurementGalreNexProtocol
                            )
                        )
                    }
                    ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): RelativeHumidityMeasurementGalreNexProtocol will changed value is $value"
                        )
                        val temperatureRelativeHumidityMeasurementGalreNexProtocol =
                            it as GalreNexProtocolData.RelativeHumidityMeasurementGalreNexProtocol
                        temperatureRelativeHumidityMeasurementGalreNexProtocol.value = value as Long
                        updateMatterDeviceStatus(
                            this.key,
                            ProtocolUtility.translateToHumidityProtocol(
                                temperatureRelativeHumidityMeasurementGalreNexProtocol
                            )
                        )
                    }
                    ClusterType.DESCRIPTOR.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): DescriptorPartsListGalreNexProtocol will changed value is $value"
                        )
                        val partsList =
                            (value as List<Int>)
                        val descriptorPartsListGalreNexProtocol =
                            it as GalreNexProtocolData.DescriptorPartsListGalreNexProtocol

                        // map builds a separate list, so the old parts are kept for the diff even
                        // though the entry's value is replaced on the next step.
                        val currentList: List<Int> =
                            descriptorPartsListGalreNexProtocol.value.map { p -> p.toInt() }
                        descriptorPartsListGalreNexProtocol.value = partsList

                        // diffLists is destructured into the reduced and added parts.
                        // handlePartsListChange runs when either is non-empty and receives only
                        // the node id, not the lists themselves.
                        val (reducedList, addedList) = NormalUtility.diffLists(
                            currentList,
                            partsList
                        )
                        Log.d("MATTER_HUB", "$TAG updateCKProtocolByEndpointInfo(): reduced: $reducedList, added: $addedList")
                        if (reducedList.isNotEmpty() || addedList.isNotEmpty()) {
                            Logger.d(
                                "MATTER_HUB",
                                "$TAG updateCKProtocolByEndpointInfo(): matter bridge 子设备数量发生了变化，开始处理"
                            )
                            // 检测到 Matter Bridge 子设备 Parts 即 endpoint 数组发生了变化 开始对子设备列表进行整理和上报
                            MatterHubManager.handlePartsListChange(nodeId)
                        }
                    }
                    ClusterType.BASIC_INFORMATION.value -> {
                        Logger.d(
                            "MATTER_HUB",
                            "$TAG updateCKProtocolByEndpointInfo(): BasicInfoReachableGalreNexProtocol will changed value is $value"
                        )
                        val basicInfoReachableGalreNexProtocol =
                            it as GalreNexProtocolData.BasicInfoReachableGalreNexProtocol
                        // Reachability bypasses updateMatterDeviceStatus, so here it gets no
                        // duplicate check and no LAN pool write; reportChildMatterReachableStatus
                        // receives the set's key and the new flag.
                        basicInfoReachableGalreNexProtocol.value = value as Boolean
                        ProtocolUtility.reportChildMatterReachableStatus(
                            this.key, basicInfoReachableGalreNexProtocol.value
                        )
                    }
                }
            }

            // translateToSwitchesProtocol receives the set's uiId and every switch entry of the
            // set, not just the one that changed, so all switches of the set are reported together
            // in one map.
            if (switchChanged) {
                // 因为一个 Matter 设备可能对应多个开关 反馈到网络侧就变成了多开Switches 此处就是处理这个的
                Logger.d("MatterStatusHandler", "updateCKProtocolByEndpointInfo(): 开始批量更新Switches协议")
                updateMatterDeviceStatus(
                    this.key,
                    ProtocolUtility.translateToSwitchesProtocol(this.uiId, switchProtocolList)
                )
            }
        }
    }

    /**
     * Resolves the device id for a protocol key, then writes the map to the LAN status pool and
     * reports it to the server. With no paramsKeyCheck both writes always happen; with a key, each
     * write is skipped when that pool already stores the same value under the key. A null device
     * id, or a null or empty map, ends the call with only a log line.
     */
    private fun updateMatterDeviceStatus(
        ckProtocolKey: String,
        map: Map<String, Any>?,
        paramsKeyCheck: String? = null
    ) {
        val deviceId = MatterMappingEntityManager.getDeviceIdByKey(ckProtocolKey)
        Logger.d("MATTER_HUB", "$TAG updateMatterDeviceStatus(): deviceId is $deviceId, map is $map")

        if (deviceId == null || map == null || map.isEmpty()) {
            Logger.d("MATTER_HUB", "$TAG updateMatterDeviceStatus(): 找不到要更新的deviceId:${deviceId}的值, ckProtocolKey is $ckProtocolKey}")
            return
        }

        val deviceStatus = DeviceStatusManager.getDeviceStatus(deviceId)

        // When paramsKeyCheck is null, the fallback result marks both pools as different, which
        // forces both writes.
        val checkProtocolValueResult = paramsKeyCheck?.let {
            checkSameParamsValueByKey(it, deviceStatus, map)
        } ?: ProtocolValueCheckResult(wsResult = false, lanResult = false)

        // ws 和 lan 都存在相同值 不进行重复更新
        if (checkProtocolValueResult.wsResult && checkProtocolValueResult.lanResult) {
            Log.i("MATTER_HUB", "$TAG 两个状态池都存在相同的value 不重复上报")
            return
        }

        if (!checkProtocolValueResult.lanResult) {
            // 只更新 matter lan 状态池
            Log.i("MATTER_HUB", "$TAG lan 状态池不存在相同的value 更新lan状态池")
            // reportMatterEntity passes the reachable value in this same Boolean position, whereas
            // here it is always true.
            DeviceStatusManager.updateLanDeviceStatus(deviceId, true, map)
        }

        if (!checkProtocolValueResult.wsResult) {
            Log.i("MATTER_HUB", "$TAG ws 状态池不存在相同的value 上报长链接服务器")
            MatterHubManager.reportToServer(deviceId, map)
        }
    }

    /**
     * Compares the value under one key of the new map with the value stored under that key in the
     * device's two status maps. wsResult is computed against deviceStatus.status and lanResult
     * against deviceStatus.lanStatus. A key missing from the new map, or a device with neither
     * status map, gives false for both, which callers treat as changed.
     */
    private fun checkSameParamsValueByKey(
        checkParamsKey: String,
        deviceStatus: DeviceStatusManager.DeviceStatus?,
        currentSwitchParams: Map<String, Any?>
    ): ProtocolValueCheckResult {
        val currentMapValue = currentSwitchParams[checkParamsKey]
        Log.i("MATTER_HUB", "$TAG checkSameParamsValueByKey(): currentMapValue: $currentMapValue")
        val wsStatusValue = deviceStatus?.lanStatus
        val lanStatusValue = deviceStatus?.status

        if (currentMapValue == null) {
            return ProtocolValueCheckResult(wsResult = false, lanResult = false)
        }

        if (wsStatusValue == null && lanStatusValue == null) {
            return ProtocolValueCheckResult(wsResult = false, lanResult = false)
        }

        // wsValue is read from status and lanValue from lanStatus, matching the comparisons below.
        val wsValue = lanStatusValue?.get(checkParamsKey)
        val lanValue = wsStatusValue?.get(checkParamsKey)

        // Keys starting with position_ hold event maps and go through compareWirelessEventMaps.
        // Other values compare as Int when both are numbers, so 25L and 25 count as equal even
        // though a Long and an Int are never equal under ==; 25.7 and 25 also match after
        // truncation. Everything else falls back to ==.
        val wsCompareResult = if (checkParamsKey.startsWith("position_")) {
            NormalUtility.compareWirelessEventMaps(
                currentMapValue as Map<*, *>,
                lanStatusValue?.get(checkParamsKey) as Map<*, *>?
            )
        } else if (currentMapValue is Number && wsValue is Number) {
            currentMapValue.toInt() == wsValue.toInt()
        } else {
            currentMapValue == lanStatusValue?.get(checkParamsKey)
        }

        Log.i("MATTER_HUB", "$TAG checkSameParamsValueByKey(): wsCompareResult: $wsCompareResult")

        // The same three-way comparison, this time against lanStatus.
        val lanCompareResult = if (checkParamsKey.startsWith("position_")) {
            NormalUtility.compareWirelessEventMaps(
                currentMapValue as Map<*, *>,
                wsStatusValue?.get(checkParamsKey) as Map<*, *>?
            )
        } else if (currentMapValue is Number && lanValue is Number) {
            currentMapValue.toInt() == lanValue.toInt()
        } else {
            currentMapValue == wsStatusValue?.get(checkParamsKey)
        }

        Log.i("MATTER_HUB", "$TAG checkSameParamsValueByKey(): lanCompareResult: $lanCompareResult")

        Log.i("MATTER_HUB", "$TAG checkSameParamsValueByKey(): wsStatusValue: ${lanStatusValue?.get(checkParamsKey)}, lanStatusValue: ${wsStatusValue?.get(checkParamsKey)}")

        // The Int and == branches always yield a non-null Boolean, so these assertions depend only
        // on what compareWirelessEventMaps returns for position_ keys.
        val result = ProtocolValueCheckResult(wsResult = wsCompareResult!!, lanResult = lanCompareResult!!)

        Logger.i("MATTER_HUB", "$TAG checkSameParamsValueByKey(): 检查params中某个key [$checkParamsKey] 对应的value是否与传入的内容保持一致 result: $result")

        return result
    }

    /**
     * One answer per pool: true means the pool already holds the same value for the checked key,
     * and the matching write is skipped.
     */
    data class ProtocolValueCheckResult(
        val wsResult: Boolean,
        val lanResult: Boolean
    )

    /**
     * Builds the full parameter map for one protocol key from the stored entries, and an unknown
     * key yields an empty map. With reportReachable set, translation also reports the reachable
     * status of any BASIC_INFORMATION entry as a side effect.
     */
    fun getCkProtocolParams(
        ckProtocolKey: String,
        reportReachable: Boolean = false

    ): Map<String, Any> {
        val ckDeviceProtocolData =
            MatterMappingEntityManager.getCKProtocolInfo(ckProtocolKey)
        if (ckDeviceProtocolData != null) {
            Logger.d("MATTER_HUB", "$TAG getCkProtocolParams(): ckDeviceProtocolData 不为空，获取酷宅协议的设备初始化参数")
            return translateCkProtocolToDeviceEntity(ckDeviceProtocolData, reportReachable)
        }
        return mutableMapOf()
    }

    /**
     * Pushes a full snapshot of every protocol set of the node: one server report and one LAN pool
     * write per set that has a known device id and a non-empty map. Unlike getCkProtocolParams,
     * reportReachable defaults to true here, so translation also emits child reachable status.
     */
    fun reportMatterEntity(nodeId: Long, reportReachable: Boolean = true) {
        MatterMappingEntityManager.getCKProtocolInfoList(nodeId.toString()).forEach {
            val ckProtocolKey = it.key
            val deviceId = MatterMappingEntityManager.getDeviceIdByKey(ckProtocolKey)

            Logger.d("MATTER_HUB", "$TAG reportMatterEntity(): currentCKProtocolKey: $ckProtocolKey, 是否为子设备？${ckProtocolKey.contains("_")}， currentDeviceId: $deviceId")

            if (deviceId != null) {
                val currentFinalMap: Map<String, Any> = translateCkProtocolToDeviceEntity(it, reportReachable)

                if (currentFinalMap.isNotEmpty()) {
                    MatterHubManager.reportToServer(deviceId, currentFinalMap)
                    // The LAN pool's Boolean comes from the stored reachable entry when the set
                    // has one, otherwise from reportReachable; find[0] takes the first entry if
                    // there are several.
                    val find = it.ckProtocolList.filterIsInstance<GalreNexProtocolData.BasicInfoReachableGalreNexProtocol>()
                    if (find.isNotEmpty()) {
                        val basicInfoReachableGalreNexProtocol = find[0]
                        DeviceStatusManager.updateLanDeviceStatus(deviceId, basicInfoReachableGalreNexProtocol.value, currentFinalMap)
                    } else {
                        DeviceStatusManager.updateLanDeviceStatus(deviceId, reportReachable, currentFinalMap)
                    }
                } else {
                    Logger.d("MATTER_HUB", "$TAG reportMatterEntity(): 设备 $deviceId 当前上报状态为空，不需要上报: $currentFinalMap")
                }
            }
        }
    }

    /**
     * Merges the translated maps of all stored entries into one map, and because putAll replaces
     * existing keys, later entries in ckProtocolList win on shared keys. On/off entries are
     * skipped in the loop and added afterwards as one switches batch. Switch, descriptor and
     * reachable entries add nothing to the map.
     */
    private fun translateCkProtocolToDeviceEntity(
        ckDeviceProtocolData: MatterMappingEntityManager.CKDeviceProtocolData,
        reportReachable: Boolean = false
    ): Map<String, Any> {
        val map = mutableMapOf<String, Any>()
        val ckProtocolList = ckDeviceProtocolData.ckProtocolList
        val deviceId = ckDeviceProtocolData.uiId
        val switchProtocolList =
            ckProtocolList.filterIsInstance<GalreNexProtocolData.SwitchGalreNexProtocol>()
        ckProtocolList.forEach {
            when (it.clusterId) {
                ClusterType.LEVEL.value -> {
                    map.putAll(
                        ProtocolUtility.translateToLevelProtocol(
                            it as GalreNexProtocolData.LevelGalreNexProtocol
                        )
                    )
                }
                ClusterType.COLOR_CONTROL.value -> {
                    map.putAll(
                        ProtocolUtility.translateToColorControlProtocol(
                            it as GalreNexProtocolData.ColorControlGalreNexProtocol
                        )
                    )
                }
                ClusterType.BOOLEAN_STATE.value -> {
                    map.putAll(
                        ProtocolUtility.translateToStateValueProtocol(
                            it as GalreNexProtocolData.BooleanStateGalreNexProtocol
                        )
                    )
                }
                ClusterType.OCCUPANCY_SENSING.value -> {
                    map.putAll(
                        ProtocolUtility.translateToOccupancyProtocol(
                            it as GalreNexProtocolData.OccupancySensingGalreNexProtocol
                        )
                    )
                }
                ClusterType.ILLUMINANCE_MEASUREMENT.value -> {
                    map.putAll(
                        ProtocolUtility.translateToIllProtocol(
                            it as GalreNexProtocolData.IlluminanceMeasurementOccupancySensingGalreNexProtocol
                        )
                    )
                }
                ClusterType.TEMPERATURE_MEASUREMENT.value -> {
                    map.putAll(
                        ProtocolUtility.translateToTemperatureProtocol(
                            it as GalreNexProtocolData.TemperatureMeasurementGalreNexProtocol
                        )
                    )
                }
                ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value -> {
                    map.putAll(
                        ProtocolUtility.translateToHumidityProtocol(
                            it as GalreNexProtocolData.RelativeHumidityMeasurementGalreNexProtocol
                        )
                    )
                }
                ClusterType.BASIC_INFORMATION.value -> {
                    val currentReachable =
                        (it as GalreNexProtocolData.BasicInfoReachableGalreNexProtocol).value
                    Log.i("MATTER_HUB", "$TAG translateCkProtocolToDeviceEntity(): 当前子设备在线状态为：$currentReachable 是否需要上报：$reportReachable")
                    // Reachable status is sent straight through ProtocolUtility and is not added
                    // to the returned map.
                    if (reportReachable)
                        ProtocolUtility.reportChildMatterReachableStatus(
                            ckDeviceProtocolData.key, currentReachable
                        )
                }
            }
        }

        // The switches batch is put last, so its keys override any same-named keys produced by the
        // other clusters.
        if (switchProtocolList.isNotEmpty()) {
            map.putAll(
                ProtocolUtility.translateToSwitchesProtocol(
                    deviceId,
                    switchProtocolList
                )
            )
        }

        Logger.d("MATTER_HUB", "$TAG translateCkProtocolToDeviceEntity(): final device map is: $map")

        return map
    }

    /**
     * Looks up the connected device pointer for the node and reads the node label of the given
     * endpoint. Any Exception from either step is logged and becomes a null result.
     */
    suspend fun readBridgedDeviceBasicInfoNodeLabel(nodeId: Long, endpointValue: Int): String? {
        try {
            val devicePointer = MatterClientManager.getConnectedDevicePointer(nodeId)
            return ClustersHelper.readBridgedDeviceBasicInfoNodeLabel(devicePointer, endpointValue)
        } catch (e: Exception) {
            Logger.e("MATTER_HUB", "$TAG readBridgedDeviceBasicInfoNodeLabel(): catch error: ${e.message}")
            return null
        }
    }
}
