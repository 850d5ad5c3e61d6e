package com.galrenex.matterhub.utils

import android.util.Log
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.data.ClusterDetailInfo
import com.galrenex.matterhub.chip.data.EndpointInfo
import com.galrenex.matterhub.chip.data.GalreNexProtocolData
import com.galrenex.matterhub.config.ClusterType
import com.galrenex.matterhub.config.DeviceType
import com.galrenex.matterhub.config.MatterUiIdType

/**
 * Matter 端点、设备类型与 CK 协议之间的转换工具
 */
object ChipUtility {
    private const val TAG = "MATTER_HUB ChipUtility"

    // ColorControl FeatureMap: bit0 色相饱和度, bit3 XY, bit4 色温
    private const val COLOR_FEATURE_HS = 0x01L
    private const val COLOR_FEATURE_XY = 0x08L
    private const val COLOR_FEATURE_CT = 0x10L

    // 只用于组织结构、不代表具体设备的设备类型
    private val structureDeviceTypes = listOf(DeviceType.AGGREGATOR.value, DeviceType.BRIDGE_NODE.value)

    fun isAggregatorUiId(uiId: Int): Boolean {
        return uiId == MatterUiIdType.MATTER_AGGREGATOR_UI_ID.value
    }

    fun isAggregatorEndpointInfo(deviceTypeList: List<Long>): Boolean {
        return deviceTypeList.contains(DeviceType.AGGREGATOR.value)
    }

    /**
     * True if any endpoint is an aggregator, not only the first one.
     */
    fun isAggregatorMatter(endpointInfoList: List<EndpointInfo>): Boolean {
        return endpointInfoList.any { isAggregatorEndpointInfo(it.deviceTypeList) }
    }

    // 聚合器与桥接节点的 PartsList 列出其下的端点
    fun needReadPartsList(deviceTypeList: List<Long>): Boolean {
        return deviceTypeList.any { it in structureDeviceTypes }
    }

    /**
     * 端点的设备类型列表；withBridgeNode 为 false 时不含桥接主端点（bridgeNodeEndpointValue 不为空）的设备类型
     */
    fun getMatterDeviceTypeList(endpointInfoList: List<EndpointInfo>, withBridgeNode: Boolean = false): List<Long> {
        // The filter relies on bridgeNodeEndpointValue, which perfectEndpointInfo sets for bridge
        // nodes. For example, a bridge endpoint [A] and endpoints [B, C] and [C] give [B, C] by
        // default and [A, B, C] with withBridgeNode.
        return endpointInfoList
            .filter { withBridgeNode || it.bridgeNodeEndpointValue == null }
            .flatMap { it.deviceTypeList }
            .distinct()
    }

    // 去掉组织结构类型后的第一个设备类型，没有时为 -1
    fun getReallyDeviceType(deviceTypeList: List<Long>): Long {
        // For example, [AGGREGATOR, X, Y] gives X; an empty list, or one holding only structure
        // types, gives -1.
        return deviceTypeList.firstOrNull { it !in structureDeviceTypes } ?: -1L
    }

    fun isSupportedDeviceType(deviceType: Long): Boolean {
        // Types are matched by decimal string, so the supported list must hold them in that form.
        return ProtocolUtility.SupportMatterDeviceType.contains(deviceType.toString())
    }

    /**
     * 补全端点信息：桥接节点记下自己的端点号，并读取各 server cluster 的属性
     */
    suspend fun perfectEndpointInfo(connectedDevicePtr: Long, endpointInfo: EndpointInfo) {
        val endpoint = endpointInfo.endpointValue
        // getMatterDeviceTypeList uses this value to leave bridge node types out.
        if (endpointInfo.deviceTypeList.contains(DeviceType.BRIDGE_NODE.value)) {
            endpointInfo.bridgeNodeEndpointValue = endpoint
        }
        // Details are appended, so each call adds another set; clusters that have no reader below
        // are skipped.
        endpointInfo.serverClusters.forEach { clusterId ->
            val detail = readClusterDetailInfo(connectedDevicePtr, endpoint, clusterId) ?: return@forEach
            endpointInfo.serverClusterListDetail.add(detail)
        }
        Log.d(TAG, "perfectEndpointInfo(): endpoint [$endpoint] ${endpointInfo.serverClusterListDetail}")
    }

    /**
     * Returns null for cluster ids that this when does not cover.
     */
    private suspend fun readClusterDetailInfo(ptr: Long, endpoint: Int, clusterId: Long): ClusterDetailInfo? {
        return when (clusterId) {
            ClusterType.ON_OFF.value -> ClusterDetailInfo.OnOffClusterDetailInfo(
                status = ClustersHelper.readOnOffClusterStatus(ptr, endpoint)
            )
            ClusterType.LEVEL.value -> ClusterDetailInfo.LevelClusterDetailInfo(
                feature = ClustersHelper.readLevelClusterFeatureAttribute(ptr, endpoint),
                level = ClustersHelper.readLevelClusterCurrentLevelAttribute(ptr, endpoint).toLong(),
                min = ClustersHelper.readLevelClusterMinLevelAttribute(ptr, endpoint).toLong(),
                max = ClustersHelper.readLevelClusterMaxLevelAttribute(ptr, endpoint).toLong(),
            )
            ClusterType.COLOR_CONTROL.value -> {
                val feature = ClustersHelper.readColorControlClusterFeatureAttribute(ptr, endpoint)
                // Infix and binds tighter than !=, so this tests (feature and bit) != 0. For
                // example, 0x19 sets all three flags, while 0x10 alone reads only color
                // temperature.
                val hs = feature and COLOR_FEATURE_HS != 0L
                val xy = feature and COLOR_FEATURE_XY != 0L
                val ct = feature and COLOR_FEATURE_CT != 0L
                // Attributes of features the device lacks are not read and stay 0; the color mode
                // is always read.
                ClusterDetailInfo.ColorControlClusterDetailInfo(
                    feature = feature,
                    min = if (ct) ClustersHelper.readColorControlClusterTempPhysicalMinMiredsAttribute(ptr, endpoint).toLong() else 0,
                    max = if (ct) ClustersHelper.readColorControlClusterTempPhysicalMaxMiredsAttribute(ptr, endpoint).toLong() else 0,
                    value = if (ct) ClustersHelper.readColorControlClusterTempCurrentMiredsAttribute(ptr, endpoint).toLong() else 0,
                    mode = ClustersHelper.readColorControlClusterColorModeAttribute(ptr, endpoint).toLong(),
                    currentX = if (xy) ClustersHelper.readColorControlClusterCurrentXAttribute(ptr, endpoint).toLong() else 0,
                    currentY = if (xy) ClustersHelper.readColorControlClusterCurrentYAttribute(ptr, endpoint).toLong() else 0,
                    currentHue = if (hs) ClustersHelper.readColorControlClusterCurrentHueAttribute(ptr, endpoint).toLong() else 0,
                    currentSaturation = if (hs) ClustersHelper.readColorControlClusterCurrentSaturationAttribute(ptr, endpoint).toLong() else 0,
                )
            }
            ClusterType.TEMPERATURE_MEASUREMENT.value -> ClusterDetailInfo.TemperatureMeasurementClusterDetailInfo(
                min = ClustersHelper.readTemperatureMeasurementClusterMinMeasuredValueAttribute(ptr, endpoint).toLong(),
                max = ClustersHelper.readTemperatureMeasurementClusterMaxMeasuredValueAttribute(ptr, endpoint).toLong(),
                value = ClustersHelper.readTemperatureMeasurementClusterCurrentMeasuredValueAttribute(ptr, endpoint).toLong(),
            )
            ClusterType.RELATIVE_HUMIDITY_MEASUREMENT.value -> ClusterDetailInfo.RelativeHumidityMeasurementClusterDetailInfo(
                min = ClustersHelper.readRelativeHumidityMeasurementClusterMinMeasuredValueAttribute(ptr, endpoint).toLong(),
                max = ClustersHelper.readRelativeHumidityMeasurementClusterMaxMeasuredValueAttribute(ptr, endpoint).toLong(),
                value = ClustersHelper.readRelativeHumidityMeasurementClusterCurrentMeasuredValueAttribute(ptr, endpoint).toLong(),
            )
            ClusterType.ILLUMINANCE_MEASUREMENT.value -> ClusterDetailInfo.IlluminanceMeasurementClusterDetailInfo(
                lightSensorType = ClustersHelper.readIlluminanceMeasurementClusterLightSensorTypeAttribute(ptr, endpoint).toLong(),
                value = ClustersHelper.readIlluminanceMeasurementClusterMeasuredValueAttribute(ptr, endpoint).toLong(),
                min = ClustersHelper.readIlluminanceMeasurementClusterMinMeasuredValueAttribute(ptr, endpoint).toLong(),
                max = ClustersHelper.readIlluminanceMeasurementClusterMaxMeasuredValueAttribute(ptr, endpoint).toLong(),
            )
            ClusterType.OCCUPANCY_SENSING.value -> ClusterDetailInfo.OccupancySensingClusterDetailInfo(
                occupancyValue = ClustersHelper.readOccupancySensingClusterOccupancyAttribute(ptr, endpoint).toLong(),
                occupancySensorType = ClustersHelper.readOccupancySensingClusterSensorTypeAttribute(ptr, endpoint).toLong(),
                occupancySensorTypeBitmap = ClustersHelper.readOccupancySensingClusterSensorTypeBitmapAttribute(ptr, endpoint).toLong(),
            )
            ClusterType.BOOLEAN_STATE.value -> ClusterDetailInfo.BooleanStateClusterDetailInfo(
                status = ClustersHelper.readBooleanStateClusterStatus(ptr, endpoint)
            )
            ClusterType.SWITCH.value -> ClusterDetailInfo.SwitchClusterDetailInfo(
                feature = ClustersHelper.readSwitchClusterFeatureAttribute(ptr, endpoint),
                numberOfPositions = ClustersHelper.readSwitchClusterNumberOfPositionsAttribute(ptr, endpoint).toLong(),
                multiPressMax = ClustersHelper.readSwitchClusterMultiPressMaxAttribute(ptr, endpoint).toLong(),
            )
            ClusterType.BASIC_INFORMATION.value -> ClusterDetailInfo.BridgedDeviceBasicInfoClusterDetailInfo(
                reachable = ClustersHelper.readBridgedDeviceBasicInfoReachable(ptr, endpoint)
            )
            else -> null
        }
    }

    /**
     * 由端点信息生成 CK 协议数据；开关按端点顺序编号（outlet 0, 1, ...）
     */
    fun fillCKProtocolFromEndpointInfoList(
        ckProtocolList: MutableList<GalreNexProtocolData>,
        endpointInfoList: List<EndpointInfo>
    ) {
        // Only endpoints with an OnOff detail count as outlets, and they are numbered by list
        // position, not by endpoint number. OnOff on endpoints 1, 2 and 4 gives indexes 0, 1 and 2
        // with length 3.
        val onOffEndpoints = endpointInfoList.filter { info ->
            info.serverClusterListDetail.any { it is ClusterDetailInfo.OnOffClusterDetailInfo }
        }
        endpointInfoList.forEach { info ->
            val endpoint = info.endpointValue
            // Aggregator and bridge endpoints add their PartsList ahead of their cluster entries.
            if (needReadPartsList(info.deviceTypeList)) {
                ckProtocolList.add(
                    GalreNexProtocolData.DescriptorPartsListGalreNexProtocol(endpointValue = endpoint, value = info.partsList)
                )
            }
            // Missing readings become 0 or false, except the illuminance value, which stays null.
            // A 0 may therefore mean the value was not read.
            info.serverClusterListDetail.forEach { detail ->
                val protocol = when (detail) {
                    is ClusterDetailInfo.OnOffClusterDetailInfo -> GalreNexProtocolData.SwitchGalreNexProtocol(
                        endpointValue = endpoint,
                        index = onOffEndpoints.indexOf(info),
                        length = onOffEndpoints.size,
                        value = detail.status ?: false
                    )
                    is ClusterDetailInfo.LevelClusterDetailInfo -> GalreNexProtocolData.LevelGalreNexProtocol(
                        endpointValue = endpoint,
                        feature = detail.feature ?: 0,
                        value = detail.level ?: 0,
                        min = detail.min ?: 0,
                        max = detail.max ?: 0
                    )
                    is ClusterDetailInfo.ColorControlClusterDetailInfo -> GalreNexProtocolData.ColorControlGalreNexProtocol(
                        endpointValue = endpoint,
                        colorMode = detail.mode ?: 0,
                        colorControlClusterFeatures = detail.feature ?: 0,
                        colorTempPhysicalMinMireds = detail.min ?: 0,
                        colorTempPhysicalMaxMireds = detail.max ?: 0,
                        colorTemperatureMireds = detail.value ?: 0,
                        currentX = detail.currentX ?: 0,
                        currentY = detail.currentY ?: 0,
                        currentHue = detail.currentHue ?: 0,
                        currentSaturation = detail.currentSaturation ?: 0
                    )
                    is ClusterDetailInfo.TemperatureMeasurementClusterDetailInfo -> GalreNexProtocolData.TemperatureMeasurementGalreNexProtocol(
                        endpointValue = endpoint,
                        value = detail.value ?: 0,
                        min = detail.min ?: 0,
                        max = detail.max ?: 0
                    )
                    is ClusterDetailInfo.RelativeHumidityMeasurementClusterDetailInfo -> GalreNexProtocolData.RelativeHumidityMeasurementGalreNexProtocol(
                        endpointValue = endpoint,
                        value = detail.value ?: 0,
                        min = detail.min ?: 0,
                        max = detail.max ?: 0
                    )
                    is ClusterDetailInfo.IlluminanceMeasurementClusterDetailInfo -> GalreNexProtocolData.IlluminanceMeasurementOccupancySensingGalreNexProtocol(
                        endpointValue = endpoint,
                        lightSensorType = detail.lightSensorType ?: 0,
                        lightSensorMinMeasuredValue = detail.min ?: 0,
                        lightSensorMaxMeasuredValue = detail.max ?: 0,
                        value = detail.value
                    )
                    is ClusterDetailInfo.OccupancySensingClusterDetailInfo -> GalreNexProtocolData.OccupancySensingGalreNexProtocol(
                        endpointValue = endpoint,
                        occupancySensorType = detail.occupancySensorType ?: 0,
                        occupancySensorTypeBitmap = detail.occupancySensorTypeBitmap ?: 0,
                        value = detail.occupancyValue ?: 0
                    )
                    is ClusterDetailInfo.BooleanStateClusterDetailInfo -> GalreNexProtocolData.BooleanStateGalreNexProtocol(
                        endpointValue = endpoint,
                        value = detail.status ?: false
                    )
                    is ClusterDetailInfo.SwitchClusterDetailInfo -> GalreNexProtocolData.WirelessSwitchGalreNexProtocol(
                        endpointValue = endpoint,
                        feature = detail.feature ?: 0,
                        numberOfPositions = detail.numberOfPositions ?: 0,
                        multiPressMax = detail.multiPressMax ?: 0
                    )
                    is ClusterDetailInfo.BridgedDeviceBasicInfoClusterDetailInfo -> GalreNexProtocolData.BasicInfoReachableGalreNexProtocol(
                        endpointValue = endpoint,
                        value = detail.reachable ?: false
                    )
                }
                // One entry is added per detail, in endpoint order and then in cluster order
                // within each endpoint.
                ckProtocolList.add(protocol)
            }
        }
    }
}
