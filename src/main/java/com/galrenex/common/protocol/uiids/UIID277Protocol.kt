/*
 * Describes a device with one switch and a brightness level. Switch reads and toggles are
 * forwarded to a SwitchDelegate, while brightness is read through the base class property flow and
 * written back as a one-key params map.
 */
package com.galrenex.common.protocol.uiids

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.delegate.SwitchDelegate
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UIID 277 协议设备管理器
 *
 * 处理简单单开 + 亮度设备类型的控制和状态获取
 */
class UIID277Protocol : BaseProtocol(), SwitchFunction, BrightFunction {
    companion object {
        private const val TAG = "UIID277Protocol"

        /**
         * The same key is used to observe brightness and to build the change command, so reads and
         * writes refer to one property.
         */
        private const val BRIGHT_KEY = "brightness"
    }

    /**
     * Public and stateless from this class's view; every switch call of this protocol goes through
     * it.
     */
    val switchDelegate = SwitchDelegate()

    override fun getSwitchFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<String>? =
        switchDelegate.getSwitchFlow(onlineStatus, thingID)

    override fun getToggleParams(thingID: String): Params = switchDelegate.getToggleParams(thingID)

    // 未上报亮度时默认 100
    override fun getBrightFlow(onlineStatus: DeviceStatusManager.OnlineStatus, thingID: String): Flow<Any?>? =
        getPropertyFlow(onlineStatus, thingID, BRIGHT_KEY)?.map { it ?: 100 }

    /**
     * The bright value is sent as given and extra is ignored, so a bright of 50 gives the map
     * {brightness=50}.
     */
    override fun getChangeBrightParams(thingID: String, bright: Any, extra: Map<*, *>?): Params =
        mapOf(BRIGHT_KEY to bright)
}
