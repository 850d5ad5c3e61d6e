/*
 * Launches an IO coroutine that, on devices with relays, merges four streams (switch status, relay
 * separation config, relay info messages from the UIID278 protocol and channel names) and passes
 * each distinct combined snapshot to relayInfoNotify. Nothing is sent until every stream has
 * emitted at least once, because combine waits for all sources.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.hardware.relay.RelayManager
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.sys.notifier.relayInfoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 采集设备继电器信息
 * 采集以下继电器信息
 * IM_SwitchStatus       按键/开关状态（从 DeviceStatus 计算）
 * RSP_GetRelayInfo      查询继电器信息响应
 */
fun CoroutineScope.startRelayInfoCollection() = launch(Dispatchers.IO) {
    // Returning here ends the coroutine at once, so no flows are subscribed on relay-less devices.
    if (!RelayManager.isSupportRelay()) {
        Logger.d("SysModule", "设备不支持继电器，跳过 relayInfo 采集")
        return@launch
    }
    // The same device ID keys the status, protocol and channel-name streams, so the inputs
    // describe one device.
    val deviceID = StaticDataManager.getDeviceID()
    val hardwareProtocol = UIID278Protocol()
    // A change in any one source re-emits with the latest values of the other three, and
    // distinctUntilChanged then drops a snapshot equal to the one before it.
    combine(
        //IM_SwitchStatus
        DeviceStatusManager.observeStatusProperty(deviceID, "switches"),
        RelayManager.configFlow.map { it.relaySeparations},

        //RSP_GetRelayInfo
        hardwareProtocol.getLocalMessageFlow(deviceID),
        // 添加通道名字
        ChannelNameRepository.getInstance(LocalWebModule.requireContext()).getChannelNameMapFlow(deviceID)
    ) { switchStatus, relaySeparations, relayInfo, names ->
        Quad(switchStatus, relaySeparations, relayInfo, names)
    }.distinctUntilChanged()
        .collect { (switchStatus, relaySeparations, relayInfo, names) ->
            Log.d("SysModule", "startRelayInfoCollection > names=$names")
            relayInfoNotify(
                switchStatus,
                relaySeparations,
                relayInfo,
                names
            )
        }
}
