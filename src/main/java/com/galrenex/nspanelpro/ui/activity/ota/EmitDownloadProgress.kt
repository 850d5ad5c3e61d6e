/*
 * Merges every task's progress flow into arrays of each task's latest value, in list order; with
 * no tasks, one empty array is emitted instead.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.common.ota.DownloadTask

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flowOf

private suspend fun FlowCollector<Array<DownloadTask.DownloadProgress>>.emitDownloadProgress(
    downloadTasks: List<DownloadTask>
) {
    emitAll(
        if (downloadTasks.isEmpty()) {
            flowOf(emptyArray())
        } else {
            val flow = downloadTasks.map { it.downloadProgressFlow }
            // Nothing is emitted until each flow has produced its first value.
            combine(*flow.toTypedArray()) { it }
        }
    )
}
