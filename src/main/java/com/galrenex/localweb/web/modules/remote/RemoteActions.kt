/*
 * Defines the action strings for remote WebSocket messages; every value starts with "remote.", the
 * name this module passes to BaseWsModule.
 */
package com.galrenex.localweb.web.modules.remote

/**
 * WebSocket Remote 模块动作常量定义。
 */
object RemoteActions {

    const val SET_DEVICE_INFO = "remote.setDeviceInfo"
    const val DEL_DEVICES = "remote.delDevices"
    const val SET_PAIRING_STATE = "remote.setPairingState"
    const val SYNC_DEVICES_TO_MATTER = "remote.syncDevicesToMatter"
    const val SYNC_DEVICES_TO_MATTER_RSP = "remote.syncDevicesToMatterRsp"

    /**
     * Notify actions, used for messages pushed out when device data changes.
     */
    const val DEVICES_NOTIFY = "remote.devicesNotify"
    const val DEVICE_STATUS_NOTIFY = "remote.deviceStatusNotify"
    const val PAIR_NOTIFY = "remote.pairNotify"
}
