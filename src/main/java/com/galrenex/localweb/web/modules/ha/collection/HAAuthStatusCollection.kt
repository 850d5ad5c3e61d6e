/*
 * Starts an IO coroutine that calls authStatusNotify for every value from the service's auth
 * status flow; cancelling the returned Job stops it.
 */
package com.galrenex.localweb.web.modules.ha.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.localweb.web.modules.ha.notifier.authStatusNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

private const val TAG = "HAModule.startHAAuthStatusCollection"

fun CoroutineScope.startHAAuthStatusCollection(): Job = launch(Dispatchers.IO) {
    try {
        ServiceManager.syncHAToMatterService!!.authHAStatusStateFlow.collect { status ->
            Logger.d(TAG, "HA 鉴权状态改变: $status")
            authStatusNotify()
        }
    } catch (e: CancellationException) {
        // This catch comes before the Exception catch because CancellationException is an
        // Exception subclass, so a normal stop logs a warning rather than an error.
        Log.w(TAG, "关闭 HA 鉴权状态监听")
    } catch (e: Exception) {
        Logger.e(TAG, "HA 鉴权状态监听失败", e)
    }
}
