/*
 * Wraps a native library that reads and writes string values keyed by integer id, and adds a
 * retrying read on top of it. safeRead calls the native read up to retryCount times and counts
 * null, an empty string or any thrown error as a failed try. changeMode is never called by the
 * other members, so callers decide when to run it.
 */
package com.galrenex.common.static_message.jni

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.utils.VersionUtils
import java.io.DataOutputStream
import java.io.IOException

object Ioctrl {
    private const val TAG = "LOG_TAG_IOCTRL"
    private const val DEFAULT_RETRY_COUNT = 3
    private const val RETRY_DELAY_MS = 100L
    const val JNI_FAIL_STATE = -1
    const val JNI_SUCCESS_STATE = 1

    const val JNI_LICENSE_ID = 7
    const val JNI_OLD_ROOT_FLAG_ID = 8
    /**
     * The id is picked on every access from VersionUtils.is278(), so this property can give
     * different ids depending on that check.
     */
    val JNI_ROOT_FLAG_ID: Int
        get() {
            return if (VersionUtils.is278()) {
                22
            } else {
                9
            }
        }

    external fun read(id: Int): String?

    external fun write(id: Int, msg: String): Int

    external fun canWrite(): Int

    /**
     * Runs on first access to the object, so calling read, write, canWrite or any other non-const
     * member loads the library first; const values are inlined and do not trigger it.
     */
    init {
        System.loadLibrary("ioctrl")
        Log.i(TAG, "loadLibrary")
    }

    fun changeMode() {
        Log.i(TAG, "changeMode")
        try {
            // Commands go to the shell's standard input, and the final exit lets the shell end so
            // waitFor can return.
            val process = Runtime.getRuntime().exec("su")
            val outputStream =
                DataOutputStream(process.outputStream)
            outputStream.writeBytes("chmod 0666 /dev/vendor_storage\n")
            outputStream.flush()
            outputStream.writeBytes("exit\n")
            outputStream.flush()
            // 等待命令执行完成
            process.waitFor()
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e(TAG, "changeMode fail")
        } catch (e: InterruptedException) {
            e.printStackTrace()
            Log.e(TAG, "changeMode fail")
        }
    }

    /**
     * 安全的读取方法，带重试机制
     * @param id 读取的ID
     * @param retryCount 重试次数，默认3次
     * @param retryDelayMs 重试间隔时间（毫秒），默认100ms
     * @return 读取到的字符串，失败返回null
     */
    fun safeRead(id: Int, retryCount: Int = DEFAULT_RETRY_COUNT, retryDelayMs: Long = RETRY_DELAY_MS): String? {
        // Keeps only the latest thrown error, for the final log; an empty or null result leaves it
        // unchanged.
        var lastException: Throwable? = null

        // With the defaults this makes three tries with two 100 ms sleeps between them; a
        // retryCount of 0 or less skips the loop and returns null without calling read.
        for (attempt in 0 until retryCount) {
            try {
                val result = read(id)

                // 检查是否返回空字符串或null
                if (!result.isNullOrEmpty()) {
                    if (attempt > 0) {
                        Log.d(TAG, "read 第${attempt + 1}次尝试成功, id=$id")
                    }
                    return result
                }

                Log.w(TAG, "read 返回空结果, id=$id, 第${attempt + 1}次尝试")

            } catch (e: Throwable) {
                lastException = e
                Logger.e(TAG, "read 异常, id=$id, 第${attempt + 1}次尝试: ${e.message}")
            }

            // 如果不是最后一次尝试，等待一段时间再重试
            if (attempt < retryCount - 1) {
                try {
                    Thread.sleep(retryDelayMs)
                } catch (e: InterruptedException) {
                    // Restores the interrupt flag so the caller can still see it, then stops
                    // retrying and returns null.
                    Thread.currentThread().interrupt()
                    break
                }
            }
        }

        Logger.e(TAG, "read 重试${retryCount}次后仍失败, id=$id, lastException=${lastException?.message}")
        return null
    }
}
