/*
 * On launch, checks whether the Termux environment exists and either starts the Termux service or
 * restores the environment behind a progress dialog. Either way it then calls
 * SettingUtil.handleLoginNotify and OtaStrongReminderManager.initialize.
 */
package com.galrenex.nspanelpro.ui.activity

import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.manager.EnvManager
import com.galrenex.nspanelpro.ui.manager.OtaStrongReminderManager
import com.galrenex.nspanelpro.utils.SettingUtil
import com.galrenex.termux.TermuxService

internal suspend fun MainActivity.checkTermuxEnvOnLaunch() {
    val hasEnv = EnvManager.hasTermuxEnv()
    Logger.d(MainActivity.TAG, "每次重启进入主页时判断有无 termux 环境 $hasEnv")
    if (hasEnv) {
        TermuxService.startTermuxService(this)
    } else {
        // Restoring suspends this function until it ends, and progress callbacks update the
        // dialog. The dialog is dismissed both when restoring completes and when it throws an
        // Exception, so it doesn't stay on screen after a failure.
        try {
            // 显示进度对话框
            showInstallProgressDialog()
            // 执行恢复操作
            EnvManager.restoreTermuxEnv(this) { progress ->
                updateInstallProgress(progress)
            }
            // 恢复完成后关闭对话框
            dismissInstallProgressDialog()
        } catch (e: Exception) {
            // 如果出错也要关闭对话框
            dismissInstallProgressDialog()
            Logger.d(MainActivity.TAG, "初始化 termux 环境异常: $e")
        }
    }
    // Runs whether the environment already existed, was restored, or failed to restore.
    SettingUtil.handleLoginNotify(this)
    OtaStrongReminderManager.initialize(this)

}
