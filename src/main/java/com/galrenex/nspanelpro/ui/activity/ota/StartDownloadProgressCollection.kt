/*
 * Watches the OTA service's download task list and sends the combined progress of the current
 * list's tasks to the activity's collector.
 */
package com.galrenex.nspanelpro.ui.activity.ota

import com.galrenex.common.service_manager.IOtaService
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

internal suspend fun collectDownloadProgress(
    otaService: IOtaService,
    activity: OtaStrongReminderActivity
) {
    // When a new task list arrives, collection for the previous list is cancelled.
    otaService.downloadTaskFlow()
        .transformLatest { downloadTasks ->
            val combinedFlow = CombinedDownloadProgressFlow(
                flows = downloadTasks.map { it.downloadProgressFlow }.toTypedArray()
            )
            emitAll(combinedFlow)
        }
        .collect(downloadProgressCollector(activity))
}
