/*
 * Describes an RF bridge device. Each public method forwards to a private nested delegate, which
 * does four things: it builds the transmit command, reads the zyx_info tag from the stored device
 * record, and turns the rfList and rfTrig status properties into flows. The rfTrig flow also
 * converts trigger timestamps to local time text. An offline device gets null status flows instead
 * of live ones.
 */
package com.galrenex.common.protocol.uiids

import android.content.Context
import android.util.Log
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.RFBridgeFunction
import com.galrenex.common.repository.DeviceRepository
import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

/**
 * UIID 28 协议设备管理器
 *
 *  RF桥接设备
 * */
class UIID28Protocol: BaseProtocol(), RFBridgeFunction {
    private val TAG = "UIID28Protocol"
    /**
     * The delegate keeps no fields, so one instance per protocol serves every call.
     */
    private val rfBridgeDelegate = RFBridgeDelegate()

    override fun getTransmitParams(thingId: String, value: Int): Params =
        rfBridgeDelegate.getTransmitParams(thingId, value)

    override fun getRfListFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Any?>? =
        rfBridgeDelegate.getRfListFlow(onlineStatus, thingId)

    override fun getTrigFlow(
        onlineStatus: DeviceStatusManager.OnlineStatus,
        thingId: String
    ): Flow<Any?>? =
        rfBridgeDelegate.getTrigFlow(onlineStatus, thingId)

    override suspend fun getZyxInfoFLow(context: Context, thingId: String): Flow<Any?> {
        return rfBridgeDelegate.getZyxInfoFLow(context, thingId)
    }

    /** RF桥接共享代理 */
    private class RFBridgeDelegate : RFBridgeFunction {

        companion object {
            private const val TAG = "RFBridgeDelegate"

            private const val KEY = ""
        }

        /**
         * The channel number is passed through unchanged, so a value of 3 gives {cmd=transmit,
         * rfChl=3}.
         */
        override fun getTransmitParams(thingId: String, value: Int): Params =
            mapOf("cmd" to "transmit", "rfChl" to value)

        /**
         * This reads the stored device record rather than live status, so it does not depend on
         * online status. It emits null while the device is missing, has no tags, or has no
         * zyx_info entry.
         */
        override suspend fun getZyxInfoFLow(context: Context, thingId: String): Flow<Any?> {
            val deviceRepository = DeviceRepository.getInstance(context)
            return deviceRepository.getDeviceFlowById(thingId).map { device ->
                device?.tags?.get("zyx_info")
            }
        }

        /**
         * Only Offline yields null; both Online and LanOnline observe rfList through
         * observeStatusProperty, not the LAN variant.
         */
        override fun getRfListFlow(
            onlineStatus: DeviceStatusManager.OnlineStatus,
            thingId: String
        ): Flow<Any?>? =
            if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                null
            } else {
                DeviceStatusManager.observeStatusProperty(thingId, "rfList")
            }

        override fun getTrigFlow(
            onlineStatus: DeviceStatusManager.OnlineStatus,
            thingId: String
        ): Flow<Any?>? {
            // The prefix observation yields a map of the entries whose names start with rfTrig. A
            // null map is mapped to an empty map below, so a device that is not offline always
            // emits a map.
            val deviceFlow = if (onlineStatus == DeviceStatusManager.OnlineStatus.Offline) {
                null
            } else {
                DeviceStatusManager.observeStatusPrefix(thingId, "rfTrig")
            }

            // 将 ISO 时间转换为本地时间字符串，失败时保留原值的字符串形式
            return deviceFlow?.map { data ->
                data?.mapValues { entry ->
                    var value = entry.value

                    // Each value's string form is parsed as an ISO-8601 instant and reformatted in
                    // the system default zone as year-month-day and 24-hour time. Text without a
                    // zone offset, or a null value, fails to parse.
                    try {
                        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")
                        value = LocalDateTime.ofInstant(
                            Instant.parse(value.toString()),
                            ZoneId.systemDefault()
                        ).format(formatter)
                    } catch (e: Exception) {
                        // On failure the entry keeps its string form, so a null value becomes the
                        // text "null" and every entry in the result is a String.
                        Log.e(TAG, "时间格式转换失败: $value", e)
                        value = value.toString()
                    }

                    value
                } ?: emptyMap()
            }
        }


        /** 获取设备属性变化 */
        private fun getDevicePropertyFlow(
            onlineStatus: DeviceStatusManager.OnlineStatus,
            thingID: String,
            property: String
        ): Flow<Any?>? {
            Log.d(TAG,
                "getDevicePropertyFlow - onlineStatus: $onlineStatus, thingID: $thingID, property: $property")

            return when (onlineStatus) {
                // The LAN-reachable state reads from the LAN status store, while Online reads the
                // general status store; any other state gives no flow.
                DeviceStatusManager.OnlineStatus.LanOnline -> {
                    DeviceStatusManager.observeLanStatusProperty(thingID, property)
                }

                DeviceStatusManager.OnlineStatus.Online -> {
                    DeviceStatusManager.observeStatusProperty(thingID, property)
                }

                else -> null
            }
        }
    }
}
