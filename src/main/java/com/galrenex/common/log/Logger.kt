/*
 * Gathers the app's logging in one place and builds a feedback archive from it. After init, log
 * calls go through XLog to logcat and to dated files under the app's files/logs directory. Before
 * init, each call falls back to a single debug line in logcat. compressLog runs root shell
 * commands in a fixed order: it clears earlier output in the cache directory, symlinks the two log
 * directories there, optionally dumps logcat buffers beside them, and tars the result into one
 * gzip file. The path constants tie these steps together, since each command relies on paths an
 * earlier one created.
 */
package com.galrenex.common.log

import android.content.Context
import android.util.Log
import com.galrenex.common.BuildConfig
import com.galrenex.common.log.logcat.DumpLogcatConfig
import com.galrenex.common.log.logcat.LogcatType
import com.galrenex.common.log.logcat.DefaultDumpLogcatConfigs
import com.galrenex.common.utils.CommandUtils
import com.elvishew.xlog.LogConfiguration
import com.elvishew.xlog.LogLevel
import com.elvishew.xlog.XLog
import com.elvishew.xlog.flattener.ClassicFlattener
import com.elvishew.xlog.printer.AndroidPrinter
import com.elvishew.xlog.printer.file.FilePrinter
import com.elvishew.xlog.printer.file.backup.FileSizeBackupStrategy2
import com.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy
import com.elvishew.xlog.printer.file.naming.DateFileNameGenerator
import java.io.File
import java.util.concurrent.TimeUnit

object Logger {
    private const val TAG = "Logger"

    /**
     * Set only at the end of init; every log method checks it before touching XLog.
     */
    private var initialized = false

    val nsproTarName = "nspro"
    val cubeTarName = "cube"
    val logcatTarName = "logcat"
    val tmpPath = "/data/data/com.veltaFen/cache"

    val nsproLogs = "/data/data/com.veltaFen/files/logs"
    val cubeLogs = "/data/data/com.termux/files/home/data/.logs/node/bridge-cube"

    val logcatPath = "$tmpPath/${logcatTarName}"
    val linkCubeLogs = "${tmpPath}/${cubeTarName}"
    val linkNsproLogs = "${tmpPath}/${nsproTarName}"
    val feedbackPath = "${tmpPath}/feedback.tar.gz"

    /**
     * A second call does nothing, so only the first Context's files directory decides where log
     * files go.
     */
    fun init(context: Context) {
        if (initialized) {
            Log.d(TAG, "已经初始化过了")
            return
        }

        val config = LogConfiguration.Builder().logLevel(LogLevel.ALL).tag("NSPro").build()

        val filePath = File(context.filesDir, "logs").absolutePath
        // Files rotate at 20 MB keeping one backup, and files not modified within one day are
        // deleted.
        val fp = FilePrinter.Builder(filePath)
            .fileNameGenerator(DateFileNameGenerator())
            .backupStrategy(FileSizeBackupStrategy2(20 * 1024 * 1024L, 1)) // 20MB
            .cleanStrategy(FileLastModifiedCleanStrategy(TimeUnit.DAYS.toMillis(1)))
            .flattener(ClassicFlattener())
            .build()

        XLog.init(config, AndroidPrinter(true), fp)

        initialized = true
    }

    fun d(tag: String, message: Any) {
        // Before init the message goes to logcat at debug level under the Logger tag, whatever the
        // requested level or caller tag, and is never written to a file.
        if (!initialized) {
            Log.d(TAG, "XLog 还没初始化: $message")
            return
        }
        XLog.tag(tag).d(message)
    }

    fun i(tag: String, message: Any) {
        if (!initialized) {
            Log.d(TAG, "XLog 还没初始化: $message")
            return
        }
        XLog.tag(tag).i(message)
    }

    fun w(tag: String, message: Any) {
        if (!initialized) {
            Log.d(TAG, "XLog 还没初始化: $message")
            return
        }
        XLog.tag(tag).w(message)
    }

    fun e(tag: String, message: Any, e: Throwable? = null) {
        if (!initialized) {
            Log.d(TAG, "XLog 还没初始化: $message")
            return
        }
        XLog.tag(tag).e(message)
        // The throwable reaches only Log.e, so its stack trace shows in logcat but not in the log
        // file.
        e?.let {
            Log.e(tag, message.toString(), it)
        }
    }

    fun v(tag: String, message: Any) {
        if (!initialized) {
            Log.d(TAG, "XLog 还没初始化: $message")
            return
        }
        XLog.tag(tag).v(message)
    }

    suspend fun cleanLinkAndTar() {
        val cmdArray =
            arrayOf("rm -rf", linkNsproLogs, linkCubeLogs, logcatPath, feedbackPath)
        // Joins the parts with single spaces into one command line, such as "rm -rf
        // /data/data/com.veltaFen/cache/nspro" followed by the other three paths. Removing old
        // links matters, because ln -s onto an existing directory link would put the new link
        // inside the target.
        val cmd = cmdArray.reduce { acc, cur -> "$acc $cur" }
        val result = CommandUtils.execRootCommand(cmd)
        d(TAG, "cleanLinkAndTar 结果 : ${result}")
    }

    private suspend fun dumpLogcatByBuffer(
        configs: Map<LogcatType, DumpLogcatConfig> = DefaultDumpLogcatConfigs
    ) {
        val mkdirCmd = "mkdir -p ${logcatPath}"
        // 确保路径存在
        val result = CommandUtils.execRootCommand(mkdirCmd)
        d(TAG, "mkdirLogcat 结果 : ${result}")

        configs.forEach {
            val buffer = it.key.value
            val size = it.value.size
            val format = it.value.format
            // -d dumps the buffer and exits, and tail -c keeps only the last size megabytes (size
            // 2 gives tail -c 2M). Each buffer is written to its own file named after the buffer
            // value.
            val cmd = "logcat -b $buffer -v ${format.value} -d | tail -c ${size}M > $logcatPath/$buffer.log"
            val result = CommandUtils.execRootCommand(cmd)
            d(TAG, "saveLogcat ${it.key} 结果 : ${result}")
        }
    }

    suspend fun compressLog(): String {
        // Runs first so stale links and the previous archive are gone before new ones are created.
        cleanLinkAndTar()
        val logDirs = mutableListOf(
            nsproTarName,
            cubeTarName
        )
        // 打软链接
        val lsCmdNspro =
            "ln -s ${nsproLogs} $linkNsproLogs"
        val resultNspro = CommandUtils.execRootCommand(lsCmdNspro)
        val lsCmdBridge = "ln -s ${cubeLogs} $linkCubeLogs"
        val resultBridge = CommandUtils.execRootCommand(lsCmdBridge)
        d(TAG, "linkNspro 结果 : $resultNspro")
        d(TAG, "linkCube 结果 : $resultBridge")
        // 是否包含 Logcat
        d(TAG, "反馈时是否携带 Logcat ${BuildConfig.INCLUDE_LOG_CAT}")
        if (BuildConfig.INCLUDE_LOG_CAT) {
            dumpLogcatByBuffer()
            logDirs.add(logcatTarName)
        }
        // 打包
        val tarCmd =
            "cd $tmpPath && tar -czf $feedbackPath -h ${logDirs.joinToString(" ")}"
        val result = CommandUtils.execRootCommand(tarCmd)
        d(TAG, "tar 反馈文件结果 : $result")
        val uid = android.os.Process.myUid()
        // The archive is created by root, so ownership is handed to this app's uid so the app can
        // read it.
        val chmodCmd = "chown -R $uid:$uid $feedbackPath"
        CommandUtils.execRootCommand(chmodCmd)
        // The path is returned whatever the commands reported; their results are only logged.
        return feedbackPath
    }
}
