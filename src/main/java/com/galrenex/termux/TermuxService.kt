/*
 * Keeps the com.termux process alive through a foreground service that runs a root-shell watchdog.
 * onCreate builds an IO coroutine scope. The first onStartCommand posts the ongoing notification
 * and starts a loop that runs once a minute until onDestroy cancels the scope. On each pass,
 * hasTermuxEnv must be true, and then checkTermux decides whether the process is missing or has
 * changed pid; in that case the Termux boot service is started through "am".
 */
package com.galrenex.termux

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.app.NotificationCompat
import androidx.lifecycle.LifecycleService

import com.galrenex.common.log.Logger
import com.galrenex.common.utils.CommandUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TermuxService : LifecycleService() {
    /**
     * Created in onCreate and cancelled in onDestroy; SupervisorJob keeps one failed child from
     * cancelling the scope.
     */
    private var ioScope: CoroutineScope? = null
    /**
     * Stops repeated start commands from launching a second watchdog loop; cleared only in
     * onDestroy.
     */
    private var isRunning = false

    private fun startAsForeground() {
        val channelId = "termux_guard"
        val channel = NotificationChannel(channelId, "Termux guard service", NotificationManager.IMPORTANCE_LOW)
        channel.description = "keep termux alive"
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.createNotificationChannel(channel)

        val notification: Notification = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(android.R.drawable.stat_notify_sync)
            .setContentTitle("keep termux")
            .setContentText("keep termux running")
            .setOngoing(true)
            .build()

        // A fixed notification id of 1, so a repeated call replaces the same notification.
        startForeground(1, notification)
    }

    override fun onCreate() {
        super.onCreate()
        ioScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
        Logger.d(TAG, "onCreate... ")
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (isRunning) {
            Logger.d(TAG, "任务已在运行，忽略此次 onStartCommand 调用。")
            return START_NOT_STICKY
        }
        isRunning = true

        startAsForeground()

        super.onStartCommand(intent, flags, startId)
        Logger.d(TAG, "onStartCommand... ${ioScope}")

        // 周期性检查 termux 进程，被 kill 时重新拉起
        ioScope?.launch {
            while (isActive) {
                // The delay comes first, so the first check runs 60 s after start.
                delay(CHECK_DELAY) // 检查间隔
                try {
                    val hasTermuxEnv = TermuxUtils.hasTermuxEnv()
                    // A missing environment is only logged; no restart is attempted.
                    if (!hasTermuxEnv) {
                        Logger.e(TAG, " 异常，预期 termux 环境肯定 ready  $hasTermuxEnv")
                    } else if (!checkTermux()) {
                        Logger.e(TAG, " 监控到 termux 进程被 kill ")
                        launchTermux()
                    }
                } catch (e: Exception) {
                    // Catching per pass keeps one failing root command from ending the loop.
                    Logger.e(TAG, "Error checking/restarting Termux: $e")
                }
            }
        }

        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        super.onBind(intent)
        return null
    }

    /**
     * Returns true if the pid matches the stored one, or if none was stored (it is then saved).
     * Example: stored "1234" and read "5678" kills 5678, clears the store and returns false. Empty
     * output also clears the store and returns false.
     */
    private suspend fun checkTermux(): Boolean {
        Logger.d(TAG, "检查 termux 进程...")
        val currentPid = CommandUtils.execRootCommand("pidof com.termux")
        Logger.d(TAG, "pid > $currentPid ${currentPid.isNotEmpty()}")

        if (currentPid.isEmpty()) {
            lastKnownPid = null
            return false
        } else if (lastKnownPid == null) {
            lastKnownPid = currentPid
            return true
        } else if (lastKnownPid != currentPid) {
            Logger.d(TAG, "检查到两次 termux 进程不一致，需要 kill 掉进程 lastKnownPid:$lastKnownPid currentPid:$currentPid")
            killOldTermuxProcess(currentPid)
            lastKnownPid = null
            Logger.d(TAG, "重新 launchTermux")
            return false
        }

        return true
    }

    /**
     * Sends SIGKILL through the root shell, then waits one second before the caller relaunches; a
     * failure is only logged.
     */
    private suspend fun killOldTermuxProcess(pid: String?) {
        Logger.d(TAG, "Termux PID changed, killing  process: $pid")
        try {
            CommandUtils.execRootCommand("kill -9 $pid")
            delay(1000)
        } catch (e: Exception) {
            Logger.e(TAG, "Failed to kill old Termux process: $e")
        }
    }

    private suspend fun launchTermux() {
        Logger.d(TAG, "拉起 termux boot app...")
        CommandUtils.execRootCommand(
            "am start-foreground-service -n com.termux.boot/.BootBackgroundService"
        )
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancelling the scope ends the loop; clearing isRunning lets a later start launch a new
        // one.
        ioScope?.cancel()
        isRunning = false
    }

    companion object {
        const val TAG = "TermuxService"
        /**
         * Kept in the companion object, so it outlives a single service instance within the
         * process.
         */
        private var lastKnownPid: String? = null
        private const val CHECK_DELAY = 60 * 1000L

        /**
         * Uses startForegroundService, so startAsForeground must post the notification soon after.
         */
        fun startTermuxService(context: Context) {
            Logger.d(TAG, " termux 环境已 ready，开启环境守护检测... ")
            context.startForegroundService(
                Intent(
                    context.applicationContext,
                    TermuxService::class.java
                )
            )
            Logger.d(TAG, "TermuxService startService")
        }
    }
}
