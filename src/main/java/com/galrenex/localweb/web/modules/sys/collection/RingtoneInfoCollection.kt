/*
 * Starts an IO coroutine that calls ringtoneInfoNotify each time the custom ringtone list changes.
 * The list itself is not passed on.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.localweb.web.modules.sys.notifier.ringtoneInfoNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val TAG = "SysModule.startRingtoneInfoCollection"

fun CoroutineScope.startRingtoneInfoCollection() = launch(Dispatchers.IO) {
    try {
        Logger.d(TAG, "监听铃声信息")
        //监听铃声变化
        RingtoneV2Repository.customRingtoneListFlow
            .distinctUntilChanged()
            .collect {
                ringtoneInfoNotify()
            }
    } catch (e: CancellationException) {
        // On the JVM, coroutine cancellation throws this type, so stopping the scope logs a
        // warning, not an error. This catch must stay before the Exception one.
        Log.w(TAG, "关闭铃声信息监听")
    } catch (e: Exception) {
        // Any other failure ends collection, and nothing here restarts it.
        Logger.e(TAG, "监听铃声信息失败: $e")
    }
}
