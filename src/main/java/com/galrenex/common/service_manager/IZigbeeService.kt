/*
 * Declares the Zigbee service: network setup, device lookup by MAC or device id, repeater pairing,
 * discovery, deletion, OTA state and linkage of capabilities and thermostat setpoints. Most
 * network commands suspend and return a nullable MqttResponse. Lookups and state queries are plain
 * calls that return nullable values or maps. Discovery results come from getSearchingCache as a
 * StateFlow, and clearSearchIngCache resets that cache.
 */
package com.galrenex.common.service_manager

import com.galrenex.common.model.ControlSource
import kotlinx.coroutines.flow.StateFlow
import org.json.JSONObject

interface IZigbeeService {
        suspend fun scanZigbeeChannelRssi(): MqttResponse?
        suspend fun sendTransmitPower(turboMode: Boolean): MqttResponse?
        suspend fun clearZigbeeNetWork(): MqttResponse?
        suspend fun getZigbeeNetworkParams(): MqttResponse?
        suspend fun updateZigbeeChannel(channel: Int): MqttResponse?
        suspend fun syncCloudZigbeeNetworkRole(role: String?)
        /**
         * Returns a Boolean, while syncCloudZigbeeNetworkRole returns nothing. Both take a
         * nullable role.
         */
        suspend fun handleSwitchZigbeeNetworkRole(role: String?): Boolean
        /**
         * The bind status is a raw Int, and target may be null.
         */
        suspend fun setBindStatus(bindStatus: Int, target: String?): MqttResponse?
        fun getCommissioningState(): Map<String, Any?>?
        fun sendRemoteCapabilityLinkage(
                bindingRelationJson: String?,
                bindState: Int? = null,
                sourceId: String? = null
        )
        /**
         * This is not a suspend call, unlike most commands that change network state.
         */
        fun clearRemoteCapabilityLinkageState(use: Int, target: String?)
        /**
         * Takes a Float temperature and a nullable target.
         */
        suspend fun syncSourceTemperature(temperature: Float, target: String?): MqttResponse?
        suspend fun updateThermostatTargetSetpointLinkage(
                sourceId: String?,
                targetId: String?,
                bindState: Int,
                targetSetpoint: Float?
        ): MqttResponse?
        fun getZigbeeDeviceMap(): Map<String, SubDevice>
        /**
         * The MAC and device id lookups accept null and may return null.
         */
        fun getZigbeeDeviceByDeviceMac(deviceMac: String?): SubDevice?
        fun getSubDeviceByDeviceid(deviceId: String?): SubDevice?
        fun getZigbeeDeviceDefaultZhName(uiid: Int): String?
        fun getZigbeeDeviceDefaultEnName(uiid: Int): String?
        suspend fun deviceLeft(mac: String?)
        /**
         * Returns a map or null, not an MqttResponse.
         */
        fun handleSubDeviceCheck(deviceid: String?): Map<String, Any?>?
        suspend fun requestDeviceStatusChange(
                deviceid: String?,
                websocketParams: Map<String, Any?>?,
                controlSource: ControlSource
        ): MqttResponse?
        fun getRepeaterPairingState(): Map<String, Any?>?
        fun getPairedGatewayData(): Map<String, Any?>?
        fun getHasPairedGateway(): Boolean
        /**
         * These pairing and discovery commands take no arguments.
         */
        suspend fun startRepeaterPair(): MqttResponse?
        suspend fun stopRepeaterPair(): MqttResponse?
        suspend fun unPairGateway(): MqttResponse?
        suspend fun startDiscover(): MqttResponse?
        fun handleSubDeviceUpgrade(deviceid: String, message: JSONObject?)
        /**
         * Both arguments are nullable, but the answer is always a plain Boolean.
         */
        fun subDeviceSupportsCapability(deviceId: String?, capability: String?): Boolean
        fun getActiveOtaState(deviceMac: String?): String?
        fun isCoordinator(): Boolean
        fun isRepeater(): Boolean
        fun getZigbeeDefaultName(subDevice: SubDevice): String
        /**
         * Suspends to obtain a StateFlow. Collectors then read the current list from it without
         * suspending.
         */
        suspend fun getSearchingCache(): StateFlow<List<SubDevice>>
        fun getOTAInfo(deviceMac: String?): OTAInfo?
        fun isSearchIng(): Boolean
        suspend fun stopDiscover(): MqttResponse?
        suspend fun deleteDeviceByMac(mac: String?): MqttResponse?
        suspend fun deleteDevice(deviceid: String?): MqttResponse?
        fun clearSearchIngCache()
        /**
         * Returns a raw map instead of an MqttResponse. The serverMessage defaults to null.
         */
        suspend fun sendZigbeeRequest(deviceid: String?, queryParams: Map<String, Any?>?, serverMessage: Map<String, Any>? = null): Map<String, Any?>?
}
