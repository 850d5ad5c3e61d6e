/*
 * Feeds the fragment's OTA status from the download task and the last check state, suspending
 * while the collection lasts.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.service_manager.IOtaService

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

suspend fun observeOtaData(
    otaService: IOtaService,
    fragment: AboutSettingFragment
) {
    // combine emits only after both flows have produced a value, then again on each later change
    // of either.
    combine(
        otaService.downloadTaskFlow(),
        otaService.lastCheckedOtaResponseStateFlow
    ) { downloadTask, lastCheckedOtaResponseState ->
        downloadTask to lastCheckedOtaResponseState
    }.collectLatest { (downloadTask, lastCheckedOtaResponseState) ->
        fragment.updateOtaStatus(downloadTask, lastCheckedOtaResponseState)
    }
}
