/*
 * Launches an IO coroutine that pairs each theme emitted by the repository with that theme's
 * layout items and hands every pair to themeNotify; the returned Job controls the listener.
 */
package com.galrenex.localweb.web.modules.theme.collection

import android.util.Log
import com.galrenex.common.repository.theme.ThemeRepository
import com.galrenex.localweb.web.modules.theme.notifier.themeNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map

private const val TAG = "ThemeModule.startThemeCollection"

/**
 * 数据集合：聚合 themeFlow 与当前主题对应的布局 Flow，统一通知订阅者
 */
fun CoroutineScope.startThemeCollection(): Job = this.launch(Dispatchers.IO) {
    try {
        // flatMapLatest drops the previous theme's layout flow when a new theme arrives, and
        // collectLatest cancels an unfinished notify once a newer pair comes.
        ThemeRepository.themeFlow.flatMapLatest { theme ->
            ThemeRepository.getLayoutFlow(theme).map { layoutItems ->
                theme to layoutItems
            }
        }.collectLatest { (theme, layoutItems) ->
            themeNotify(theme, layoutItems)
        }
    } catch (_: CancellationException) {
        // Cancelling the Job ends up here, so stopping is logged as a warning instead of
        // propagating.
        Log.w(TAG, "关闭主题监听")
    }
}
