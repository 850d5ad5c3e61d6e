package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.common.ota.DownloadTask
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.combine

/**
 * @param flows Array of Flows to combine.
 *
 * A flow that combines multiple flows and emits the progress of download tasks.
 */
internal class CombinedDownloadProgressFlow(
    private val flows: Array<out Flow<DownloadTask.DownloadProgress>>
) : Flow<Array<DownloadTask.DownloadProgress>> {
    override suspend fun collect(collector: FlowCollector<Array<DownloadTask.DownloadProgress>>) {
        // combine waits until every flow has emitted once, then emits on each change; with an
        // empty array it completes without emitting.
        combine(*flows) { it }.collect(collector)
    }
}
