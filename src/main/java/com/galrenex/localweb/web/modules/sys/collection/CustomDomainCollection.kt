/*
 * Launches an IO coroutine that watches the stored custom-domain JSON and parses it into
 * CustomDomainInfo. Each change in enable or domain is passed to customDomainNotify. Cancelling
 * the returned Job stops the watching.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.model.CustomDomainInfo
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.localweb.web.modules.sys.notifier.customDomainNotify
import com.google.gson.Gson
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 开始采集局域网自定义访问域名变化信息
 */
fun CoroutineScope.startCustomDomainCollection(): Job {
    return launch(Dispatchers.IO) {
        try {
            CommonDataRepository.getCustomDomainInfoFlow().map {
                try {
                    if (it.isNotEmpty()) {
                        // Only non-empty strings are parsed; a parse failure is logged and falls
                        // through to null.
                        return@map Gson().fromJson(it, CustomDomainInfo::class.java)
                    }
                } catch (e: Exception) {
                    Logger.e(TAG, "$TAG Fail: $e")
                }
                // Two nulls compare equal below, so a run of empty or bad values notifies only
                // once.
                return@map null
            }.distinctUntilChanged { old, new ->
                old?.enable == new?.enable &&
                old?.domain == new?.domain
            }.collectLatest {
                // collectLatest cancels a notify call that is still running when a newer value
                // arrives.
                customDomainNotify(it)
            }
        } catch (e: CancellationException) {
            // Cancellation is logged as a warning here rather than rethrown.
            Log.w(TAG, "关闭自定义访问域名监听")
        }
    }
}

private const val TAG = "SysModule.startCustomDomainCollection"
