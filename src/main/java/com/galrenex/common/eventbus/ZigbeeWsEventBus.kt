/*
 * Carries Zigbee-related events from any caller to any number of collectors through one
 * process-wide hot flow. Producers call publish, which emits into a private MutableSharedFlow
 * without suspending. Consumers collect the read-only events view. Events are typed by the sealed
 * ZigbeeEvent hierarchy, so collectors can branch with an exhaustive when. Nothing is replayed, so
 * a collector sees only events published after it subscribes.
 */
package com.galrenex.common.eventbus

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

// ============================================================================
// Zigbee WebSocket 事件总线
// ============================================================================
object ZigbeeWsEventBus {

    /**
     * Sealed so every event kind is declared here and a when over ZigbeeEvent needs no else
     * branch; nullable fields default to null so publishers may omit them.
     */
    sealed class ZigbeeEvent {

        /**
         * 设备状态更新。
         */
        data class DeviceStatusUpdated(
            val deviceMac: String
        ) : ZigbeeEvent()

        /**
         * 网关配对状态变化。
         * hasPairedGateway: true=已配对, false=未配对
         */
        data class RepeaterGatewayChanged(
            val hasPairedGateway: Boolean,
            val panID: String? = null,
            val channel: Int?  = null
        ) : ZigbeeEvent()

        /**
         * OTA 升级进度。
         */
        data class OtaProgress(
            val serialNumber: String,
            val upgradeState: String,
            val currentVersion: String? = null,
            val latestVersion: String?  = null,
            val otaPercentage: Number? = null,
            val otaRemaining: Number?  = null
        ) : ZigbeeEvent()

        /**
         * OTA 最终结果。
         */
        data class OtaResult(
            val serialNumber: String,
            val upgradeState: String,
            val reason: String? = null
        ) : ZigbeeEvent()

        /**
         * OTA 固件版本检查结果。
         */
        data class FirmwareCheckResult(
            val serialNumber: String,
            val checkState: String,
            val currentVersion: String? = null,
            val latestVersion: String?  = null,
            val reason: String?  = null
        ) : ZigbeeEvent()

        /**
         * 配对状态变化。
         */
        data class RepeaterPairStateChanged(
            val pairing: Boolean,           // true=正在配对
            val countdown: Int? = null,
            val startTime: Long? = null
        ) : ZigbeeEvent()

        /**
         * 设备列表变化。
         */
        data class DeviceListChanged(
            val reason: String = ""
        ) : ZigbeeEvent()

        /**
         * 配网状态变化（进入/退出配网模式）。
         */
        data class CommissionStateChanged(
            val commissioning: Boolean,
            val startTime: Long? = null,
            val countdown: Int? = null
        ) : ZigbeeEvent()
    }

    /**
     * With replay = 0, late subscribers miss earlier events. extraBufferCapacity = 64 lets tryEmit
     * succeed while up to 64 events wait for slow collectors. Under the default SUSPEND overflow
     * policy, tryEmit returns false once that buffer is full.
     */
    private val _events = MutableSharedFlow<ZigbeeEvent>(
        replay = 0,
        extraBufferCapacity = 64
    )

    /**
     * Read-only view, so collectors cannot emit and every emission goes through publish.
     */
    val events: SharedFlow<ZigbeeEvent> = _events.asSharedFlow()

    /** 非挂起地发布事件；缓冲区已满时事件被丢弃 */
    fun publish(event: ZigbeeEvent) {
        // The Boolean result is ignored, so the caller is never told of a dropped event; with no
        // active collectors the event is simply discarded.
        _events.tryEmit(event)
    }
}
