/*
 * Compresses the logs, uploads the archive through a retry wrapper, and writes the outcome into a
 * BooleanRef shared with the caller.
 */
package com.galrenex.nspanelpro.ui.toplayer.settingsFragment

import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.utils.FileHandleUtil
import kotlin.jvm.internal.Ref
import kotlin.time.Duration

internal class LogSubmitCoroutine(
    private val upLoadFileSuccess: Ref.BooleanRef,
    private val fragment: AboutSettingFragment
) {
    suspend fun run() {
        try {
            // 先压缩日志，再按重试策略上传压缩后的文件
            val feedbackPath = Logger.compressLog()
            upLoadFileSuccess.element =
                FileHandleUtil.retry(1, Duration.parse("1s"), { it }) {
                    FileHandleUtil.upLoadFile(
                        feedbackPath,
                        fragment.requireContext()
                    )
                }
            Logger.d("AboutSettingFragment", "上传日志结果: $upLoadFileSuccess")
        } catch (e: Exception) {
            Logger.e("AboutSettingFragment", "上传日志异常 catch error: $e")
        }
    }
}
