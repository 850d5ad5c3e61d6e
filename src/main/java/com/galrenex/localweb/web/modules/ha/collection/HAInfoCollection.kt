/*
 * Starts an IO coroutine that calls authStatusNotify whenever the service's current HA info flow
 * emits, so config changes trigger the same notification as auth status changes.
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

private const val TAG = "HAModule.HAInfoCollection"

fun CoroutineScope.startHAInfoCollection(): Job = launch(Dispatchers.IO) {
    try {
        ServiceManager.syncHAToMatterService!!.currentHAInfoFlow.collect {
            Logger.d(TAG, " HA 鉴权配置信息改变: $it")
            authStatusNotify()
        }
    } catch (e: CancellationException) {
        // Cancelling the returned Job ends up here: collection stops, a warning is logged, and the
        // cancellation is not rethrown.
        Log.w(TAG, "关闭 HA 鉴权配置信息监听")
    } catch (e: Exception) {
        Logger.e(TAG, "HA 鉴权配置信息监听失败", e)
    }
}
