/*
 * Runs an IO loop that every 5 seconds reads CPU and memory figures from SystemSettingManager and
 * pushes them through performanceInfoNotify until the returned job is cancelled. Cancellation is
 * logged as a normal stop, while any other exception is logged and ends the loop for good.
 */
package com.galrenex.localweb.web.modules.sys.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.modules.sys.notifier.performanceInfoNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * 开始性能数据采集
 *
 * @return 可取消的作业令牌
 */
fun CoroutineScope.startPerformanceInfoCollection(): Job = launch(Dispatchers.IO) {
    try {
        while (isActive) {
            val context = LocalWebModule.requireContext()
            val systemInfo = SystemSettingManager.getSystemCpuInfo()

            val memoryInfo = SystemSettingManager.getSystemMemoryInfo(context)
            // With floating values, 512 used of 4096 total gives 0.125 × 100 = 12.5, which is sent
            // as 12 after toInt truncation.
            val percent = (memoryInfo.appUsed / memoryInfo.systemTotal) * 100
            performanceInfoNotify(cpuUsed = systemInfo.appCpuUsed.toInt(), memoryUsed = percent.toInt())
            delay(5000L)
        }
    } catch (e: CancellationException) {
        // 协程被取消，正常关闭
        Logger.w("SysModule", "性能数据监听已关闭")
    } catch (e: Exception) {
        Logger.e("SysModule", "监听性能数据失败: $e")
    }
}
