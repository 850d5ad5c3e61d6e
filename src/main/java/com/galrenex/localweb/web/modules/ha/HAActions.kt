/*
 * Holds the action name strings for the HA module as compile-time constants. Every value starts
 * with "HA.", the same name HAModule passes to BaseWsModule. The list covers requests, a scan
 * response and several notify actions.
 */
package com.galrenex.localweb.web.modules.ha

object HAActions {
    const val AUTH: String = "HA.auth"
    const val SYNC_DEVICES_TO_HA: String = "HA.syncDevicesToHA"
    const val DEL_AUTH: String = "HA.delAuth"
    const val SET_MQTT_BROKER_CONFIG: String = "HA.setMQTTBrokerConfig"
    const val DEL_MQTT_BROKER_CONFIG: String = "HA.delMQTTBrokerConfig"
    const val SYNC_DEVICES_TO_MATTER: String = "HA.syncDevicesToMatter"
    const val SCAN_LAN_FOR_HA: String = "HA.scanLANForHA"
    const val SCAN_LAN_FOR_HA_RSP: String = "HA.scanLANForHARsp"
    const val LAN_SCAN_NOTIFY: String = "HA.lanScanNotify"
    const val AUTH_STATUS_NOTIFY: String = "HA.authStatusNotify"
    const val AUTH_DEVICES_NOTIFY: String = "HA.authDevicesNotify"
    const val MQTT_DEVICES_NOTIFY: String = "HA.MQTTDevicesNotify"
}
