package com.galrenex.nspanelpro.config.thermostat_system

import com.galrenex.common.model.ThermostatSystemCapabilities
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.setting_config.UIIDCommonConfig

object ThermostatSystemConfig {

    data class ChannelMeta(
        val uiid: Int,
        val channelCount: Int
    )

    // Sealed class: distinguishes "Channel info" / "Non-channel"
    sealed class ChannelMetaResult {
        data class Channel(val meta: ChannelMeta) : ChannelMetaResult()
        object NotChannel : ChannelMetaResult()
    }

    // Internal cache,key = uiid; value = result of "is channel" or "not channel"
    private val cache = mutableMapOf<Int, ChannelMetaResult>()

    /**
     * Get ExecDevice channel info
     * @return Returns ChannelMeta for channel devices, returns null for non-channel devices
     */
    fun getExecDeviceChannelMeta(uiid: Int): ChannelMeta? {
        // Both outcomes are cached, so a non-channel uiid is not re-probed on later calls; the map
        // is unsynchronised and assumes single-threaded access.
        val result = cache.getOrPut(uiid) {
            val protocol = UIIDCommonConfig.createProtocol(uiid)

            // MultiSwitchFunction is checked before SwitchFunction so a multi-channel protocol, if
            // it also matches the single-switch case, still reports its real switch count.
            when (protocol) {
                is MultiSwitchFunction -> {
                    ChannelMetaResult.Channel(ChannelMeta(uiid, protocol.getSwitchCount()))
                }

                is SwitchFunction -> {
                    // A plain switch is treated as one channel.
                    ChannelMetaResult.Channel(ChannelMeta(uiid, 1))
                }

                else -> {
                    // Any other protocol, including a null result, is cached as non-channel and
                    // returns null.
                    ChannelMetaResult.NotChannel
                }
            }
        }

        return when (result) {
            is ChannelMetaResult.Channel -> result.meta
            ChannelMetaResult.NotChannel -> null
        }
    }

    /**
     * Supported ExecDevice UIIDs
     */
    val supportExecDeviceUIID: List<Int> get() = ThermostatSystemCapabilities.execUiids

    /**
     * Supported TempDevice UIIDs
     */
    val supportTempDeviceUIID: List<Int> get() = ThermostatSystemCapabilities.tempUiids

    /**
     * Supported TRV device UIIDs
     */
    val supportTRVDeviceUIID: List<Int> get() = ThermostatSystemCapabilities.trvUiids
}
