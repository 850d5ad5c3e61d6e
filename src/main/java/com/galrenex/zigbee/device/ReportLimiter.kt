/*
 * Gates device status reports around a control command, keyed by device MAC. startAggregate opens
 * a window whose filter matches the updated topics tied to the command's update topics.
 * acceptUpdated stores matching messages in the newest accepting window. Either noteUpdateResult,
 * after a short delay, or the TTL timer then removes the window and flushes it once as a single
 * status update. Separately, shouldFilterPassiveUpdate throttles repeated identical updated
 * messages for devices with no open window, and all shared maps are guarded by one lock.
 */
package com.galrenex.zigbee.device

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.mqtt.MqttMessageConfig
import com.galrenex.common.service_manager.SubDevice
import com.galrenex.zigbee.UpdateStatus
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object ReportLimiter {

    enum class Mode {
        AggregateReport,
        SuppressOnly
    }

    /**
     * Pending state for one control command; id comes from System.nanoTime, so ids also order
     * windows by creation, and collected keeps only the latest status per updated topic.
     */
    internal data class Window(
        val id: Long,
        val deviceId: String,
        val mac: String,
        val triggerType: Int?,
        val websocketParams: Map<String, Any>,
        val mode: Mode,
        val accept: (String) -> Boolean,
        val collected: MutableMap<String, UpdateStatus> = mutableMapOf()
    )

    /**
     * SupervisorJob keeps one failed delayed flush or cleanup from cancelling the other timers in
     * the scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    // 每个设备一个窗口列表，避免跨窗串数据
    private val windowsByMac: MutableMap<String, CopyOnWriteArrayList<Window>> =
        mutableMapOf()

    /**
     * Maximum lifetime of a window if no update-result arrives; RESULT_DEBOUNCE_MS is the shorter
     * wait after a result so trailing updated messages can still be collected.
     */
    private const val WINDOW_TTL_MS = 3000L
    private const val RESULT_DEBOUNCE_MS = 200L

    // 被动状态节流参数
    private const val PASSIVE_FILTER_DEBOUNCE_MS = 500L

    // 用于过滤被动 MQTT 状态的条目
    private data class PassiveFilterEntry(
        val topic: String,
        val lastUpdateTime: Long,
        val lastResponseValue: String? // 记录上次的响应值（用于判断状态是否变化）
    )

    /**
     * Keyed by topic alone; entries are read and written only while holding lock.
     */
    private val passiveFilters = mutableMapOf<String, PassiveFilterEntry>()

    /**
     * The plain maps above are not thread safe, so every read or write of them goes through this
     * monitor, including from coroutines.
     */
    private val lock = Any()

    /**
     * Creates and stores an empty list on first lookup, so even read-only checks leave an entry
     * for the MAC.
     */
    private fun getList(mac: String): CopyOnWriteArrayList<Window> =
        windowsByMac.getOrPut(mac) { CopyOnWriteArrayList() }

    private fun isUpdatedTopic(topic: String): Boolean =
        topic.endsWith("/updated/power") || topic.contains("/updated/toggle/")

    /**
     * Only commands that touch power or a toggle produce updated topics this class can collect;
     * anything else needs no window.
     */
    private fun needsReportLimiting(controlTopics: List<String>): Boolean {
        if (controlTopics.isEmpty()) return false
        return controlTopics.any { t ->
            t.endsWith("/update/power") || t.contains("/update/toggle/")
        }
    }

    // 用 controlTopics 生成 accept:只跟“本次控制相关”的主题绑定
    private fun buildAcceptFromControlTopics(controlTopics: List<String>): (String) -> Boolean {
        // Example: controls ["a/update/toggle/2"] give actuators {"2"}; then "a/updated/toggle/2"
        // is accepted, while "a/updated/toggle/3" and "a/updated/power" are rejected. If power is
        // controlled, every updated toggle is accepted too.
        val hasPower = controlTopics.any { it.endsWith("/update/power") }
        val actuators = controlTopics
            .mapNotNull { t -> if (t.contains("/update/toggle/")) t.substringAfterLast("/toggle/") else null }
            .toSet()

        return { topic ->
            if (!isUpdatedTopic(topic)) {
                false
            } else if (hasPower) {
                // 控制了 power 时接 updated/power 及所有 updated/toggle
                topic.endsWith("/updated/power") || topic.contains("/updated/toggle/")
            } else if (actuators.isNotEmpty()) {
                // 只接自己动作器
                if (!topic.contains("/updated/toggle/")) false
                else actuators.contains(topic.substringAfterLast("/toggle/"))
            } else {
                false
            }
        }
    }

    // —— 对外扩展：按设备 MAC 决策 —— //
    fun isActive(mac: String): Boolean = synchronized(lock) { getList(mac).isNotEmpty() }

    /**
     * True only if an open SuppressOnly window on this MAC matches the topic.
     */
    fun shouldSuppress(mac: String, updatedTopic: String): Boolean = synchronized(lock) {
        getList(mac).any { it.mode == Mode.SuppressOnly && it.accept(updatedTopic) }
    }

    // —— 对外扩展：对外触发 —— //
    /**
     * 根据 controlTopics 判断本次控制是否涉及 updated 主题，
     * 若不涉及则直接返回 -1L(无需启动 ReportLimiter)
     *
     * @param subDevice 设备信息
     * @param mode 限流模式
     * @param controlTopics 控制的 topic 列表
     * @return 窗口 ID，未启用或设备不支持则返回 -1L
     */
    fun startAggregate(
        subDevice: SubDevice,
        triggerType: Int?,
        websocketParams: Map<String, Any>,
        mode: Mode,
        controlTopics: List<String>
    ): Long {
        // Other modes never open a window, and callers get -1L to mean no window exists.
        if (mode != Mode.AggregateReport || !needsReportLimiting(controlTopics)) {
            return -1L
        }

        val w = Window(
            id = System.nanoTime(),
            deviceId = subDevice.deviceid,
            mac = subDevice.mac,
            triggerType = triggerType,
            websocketParams = websocketParams,
            mode = mode,
            accept = buildAcceptFromControlTopics(controlTopics)
        )

        // The window must be visible in the list before the timer starts so updates arriving
        // immediately are collected.
        synchronized(lock) {
            getList(subDevice.mac).add(w)
        }

        // The TTL path flushes the window only when it collected statuses; removeWindowById returns
        // null when noteUpdateResult already removed it, so each window is flushed at most once.
        scope.launch {
            delay(WINDOW_TTL_MS)
            removeWindowById(subDevice.mac, w.id)
                ?.takeIf { it.collected.isNotEmpty() }
                ?.let { flush(it) }
        }
        return w.id
    }


    // 移除窗口(只移除该设备列表中的目标)
    internal fun removeWindowById(mac: String, id: Long): Window? = synchronized(lock) {
        // Searching by id within one MAC's list keeps a late timer from removing another device's
        // window.
        val list = getList(mac)
        val idx = list.indexOfFirst { it.id == id }
        return if (idx >= 0) list.removeAt(idx) else null
    }

    /**
     * Drops the window without flushing; the pending timers then find nothing and do nothing.
     */
    fun discard(mac: String,id: Long) {
        removeWindowById(mac, id)
    }

    fun acceptUpdated(
        deviceMac: String,
        topic: String,
        msg: Map<String, Any>,
        config: MqttMessageConfig
    ): Boolean = synchronized(lock) {
        val list = getList(deviceMac)
        if (list.isEmpty()) return false
        if (!isUpdatedTopic(topic)) return false
        // lastOrNull picks the most recently opened matching window, so overlapping commands route
        // updates to the newest one.
        val hit = list.lastOrNull { it.accept(topic) } ?: return false
        // A repeated topic overwrites the earlier status, so the flush sends only the latest
        // value.
        hit.collected[topic] = UpdateStatus(deviceMac, topic, msg, config)
        return hit.mode == Mode.AggregateReport
    }



    // —— 被动 MQTT 状态节流过滤 —— //
    fun shouldFilterPassiveUpdate(
        deviceMac: String,
        topic: String,
        responseValue: String? = null  // 可选参数：MQTT 响应中的值（如 "0"/"1"）
    ): Boolean = synchronized(lock) {
        // 只处理没有窗口的被动状态
        if (isActive(deviceMac)) return false

        // 只过滤 updated 主题
        if (!isUpdatedTopic(topic)) return false

        // Example: "1" at t=0 passes and arms cleanup; "1" at t=300 is filtered; "0" at t=350
        // passes and is stored; at t=500 the t=0 timer removes the entry, so the next message
        // starts fresh.
        val now = System.currentTimeMillis()
        val existing = passiveFilters[topic]

        if (existing == null) {
            // 第一次收到这个主题，记录并允许，开启 500ms 后清理定时器
            passiveFilters[topic] =
                PassiveFilterEntry(
                    topic = topic, lastUpdateTime = now, lastResponseValue = responseValue)
            // One timer is launched per new entry and removes the topic regardless of later
            // refreshes to it.
            scope.launch {
                delay(PASSIVE_FILTER_DEBOUNCE_MS)
                synchronized(lock) { passiveFilters.remove(topic) }
            }
            return false // 放行第一条
        }

        // 已存在记录，判断是否被过滤
        // 如果响应值与上次不同，说明状态真正变化了，不过滤
        if (existing.lastResponseValue != responseValue) {
            passiveFilters[topic] = existing.copy(lastUpdateTime = now, lastResponseValue = responseValue)
            return false
        }

        // 响应值相同，检查是否在节流期内
        return if (now - existing.lastUpdateTime < PASSIVE_FILTER_DEBOUNCE_MS) {
            // 在 500ms 内且状态未变化，过滤
            true
        } else {
            // 超过 500ms，放行并更新时间戳
            passiveFilters[topic] = existing.copy(lastUpdateTime = now)
            false
        }
    }

    // 局部匹配 + 短延迟（不跨设备）
    fun noteUpdateResult(deviceMac: String, resultTopic: String) {
        // Example: "d/update-result/toggle/1" maps to "/updated/toggle/1", which the accept
        // filters test as if it were a full updated topic.
        val expected: String? =
            when {
                resultTopic.endsWith("/update-result/power") -> "/updated/power"
                resultTopic.contains("/update-result/toggle/") ->
                    "/updated/toggle/" + resultTopic.substringAfterLast("/toggle/")
                else -> null
            }

        val w: Window? =
            synchronized(lock) {
                val list = getList(deviceMac)
                if (expected != null) {
                    list.lastOrNull { it.mode == Mode.AggregateReport && it.accept(expected) }
                } else {
                    // With no recognizable result topic, the oldest aggregate window is chosen,
                    // because the smallest nanoTime id was created first.
                    list.filter { it.mode == Mode.AggregateReport }.minByOrNull { it.id }
                }
            }
        if (w == null) return

        // If the TTL timer already removed the window, removeWindowById returns null and nothing
        // is flushed twice.
        scope.launch {
            delay(RESULT_DEBOUNCE_MS)
            // 同样按设备移除，避免误删
            removeWindowById(deviceMac, w.id)?.let { flush(it) }
        }
    }


    private suspend fun flush(w: Window) {
        when (w.mode) {
            Mode.AggregateReport -> {
                // When no updated message was collected, for example when a result arrives alone,
                // the parameters sent with the command are reported instead.
                val params =
                    (if (w.collected.isNotEmpty()) w.collected.toMutableMap()
                            .let { dict -> transformMqtt2WebSocket(dict) }
                        else w.websocketParams)
                        .toMutableMap()
                // A copy is mutated, so neither collected nor websocketParams is changed by adding
                // triggerType.
                w.triggerType?.let { params["triggerType"] = it }
                updateDeviceStatusAndReport(w.deviceId, params)
            }
            // Writes the command's parameters to the status cache only, with no report call as in
            // the aggregate branch.
            Mode.SuppressOnly -> {
                // 只把下发的参数写入状态缓存
                DeviceStatusManager.updateStatusProperties(w.deviceId, w.websocketParams)
            }
        }
    }

}
