/*
 * Watches the display names of the split screens known to PannelsRepository, and calls
 * screenInfoNotify on an IO coroutine whenever any name changes; the returned Job lets the caller
 * stop watching, and any failure is only logged.
 */
package com.galrenex.localweb.web.modules.sys.collection

import com.galrenex.common.log.Logger
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.localweb.web.modules.sys.notifier.screenInfoNotify
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val TAG = "SysModule.startScreenInfoCollection"

fun CoroutineScope.startScreenInfoCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            Logger.d(TAG, "监听分屏名称变化")
            // The set of screens is read once here, so only screens present in screenNameMap at
            // launch are watched.
            val flows = PannelsRepository.screenNameMap.values
                .map(PannelsRepository::getScreenNameFlow)
                .toTypedArray()
            combine(*flows) { it.toList() }
                .distinctUntilChanged()
                .collectLatest {
                    screenInfoNotify()
                }
        } catch (e: Exception) {
            Logger.e(TAG, "监听分屏名称变化失败: $e")
        }
    }
}
