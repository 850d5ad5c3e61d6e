/*
 * Runs at most one OTA installation at a time on a background scope, so the work keeps going after
 * the caller's coroutine is cancelled. The execute method claims the _isHandling flag, launches
 * the install, and returns right after launching. The launched coroutine asks the OTA service to
 * install and turns its Result into exactly one UI callback. Its finally block clears the flag so
 * that a later call can start again.
 */
package com.galrenex.common.ota

import com.galrenex.common.log.Logger
import com.galrenex.common.model.OtaInstallException
import com.galrenex.common.model.OtaInstallExceptionCode
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 统一 OTA 安装执行器
 *
 * 安装过程在独立的 CoroutineScope 中执行，不随调用方的协程取消而中断
 */
object OtaInstallExecutor {
    private const val TAG = "OtaInstallExecutor"

    /**
     * 标记当前是否正在处理 OTA
     *
     * 使用 AtomicBoolean 保证原子性操作
     */
    private val _isHandling = AtomicBoolean(false)

    /**
     * 用于执行 OTA 安装的协程作用域
     *
     * 使用 SupervisorJob 确保单个协程失败不会影响其他协程
     * 在 Dispatchers.IO 上执行
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Handling means the flag was already taken, so nothing was launched and onStart never ran.
     * AlreadyInstalling means the service reported Duplicate after onStart had already run.
     */
    enum class OtaInstallConflict {
        /**
         * 正在处理中
         */
        Handling,

        /**
         * 重复安装中
         */
        AlreadyInstalling
    }

    /**
     * 执行 OTA 安装流程
     *
     * @param origin 调用来源，用于日志标识
     * @param onStart 安装开始时的回调（通常用于显示 Loading）
     * @param onDuplicate 重复升级时的回调（通常用于显示提示 Toast）
     * @param onDownloadNotCompleted 固件包未下载完成时的回调（通常用于显示下载中提示）
     * @param onFailed 失败时的回调（通常用于隐藏 Loading 并显示失败 Toast）
     * @param onSuccess 安装完成后的回调，参数表示是否需要关闭弹窗（通常用于隐藏 Loading）
     *
     * 注意：安装过程在独立的 CoroutineScope 中执行，调用方取消后安装也会继续进行，直到完成或失败
     */
    suspend fun execute(
        origin: String = "",
        onStart: suspend () -> Unit = { CommonUIDelegateManager.getDelegate()?.showLoading() },
        onDuplicate: suspend (OtaInstallConflict) -> Unit = { conflict ->
            if (conflict == OtaInstallConflict.AlreadyInstalling) {
                // Loading is hidden only for AlreadyInstalling, because in the Handling case this
                // call never showed it.
                CommonUIDelegateManager.getDelegate()?.hideLoading()
            }
            CommonUIDelegateManager.getDelegate()?.showUpgradingToast()
        },
        onDownloadNotCompleted: suspend () -> Unit = {
            CommonUIDelegateManager.getDelegate()?.let { delegate ->
                delegate.hideLoading()
                delegate.showDownloadingRemindToast()
            }
        },
        onFailed: suspend () -> Unit = {
            CommonUIDelegateManager.getDelegate()?.let { delegate ->
                delegate.hideLoading()
                delegate.showFailedToast()
            }
        },
        onSuccess: suspend (Boolean?) -> Unit = {
            if (it == true) {
                // For false or null, loading stays visible, so the caller must hide or reuse it.
                CommonUIDelegateManager.getDelegate()?.hideLoading()
            }
        }
    ) {
        // 防重复操作（原子性检查）
        if (!_isHandling.compareAndSet(false, true)) {
            // compareAndSet flips false to true in one step, so when two calls race only one of
            // them launches.
            Logger.w(TAG, "$origin 当前正在处理 OTA")
            // The running job still owns the flag here, and its finally block is what clears it.
            onDuplicate(OtaInstallConflict.Handling)
            return
        }

        // From here on the flag stays true until the launched coroutine reaches finally, and
        // execute itself returns without waiting.
        Logger.d(TAG, "$origin 开始处理 OTA")

        // 在独立作用域中执行，不受调用方协程取消的影响
        scope.launch {
            try {
                // 1. 开始安装时，调用开始回调（通常用于显示 Loading）
                onStart()

                // 2. 通过 ServiceManager 提供的 OtaService 执行实际的 OTA 安装
                val result = ServiceManager.otaService!!.installLatestOta()

                if (result.isFailure) {
                    // A failure whose exception is not an OtaInstallException gives a null code
                    // and falls through to else.
                    when ((result.exceptionOrNull() as? OtaInstallException)?.code) {
                        OtaInstallExceptionCode.Duplicate -> {
                            Logger.w(TAG, "$origin 升级重复")
                            onDuplicate(OtaInstallConflict.AlreadyInstalling)
                        }

                        OtaInstallExceptionCode.DownloadNotCompleted -> {
                            Logger.w(TAG, "$origin 存在未下载完成的固件包")
                            onDownloadNotCompleted()
                        }

                        else -> {
                            Logger.e(TAG, "$origin 升级失败", result.exceptionOrNull())
                            // NonCancellable keeps the failure UI from being skipped if the job is
                            // cancelled while onFailed suspends.
                            withContext(NonCancellable) {
                                onFailed()
                            }
                        }
                    }
                } else {
                    // The success value can be null, which onSuccess receives as is.
                    val needDismiss = result.getOrNull()
                    Logger.d(TAG, "$origin 升级成功，是否需要关闭弹窗：needDismiss=$needDismiss")
                    onSuccess(needDismiss)
                }
            } catch (e: Exception) {
                // This block also catches exceptions thrown by onStart or by any callback,
                // including CancellationException. All of them end in onFailed.
                Logger.e(TAG, "$origin 升级失败：${e.message}")
                onFailed()
            } finally {
                // 3. 执行完成时，重置标志
                _isHandling.set(false)
                // The reset above runs on every exit path, whether the install succeeded, failed
                // or threw.
                Logger.d(TAG, "$origin OTA 处理结束")
            }
        }
    }
}
