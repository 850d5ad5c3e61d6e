/*
 * Merges several download-progress flows into one flow of maps holding an overall percentage under
 * "progress" and a finished-package count under "downloadedPackage".
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.ota.DownloadTask.DownloadProgress
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combineTransform

/**
 * 将多个下载进度流转换成一个
 */
internal class DownloadProgressCombineFlow(
    private val flowArray: Array<Flow<DownloadProgress>>
) : Flow<Map<String, Int>> {
    override suspend fun collect(collector: FlowCollector<Map<String, Int>>) {
        // combineTransform waits until every flow has emitted once, then recomputes from the
        // latest value of each whenever any of them emits.
        combineTransform<DownloadProgress, Map<String, Int>>(
            *flowArray
        ) { progresses -> map(*progresses) }.collect(collector)
    }

    /**
     * 将多个下载进度流转换成一个，总进度和已下载包数量
     */
    private suspend fun FlowCollector<Map<String, Int>>.map(vararg progresses: DownloadProgress) {
        // Example: totals 100 and 300 with progress 100 and 150 give 250/400*100 = 62.5, truncated
        // to 62, with one package counted as downloaded.
        val total = progresses.sumOf { it.total }
        val current = progresses.sumOf { it.progress }
        val downloadedPackageCount = progresses.filter { it.progress.toDouble() / it.total == 1.0 }.count()
        emit(
            mapOf(
                "progress" to (current.toDouble() / total * 100).toInt(),
                "downloadedPackage" to downloadedPackageCount
            )
        )
    }
}
