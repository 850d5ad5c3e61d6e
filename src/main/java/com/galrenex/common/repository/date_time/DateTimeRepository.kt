/*
 * Keeps a process-wide current time and time zone as state flows that callers can read or collect.
 * startTimeUpdate starts a one-second timer whose ticks post to the main thread to refresh the
 * time. It also starts a background coroutine that follows the local time zone info flow,
 * switching the zone and refreshing the time whenever that flow emits. Both flows start from the
 * stored zone, or Asia/Shanghai if none is stored. stopTimeUpdate cancels the timer.
 */
package com.galrenex.common.repository.date_time

import android.os.Handler
import android.os.Looper
import android.util.Log

import com.galrenex.common.repository.CommonDataRepository

import java.time.LocalDateTime
import java.time.ZoneId
import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.`catch`
import kotlinx.coroutines.launch

/**
 * 全局使用的时间类，时间获取
 */
object DateTimeRepository {

    private var timer: Timer? = null
    /**
     * Main-looper handler, so each timer tick writes _now on the main thread rather than on the
     * timer's own thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val repositoryScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private val _timeZoneId = MutableStateFlow(ZoneId.of(CommonDataRepository.getLocalTimeZoneInfo()?.timeZoneId ?: "Asia/Shanghai"))
    val timeZoneIdFlow: StateFlow<ZoneId> = _timeZoneId.asStateFlow()

    private val _now = MutableStateFlow(LocalDateTime.now(_timeZoneId.value))
    val nowStateFlow = _now.asStateFlow()

    // 获取系统时区方法
    fun getSystemTimezoneId(key: String, defValue: String): String {
        // Reads an Android system property through reflection. Any failure, such as the class or
        // method being absent, falls through to return defValue.
        try {
            val c = Class.forName("android.os.SystemProperties")
            val m = c.getMethod("get", String::class.java, String::class.java)
            return m.invoke(null, key, defValue) as String
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return defValue
    }

    fun getTimeZoneId(): ZoneId {
        return _timeZoneId.value
    }

    fun getNow(): LocalDateTime {
        return _now.value
    }

    fun startTimeUpdate() {
        // Cancelling first keeps at most one timer running when this is called again.
        stopTimeUpdate()
        timer = Timer().apply {
            // A delay of 0 gives an immediate first tick, then one every 1000 ms.
            schedule(object : TimerTask() {
                override fun run() {
                    handler.post {
                        _now.value = LocalDateTime.now(_timeZoneId.value)
                    }
                }
            }, 0, 1000)
        }
        repositoryScope.launch {
            // When info carries no zone id, the persist.sys.timezone property is used, and
            // Asia/Shanghai if that cannot be read. Errors from the upstream flow are logged and
            // end collection.
            CommonDataRepository.getLocalTimeZoneInfoFlow()
                .catch { e -> Log.e("DateTimeRepository", "处理时区信息流异常", e) }
                .collect { info ->
                    _timeZoneId.value = ZoneId.of(
                        info?.timeZoneId ?: getSystemTimezoneId("persist.sys.timezone", "Asia/Shanghai")
                    )
                    // Refresh right away so the new zone shows without waiting for the next timer
                    // tick.
                    _now.value = LocalDateTime.now(_timeZoneId.value)
                    Log.i("DateTimeRepository", "时区信息变更")

                }
        }
    }

    fun stopTimeUpdate() {
        timer?.cancel()
        timer = null
    }
}
