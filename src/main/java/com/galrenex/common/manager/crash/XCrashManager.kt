/*
 * Sets up xCrash so Java, native and ANR crashes are written as logs under the app's files/crash
 * directory, and copies each finished crash log onto the end of the newest date-named file in
 * files/logs. Crash, native crash and ANR events all go to normalCallback. It marks the run as
 * crashed when the crash is in the main process, then calls saveCrashInfoToLoggerFile. The fast
 * ANR hook goes straight to saveCrashInfoToLoggerFile. init must run before any crash can reach
 * these callbacks.
 */
package com.galrenex.common.manager.crash

import android.content.Context
import android.util.Log
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.utils.ProcessUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.DateTimeParseException
import xcrash.ICrashCallback
import xcrash.TombstoneManager
import xcrash.XCrash

class XCrashManager(private val mContext: Context) {

    companion object {
        private const val TAG = "XCrashManager"

        @Volatile
        private var instance: XCrashManager? = null

        // 获取单例实例的方法
        fun getInstance(context: Context): XCrashManager {
            // Returns the stored instance when one exists; otherwise builds one from the given
            // context and stores it, so every later context argument is ignored.
            return instance ?: synchronized(this) {
                XCrashManager(context).also {
                    instance = it
                }
            }
        }
    }

    /*
     * callback when java / native / anr crashed
     *
     * @param logPath  The path of the crash info file which is being written.
     * @param emergency  Crash summary info (for creating crash issue's title),
     *                 it is also a part of the crash info file which is being written.
     */
    private val normalCallback = object : ICrashCallback {
        // When emergency is non-null the log is copied as is; only when it is null is the extra
        // section appended to the log file before the copy.
        override fun onCrash(logPath: String?, emergency: String?) {
            Log.d(
                TAG,
                "log path: ${logPath ?: "(null)"}, emergency: ${
                    emergency ?: "(null)"
                }"
            )
            // The crashed flag is set only from the main process, but the log copy below happens
            // in every process.
            if (ProcessUtils.isMainProcess(mContext)) {
                markAppCrashed()
            }

            if (emergency != null) {
                saveCrashInfoToLoggerFile(logPath, emergency)
                return
            }
            // add custom crash info section
            TombstoneManager.appendSection(logPath, "app start crash", "something make app crash")

            saveCrashInfoToLoggerFile(logPath, null)
        }
    }

    /**
     * callback for ANR error
     *
     * @param logPath   The path of the crash info file which is being written.
     * @param emergency Crash summary info (for creating crash issue's title),
     *                  it is also a part of the crash info file which is being written.
     */
    private val anrFastCallback = object : ICrashCallback {
        // Skips the main-process flag and the extra section, and only copies the log file.
        override fun onCrash(logPath: String?, emergency: String?) {
            Log.d(TAG, "anrFastCallback is called")
            saveCrashInfoToLoggerFile(logPath, emergency)
        }
    }

    private fun markAppCrashed() {
        // initialize is called right before each write, so the flag write does not rely on any
        // earlier call in this class.
        SecureConfigManager.initialize(mContext)
        SecureConfigManager.putBooleanSync("LAST_RUN_CRASHED", true)
    }

    fun init() {
        Log.d(TAG, "init(): xCrash SDK init: start")
        // Crash logs go in files/crash, kept apart from the files/logs directory that crash logs
        // are copied into.
        val crashLogDir = mContext.filesDir.toString() + "/crash"
        Log.d(TAG, "init(): xCrash crashLogDir: $crashLogDir")
        XCrash.init(
            mContext, XCrash.InitParameters()
                .setJavaLogCountMax(10)
                .setJavaDumpAllThreadsWhiteList(
                    arrayOf("^main$", "^Binder:.*", ".*Finalizer.*")
                )
                .setJavaDumpAllThreadsCountMax(10)
                .setJavaCallback(normalCallback)
                .setNativeRethrow(true)
                .setNativeLogCountMax(10)
                .setNativeDumpAllThreadsWhiteList(
                    arrayOf(
                        "^xcrash\\.sample$",
                        "^Signal Catcher$",
                        "^Jit thread pool$",
                        ".*(R|r)ender.*",
                        ".*Chrome.*"
                    )
                )
                .setNativeDumpAllThreadsCountMax(10)
                .setNativeCallback(normalCallback)
                .setAnrRethrow(true)
                .setAnrLogCountMax(10)
                .setAnrCallback(normalCallback)
                .setAnrFastCallback(anrFastCallback)
                .setLogDir(crashLogDir)
                .setLogFileMaintainDelayMs(1000)
        )

        Log.d(TAG, "init(): xCrash tombstones size: ${TombstoneManager.getAllTombstones().size}")
        // Once more than 10 tombstones exist, all of them are removed, not just the extra ones:
        // with 11 present, 0 remain.
        if (TombstoneManager.getAllTombstones().size > 10) {
            TombstoneManager.clearAllTombstones()
        }
    }


    /**
     * Returns the path of the newest date-named file in files/logs, or null when the directory is
     * missing, empty or has no name that parses as a date.
     */
    private fun getLastLoggerFilePath(): String? {
        val logFileDir = File(mContext.filesDir, "logs")
        return logFileDir.absolutePath.getFilesSortedByDateDesc().map { it.absolutePath }
            .firstOrNull()
    }

    private fun String.getFilesSortedByDateDesc(): List<File> {
        val dir = File(this)
        val dateFormatter = DateTimeFormatter.ISO_DATE // 假设文件名格式为ISO 8601日期

        // listFiles gives null when the path is not a readable directory, and that case becomes an
        // empty list.
        val files = dir.listFiles() ?: return emptyList()
        // 只保留文件名能正确解析为日期的文件
        val fileDatePairs = files.mapNotNull { file ->
            val dateString = file.nameWithoutExtension // 如果文件有扩展名，去掉扩展名
            try {
                // The name without its extension must parse as an ISO date; files whose names fail
                // to parse are dropped rather than sorted.
                val date = LocalDate.parse(dateString, dateFormatter)
                Pair(file, date)
            } catch (e: DateTimeParseException) {
                // 如果文件名不符合预期，则忽略该文件
                null
            }
        }

        // 根据日期降序排序文件
        return fileDatePairs.sortedByDescending { it.second }.map { it.first }
    }

    private fun saveCrashInfoToLoggerFile(logPath: String?, emergency: String?) {
        val finalLoggerFilePath = getLastLoggerFilePath()
        Log.i(
            TAG,
            "saveCrashInfoToLoggerFile(): logPath: $logPath, emergency: $emergency, \nfinalLoggerFilePath: $finalLoggerFilePath"
        )

        // A copy needs both a crash log path and a target file; emergency is only logged, never
        // written.
        if (logPath != null && finalLoggerFilePath != null) {
            Log.i(
                TAG,
                "saveCrashInfoToLoggerFile(): mergeResult: ${
                    mergeFiles(
                        logPath,
                        finalLoggerFilePath
                    )
                }"
            )
        }
    }

    /**
     * Appends the whole source file to the end of the target and returns true only when every byte
     * was written. It returns false if either file cannot be opened or any read or write fails.
     */
    fun mergeFiles(sourceFilePath: String, targetFilePath: String): Boolean {
        try {
            FileInputStream(sourceFilePath).use { fis ->
                try {
                    // The second argument true opens the target in append mode, so earlier content
                    // is kept.
                    FileOutputStream(targetFilePath, true).use { fos ->
                        val buffer = ByteArray(4096)
                        var bytesRead: Int
                        // read returns -1 at end of file; a 10000-byte source is copied as 4096,
                        // 4096 and 1808 bytes.
                        while (fis.read(buffer).also { bytesRead = it } != -1) {
                            fos.write(buffer, 0, bytesRead)
                        }
                    }
                    return true
                } catch (e: Exception) {
                    Log.e(TAG, "mergeFiles(): catch error: ${e.message}", e)
                    return false
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "mergeFiles(): catch final error: ${e.message}", e)
        }
        return false
    }


}
