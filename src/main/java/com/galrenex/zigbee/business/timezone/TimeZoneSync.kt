/*
 * Keeps the gateway's and Zigbee devices' time zone in step with the local time zone setting.
 * After init stores a coroutine scope, each later zone from the repository flow goes to
 * handleTimeZoneChange. That method reports the zone over the WebSocket service and, only when the
 * error code is zero, reads the returned config. The config's TZ entry drives two concurrent
 * Zigbee updates and a main-looper timer that resyncs at the next DST change. The scope, collector
 * job and pending timer are shared singleton state, so init must run first.
 */
package com.galrenex.zigbee.business.timezone

import android.os.Handler
import android.os.Looper
import com.galrenex.common.log.Logger
import com.galrenex.common.model.LocalTimeZoneInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.zigbee.ZigbeeManager
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

object TimeZoneSync {
    private var scope: CoroutineScope? = null
    private var job: Job? = null
    private var dstHandler: Handler? = null
    private var dstCallback: Runnable? = null

    /**
     * Calling init again cancels the previous collector before starting a new one. collectLatest
     * cancels a handling that is still running when a newer zone arrives.
     */
    fun init(scope: CoroutineScope) {
        this.scope = scope
        job?.cancel()
        job = scope.launch {
            // Skip the current value and react only to later changes
            CommonDataRepository.getLocalTimeZoneInfoFlow()
                .drop(1)
                .collectLatest {
                    Logger.d("ZigbeeManager", "监听时区中控屏改变: $it")
                    it?.let { handleTimeZoneChange(it) }
                }
        }
    }

    /**
     * With no argument, the device's current zone ID is used. An empty ID returns before anything
     * is reported.
     */
    suspend fun handleTimeZoneChange(localTimeZoneInfo: LocalTimeZoneInfo? = null) {
        val timeZoneID = localTimeZoneInfo?.timeZoneId ?: DateTimeUtil.getTimeZoneID().id
        Logger.d("ZigbeeManager", "handleTimeZoneChange: $timeZoneID")
        if (timeZoneID.isEmpty()) return
        val response = ServiceManager.webSocketService?.reportDeviceMessage(
            deviceid = StaticDataManager.getDeviceID(),
            actionType = IWebSocketService.ReportType.Update,
            params = mapOf("TZ" to timeZoneID, "PREVTZ" to 1)
        )
        @Suppress("UNCHECKED_CAST")
        val resultMap = Gson().fromJson("$response", Map::class.java) as Map<String, Any?>? ?: emptyMap()
        // Gson parses JSON numbers in an untyped Map as Double, so success is compared against
        // 0.0; a missing "error" key, or no response at all, also counts as a failure.
        if (resultMap["error"] != 0.0) {
            Logger.d("ZigbeeManager", "上报网关时区异常，待长连接重连后再次同步 > $resultMap")
            return
        }
        Logger.d("ZigbeeManager", "上报网关时区成功 > $resultMap")
        val taskConfig = resultMap["config"] as? Map<String, Any?> ?: run {
            Logger.e("ZigbeeManager", "handleTimeZoneChange: config is null")
            return
        }
        val tz = taskConfig["TZ"] as Map<String, Any?>
        val prevTz = taskConfig["PREVTZ"] as Map<String, Any?>?
        scope?.launch {
            launch {
                ZigbeeManager.updateTimeZone(tz, prevTz)
            }
            launch {
                // The first component of the returned offset is multiplied by 60, so a first value
                // of 8 gives a tzOffset of 480.
                val utcOffset =
                    DateTimeUtil.getOffsetByTimeZoneId(timeZoneID).first * 60
                ZigbeeManager.synchronizeTimeZone(
                    timeZone = timeZoneID,
                    tzOffset = utcOffset
                )
            }
        }
        scheduleDstTimer(tz, timeZoneID)
    }

    private fun scheduleDstTimer(tz: Map<String, Any?>, timeZoneID: String) {
        // Any earlier pending timer is removed first, also when nothing is scheduled below, so only
        // the current zone's DST callback is ever pending.
        cancelDstTimer()
        val dstEventTimeStr = tz["nextDst"] as? String
        // A missing or non-numeric nextOffset skips scheduling without a log, unlike the blank
        // nextDst case below.
        val nextOffset = (tz["nextOffset"] as? Number)?.toInt() ?: return
        if (dstEventTimeStr.isNullOrBlank()) {
            Logger.d("ZigbeeManager", "scheduleDstTimer: nextDst is null or blank, skip scheduling")
            return
        }
        val dstEventTime: Long = try {
            DateTimeUtil.parseToTimestamp(dstEventTimeStr)
        } catch (e: Exception) {
            Logger.e("ZigbeeManager", "scheduleDstTimer: 解析 nextDst 失败: $dstEventTimeStr $e")
            return
        }
        val now = System.currentTimeMillis()
        // Only a DST instant strictly in the future is scheduled. An event at now plus 3,600,000
        // ms gets that delay and fires after one hour.
        if (dstEventTime <= now) {
            Logger.d("ZigbeeManager", "scheduleDstTimer: nextDst 已过，无需调度: $dstEventTimeStr")
            return
        }
        dstHandler = Handler(Looper.getMainLooper())
        // The callback sends the nextOffset from the config as it is, instead of deriving an
        // offset from the zone ID.
        dstCallback = Runnable {
            Logger.d("ZigbeeManager", "scheduleDstTimer: 夏令时变化定时器触发，timeZoneID: $timeZoneID, nextOffset: $nextOffset")
            scope?.launch {
                ZigbeeManager.synchronizeTimeZone(
                    timeZone = timeZoneID,
                    tzOffset = nextOffset
                )
            }
        }
        val delay = dstEventTime - now
        dstHandler?.postDelayed(dstCallback!!, delay)
        Logger.d("ZigbeeManager", "scheduleDstTimer: 已调度夏令时定时器，delay: $delay ms, nextDst: $dstEventTimeStr, nextOffset: $nextOffset")
    }

    /**
     * Both fields are cleared afterwards, so a second call does nothing.
     */
    private fun cancelDstTimer() {
        dstCallback?.let { dstHandler?.removeCallbacks(it) }
        dstCallback = null
        dstHandler = null
    }
}
