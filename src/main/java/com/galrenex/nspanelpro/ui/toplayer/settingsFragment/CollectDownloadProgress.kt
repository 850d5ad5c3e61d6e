/*
 * Watches the progress flows of all given tasks together: whenever any task reports, the latest
 * list of progress values replaces any unfinished handling of the previous list, goes through
 * DownloadProgressCombineFlow, and each result reaches updateDownloadStatus with the fragment and
 * tasks.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.ota.DownloadTask

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flowOf

/**
 * 任务下载监听
 */
internal suspend fun collectDownloadProgress(
    downloads: List<DownloadTask>,
    fragment: AboutSettingFragment
) {
    combine(downloads.map { it.downloadProgressFlow }) { progresses -> progresses.toList() }
        .collectLatest(progressCollector(fragment, downloads))
}

/**
 * 将各任务的进度汇总为总进度和已下载包数量，并更新下载状态
 */
private fun progressCollector(
    fragment: AboutSettingFragment,
    downloads: List<DownloadTask>
): suspend (List<DownloadTask.DownloadProgress>) -> Unit = { progresses ->
    DownloadProgressCombineFlow(progresses.map { flowOf(it) }.toTypedArray())
        .collect { updateDownloadStatus(fragment, downloads, it) }
}
