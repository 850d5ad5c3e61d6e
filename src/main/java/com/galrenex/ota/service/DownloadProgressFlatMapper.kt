/*
 * Turns a list of download tasks into one percent stream: `combine` emits whenever any task's
 * progress flow emits, then sums progress and total over all tasks before dividing.
 */
package com.galrenex.ota.service

import com.galrenex.common.ota.DownloadTask
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

/**
 * # 批量下载进度合并工具 #
 * # 注意：按所有任务的已下载量与总量计算百分比（0~100），无任务时为 0 #
 */
internal suspend fun FlowCollector<Int>.emitDownloadProgress(tasks: List<DownloadTask>) {
    val downloadStatusFlow = if (tasks.isEmpty()) flowOf(0) else combine(
        tasks.map { it.downloadProgressFlow }
    ) { progresses ->
        val progress = progresses.sumOf { it.progress }
        val total = progresses.sumOf { it.total }
        // For example, 30 of 100 plus 20 of 100 sums to 50 of 200, giving 25. A zero total yields
        // 0 rather than dividing by zero.
        val percent = if (total > 0L) {
            (progress * 100 / total).toInt().coerceIn(0..100)
        } else 0
        percent
    }
    emitAll(downloadStatusFlow)
}
