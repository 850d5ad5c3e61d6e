/*
 * Re-sends screen saver information through screenSaverInfoNotify on an IO coroutine each time the
 * repository's screen saver list changes, until the returned Job is cancelled.
 */
package com.galrenex.localweb.web.modules.sys.collection

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.screen_saver.ScreenSaverRepository
import com.galrenex.localweb.web.modules.sys.notifier.screenSaverInfoNotify
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

private const val TAG = "SysModule.startScreenSaverInfoCollection"

fun CoroutineScope.startScreenSaverInfoCollection(): Job{
    return launch(Dispatchers.IO){
        try {
            Logger.d(TAG,"监听屏保信息")
            ScreenSaverRepository.getScreenSaverListFlow()
                .distinctUntilChanged()
                .collect{
                    screenSaverInfoNotify()
                }
        }catch (_: CancellationException){
            Log.w(TAG,"关闭屏保信息监听")
        }catch (e: Exception){
            Logger.e(TAG,"监听屏保信息失败: $e")
        }
    }
}
