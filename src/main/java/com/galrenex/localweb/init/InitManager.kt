/*
 * Makes sure the local web bundle is ready, copying it with copyFromOem when needed and checking
 * for newer content in the background. ensureReady answers at once when the assets are already
 * initialized, then starts an update check. Otherwise it copies on an IO thread and reports
 * success or failure through onReady. The companion mutex serializes copies across all instances.
 * A volatile flag stops update checks from overlapping.
 */
package com.galrenex.localweb.init

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * 功能：web 资源初始化状态的入口
 */
class InitManager(context: Context, bundleName: String = "web") {

    /**
     * Set just before the check launches and cleared in its finally block, so a failed or
     * up-to-date check still lets the next trigger run.
     */
    @Volatile
    private var updateCheckInFlight = false

    internal val assetManager = WebAssetManager(context, bundleName)
    /**
     * SupervisorJob keeps one failed launch from cancelling later ones. Main means the
     * asynchronous onReady calls run on the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    private companion object {
        // Shared by all instances: LocalWebModule.start builds a new InitManager on every start.
        val copyMutex = Mutex()
    }

    /**
     * 调用方调用此方法来确保 web 资源就绪。
     * 若资源已初始化，立即回调 onReady(true)，并在后台检查更新；
     * 否则在后台线程完成复制/初始化，并在完成后调用 onReady(success=true/false)，回调在主线程执行。
     */
    fun ensureReady(onReady: (success: Boolean) -> Unit = {}) {
        Log.d("LocalWebModule", "检查 local-web 资源是否就绪")
        if (assetManager.isInitialized()) {
            Logger.i("LocalWebModule", "Local web ${assetManager.webDir} 资源已初始化，先返回就绪状态")
            // In this branch onReady runs synchronously on the caller's thread, before the update
            // check starts.
            onReady(true)
            checkForUpdateInBackground()
            return
        }

        // 在后台线程执行同步的复制操作，完成后回调
        Logger.i("LocalWebModule", "Local web 资源未初始化，从初始目录引导")
        scope.launch {
            try {
                val success = copyMutex.withLock {
                    withContext(Dispatchers.IO) {
                        // Checks again inside the lock, since another instance may have finished
                        // copying while this one waited; the short-circuit then skips the copy.
                        assetManager.isInitialized() || assetManager.copyFromOem()
                    }
                }
                if (success) {
                    Logger.i("LocalWebModule", "从初始目录引导 Web 资源成功")
                    onReady(true)
                } else {
                    Logger.e("LocalWebModule",  "从初始目录引导 Web 资源失败")
                    onReady(false)
                }
            } catch (e: Exception) {
                Logger.e("LocalWebModule", "引导 local-web 资源错误: ${e.message}, error=$e")
                onReady(false)
            }
        }
    }

    private fun checkForUpdateInBackground() {
        if (updateCheckInFlight) {
            Logger.d("LocalWebModule", "已有更新检查在进行中，跳过本次触发")
            return
        }

        updateCheckInFlight = true
        scope.launch {
            try {
                val needsUpdate = withContext(Dispatchers.IO) {
                    assetManager.hasUpdate()
                }
                if (!needsUpdate) {
                    Logger.d("LocalWebModule", "web 资源已是最新，无需更新")
                    return@launch
                }

                Logger.i("LocalWebModule", "检测到新版本 web.zip，开始更新")
                // Takes the same mutex as the bootstrap copy, so an update copy and a bootstrap
                // copy never run at the same time.
                val success = copyMutex.withLock {
                    withContext(Dispatchers.IO) {
                        assetManager.copyFromOem()
                    }
                }
                Logger.i("LocalWebModule", "后台更新结果=$success")
            } catch (e: Exception) {
                Logger.e("LocalWebModule", "检查 web 更新出错: ${e.message}, error=$e")
            } finally {
                // Also runs after the early return when no update is needed.
                updateCheckInFlight = false
            }
        }
    }
}
