/*
 * Answers a channel-scan request at once and does the scan later in a coroutine, sending the
 * results through channelScanNotify. The background job gets per-channel energy and the network
 * params from the Zigbee service. It turns each valid energy entry into a ChannelInfo and
 * recommends the lowest-energy channel. It then does the same for Wi-Fi channels. If a service
 * call fails or the current Zigbee channel is missing, the job logs the problem and stops, so the
 * client gets no notification.
 */
package com.galrenex.localweb.web.modules.zigbee.handler

import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.IZigbeeService
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.BaseWsMessageHandler
import com.galrenex.localweb.web.WsHandleResult
import com.galrenex.localweb.web.WsMessageContext
import com.galrenex.localweb.web.modules.zigbee.ZigbeeActions
import com.galrenex.localweb.web.modules.zigbee.notifier.channelScanNotify
import com.galrenex.localweb.web.modules.zigbee.protocol.ChannelInfo
import com.galrenex.localweb.web.modules.zigbee.protocol.zigbeeChannelFreq
import com.galrenex.localweb.web.modules.zigbee.wifi.currentWifiChannel
import com.galrenex.localweb.web.modules.zigbee.wifi.scanWifiChannels

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class ChannelScanHandler(
    private val zigbeeService: IZigbeeService,
    private val scope: CoroutineScope
) : BaseWsMessageHandler(ZigbeeActions.CHANNEL_SCAN) {

    override suspend fun doHandle(context: WsMessageContext): WsHandleResult {
        // Launching in the supplied scope lets the reply return without waiting for the scan;
        // exceptions thrown inside the coroutine never reach this handler's result.
        scope.launch {
            runScanAndNotify()
        }
        return ok()
    }

    private suspend fun runScanAndNotify() {
        val scanResult = zigbeeService.scanZigbeeChannelRssi()
        // A null result or any nonzero error code ends the job; the client already got ok and
        // hears nothing more.
        if (scanResult == null || scanResult.error != 0) {
            Logger.e("ZigbeeModule", "scanZigbeeChannelRssi failed error=${scanResult?.error}")
            return
        }

        val paramsResult = zigbeeService.getZigbeeNetworkParams()
        if (paramsResult == null || paramsResult.error != 0) {
            Logger.e("ZigbeeModule", "getZigbeeNetworkParams failed error=${paramsResult?.error}")
            return
        }

        // data 是以字符串（通道号）为 key 的能量值 Map
        val zigbeeChannelEnergies: Map<Int, Int> =
            (scanResult.data as? Map<*, *>)?.entries
                ?.mapNotNull { (k, v) ->
                    val ch = (k as? String)?.toIntOrNull() ?: return@mapNotNull null
                    // Entries with a non-numeric string key or a non-Number value are dropped, so
                    // "15" to -72 becomes 15 to -72 while "x" to 5 is skipped.
                    val energy = (v as? Number)?.toInt() ?: return@mapNotNull null
                    ch to energy
                }?.toMap()
                ?: emptyMap()

        // data 中包含 "channel" 字段（数字类型）
        val zigbeeCurrentChannel = ((paramsResult.data as? Map<*, *>)?.get("channel") as? Number)
            ?.toInt()
            ?: run {
                // The return inside run leaves runScanAndNotify, so no notification is sent when
                // the channel field is absent or not a number.
                Logger.e("ZigbeeModule", "zigbeeCurrentChannel missing")
                return
            }

        val zigbeeChannels: List<ChannelInfo> = zigbeeChannelEnergies.map { (ch, energy) ->
            val (freqStart, freqEnd) = zigbeeChannelFreq(ch)
            ChannelInfo(freqStart, freqEnd, energy.toDouble(), ch)
        }

        // The lowest energy wins and ties go to the first entry, so energies {11: 40, 15: 12, 20:
        // 12} recommend 15; with no valid entries the current channel is used.
        val zigbeeRecommendChannel = zigbeeChannels.minByOrNull { it.energy }?.channel
            ?: zigbeeCurrentChannel

        val appContext = LocalWebModule.requireContext()
        val wifiChannels: List<ChannelInfo> = scanWifiChannels(appContext)
        // Falls back from the reported Wi-Fi channel to the lowest-energy scanned channel, then to
        // 1 when the scan is empty.
        val wifiCurrentChannel = currentWifiChannel(appContext)
            ?: wifiChannels.minByOrNull { it.energy }?.channel
            ?: 1
        // This uses the same minimum as the fallback above, so when the current channel is
        // unknown, current and recommended are equal.
        val wifiRecommendChannel = wifiChannels.minByOrNull { it.energy }?.channel
            ?: wifiCurrentChannel

        channelScanNotify(
            zigbeeCurrentChannel = zigbeeCurrentChannel,
            zigbeeRecommendChannel = zigbeeRecommendChannel,
            zigbeeChannelList = zigbeeChannels,
            wifiCurrentChannel = wifiCurrentChannel,
            wifiRecommendChannel = wifiRecommendChannel,
            wifiChannelList = wifiChannels
        )
    }
}
