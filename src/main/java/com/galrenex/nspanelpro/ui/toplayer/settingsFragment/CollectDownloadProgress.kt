package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.ota.DownloadTask

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine

/**
 * 任务下载监听
 */
internal suspend fun collectDownloadProgress(
    downloads: List<DownloadTask>,
    fragment: AboutSettingFragment
) {
    // combine emits only after every task's flow has emitted once; collectLatest cancels the
    // previous collector when a newer progress list arrives.
    combine(downloads.map { it.downloadProgressFlow }) { progresses -> progresses.toList() }
        .collectLatest(progressCollector(fragment, downloads))
}
