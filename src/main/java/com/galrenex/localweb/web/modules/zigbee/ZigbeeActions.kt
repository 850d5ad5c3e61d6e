/*
 * Defines the action-name strings used by the zigbee web module, each prefixed with "zigbee.".
 * Every member is a const val, so each reference is inlined as a literal where it is used.
 */
package com.galrenex.localweb.web.modules.zigbee

object ZigbeeActions {
    /**
     * The first group names operations: pairing, channel scan and switch, commissioning, firmware,
     * device edits and Matter sync.
     */
    const val UNPAIR_REPEATER_GATEWAY = "zigbee.unpairRepeaterGateway"
    const val SET_REPEATER_PAIR_STATE = "zigbee.setRepeaterPairState"
    const val CHANNEL_SCAN = "zigbee.channelScan"
    const val SET_COMMISSION_STATE = "zigbee.setCommissionState"
    const val CHANNEL_SWITCH = "zigbee.channelSwitch"
    const val CHECK_FIRMWARE = "zigbee.checkFirmware"
    const val UPGRADE_FIRMWARE = "zigbee.upgradeFirmware"
    const val SET_DEVICE_INFO = "zigbee.setDeviceInfo"
    const val DEL_DEVICES = "zigbee.delDevices"
    const val SYNC_DEVICES_TO_MATTER = "zigbee.syncDevicesToMatter"

    /**
     * The second group is the Notify and Rsp names. UPGRADE_NOTIFY's string is
     * "upgradeStatusNotify", not "upgradeNotify", so match wire traffic by the value.
     */
    const val DEVICES_NOTIFY = "zigbee.devicesNotify"
    const val DEVICE_STATUS_NOTIFY = "zigbee.deviceStatusNotify"
    const val REPEATER_GATEWAY_NOTIFY = "zigbee.repeaterGatewayNotify"
    const val REPEATER_PAIR_NOTIFY = "zigbee.repeaterPairNotify"
    const val CHANNEL_SCAN_NOTIFY = "zigbee.channelScanNotify"
    const val COMMISSION_NOTIFY = "zigbee.commissionNotify"
    const val FIRMWARE_VERSION_STATE_NOTIFY = "zigbee.firmwareVersionStateNotify"
    const val SYNC_DEVICES_TO_MATTER_RSP = "zigbee.syncDevicesToMatterRsp"
    const val UPGRADE_NOTIFY = "zigbee.upgradeStatusNotify"
}
