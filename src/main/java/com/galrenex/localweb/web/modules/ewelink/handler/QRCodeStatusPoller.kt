/*
 * Polls the QR-code login status for each WebSocket session every two seconds and pushes each
 * status to that session. When the status is authorized, it stores the credentials and sends the
 * login-success notifications. `start` swaps any existing poll for the session in a map guarded by
 * a mutex. The loop stops when the session is inactive, after five minutes, on a terminal status
 * or on an exception. `pollOnce` decides whether to stop, and `handleAuthorized` saves the data
 * before launching the notifications.
 */
package com.galrenex.localweb.web.modules.ewelink.handler

import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.LocalWebModule
import com.galrenex.localweb.web.WsSessionManager
import com.galrenex.localweb.web.modules.ewelink.api.QRCodeStatusRequest
import com.galrenex.localweb.web.modules.ewelink.api.QRCodeStatusResponseExtra
import com.galrenex.localweb.web.modules.ewelink.notifier.authQRCodeStatusNotify
import com.galrenex.localweb.web.modules.ewelink.notifier.devicesNotify
import com.galrenex.localweb.web.modules.ewelink.notifier.sceneNotify

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * 二维码扫码状态轮询器
 *
 * - 每 2 秒轮询一次扫码状态
 * - 每次轮询后将扫码状态推送给对应的 session
 * - 同一个 session 重复请求时自动取消旧轮询
 * - session 失效时停止该 session 的轮询
 * - 授权成功时自动持久化 token / userInfo 并触发登录成功回调
 *
 */
object QRCodeStatusPoller {

    /**
     * The SupervisorJob keeps one failed poll coroutine from cancelling the scope or the polls of
     * other sessions.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Maps each session id to its current poll job, with at most one job per session; it is read
     * and changed only while holding jobsLock.
     */
    private val jobs = mutableMapOf<String, Job>()
    private val jobsLock = Mutex()

    private const val INTERVAL_MS = 2_000L
    private const val MAX_POLL_DURATION_MS = 5 * 60 * 1000L // 5分钟超时

    /**
     * Returns at once, because the swap runs in a launched coroutine. When calls for the same
     * session overlap, the lock serializes them, and the call that takes the lock last keeps its
     * job.
     */
    fun start(sessionId: String, qrcode: String) {
        scope.launch {
            jobsLock.withLock {
                // 取消该 session 的旧轮询
                jobs.remove(sessionId)?.cancel()

                // Launched on scope rather than as a child, so the poll outlives the short
                // coroutine that holds the lock.
                val newJob = scope.launch {
                    val startTime = System.currentTimeMillis()
                    while (isActive) {
                        // 检查 session 是否仍然活跃
                        if (!WsSessionManager.isActiveSession(sessionId)) {
                            Logger.d("LocalWebModule", "session[$sessionId] 已失效，停止轮询")
                            break
                        }

                        // 超时检查
                        if (System.currentTimeMillis() - startTime > MAX_POLL_DURATION_MS) {
                            Logger.i("LocalWebModule", "session[$sessionId] 轮询超时，停止轮询")
                            authQRCodeStatusNotify(sessionId, "expired")
                            break
                        }

                        // A true result means a terminal status or an error.
                        val shouldStop = pollOnce(sessionId, qrcode)
                        if (shouldStop) break

                        delay(INTERVAL_MS)
                    }

                    // 轮询结束后从 jobs 中移除自己
                    jobsLock.withLock {
                        // Only removes the entry if it is still this job, so a poll that ends late
                        // cannot remove a newer job registered for the same session.
                        if (jobs[sessionId] == this@launch.coroutineContext[Job]) {
                            jobs.remove(sessionId)
                        }
                    }
                }
                jobs[sessionId] = newJob
            }
        }
    }

    /**
     * 单次轮询，返回是否应停止轮询
     */
    private suspend fun pollOnce(sessionId: String, qrcode: String): Boolean {
        // An exception stops polling, while a non-success result only skips this round.
        val result = try {
            HttpClient.getInstance()
                .execute(QRCodeStatusRequest(LocalWebModule.requireContext(), qrcode))
        } catch (e: Exception) {
            Logger.e("LocalWebModule", "session[$sessionId] 轮询二维码状态异常: ${e.message}")
            return true
        }

        if (!result.isSuccess) {
            // 失败：继续轮询
            return false
        }

        // 无数据视为异常，停止轮询
        val response = result.getOrNull() ?: return true
        // An empty status counts as expired. A 409 code forces "expired" whatever the status says,
        // so a 409 with "scanned" still ends the poll.
        val rawStatus = response.qrStatus.ifEmpty { "expired" }
        val qrStatus = if (response.code == 409) "expired" else rawStatus
        Logger.i("LocalWebModule", "session[$sessionId] 二维码扫码状态: $qrStatus")

        authQRCodeStatusNotify(sessionId, qrStatus)

        // Only "authorized" and "expired" are terminal; any other status keeps the loop running.
        return when (qrStatus) {
            "authorized" -> {
                handleAuthorized(response.extra)
                true
            }
            "expired" -> true
            else -> false  // 非终态：继续轮询
        }
    }

    /**
     * 处理授权成功：保存登录信息 + 触发登录成功副作用
     */
    private fun handleAuthorized(extra: QRCodeStatusResponseExtra) {
        // All three values are required. If any is missing, nothing is saved, and the log shows
        // only "***" or null for each value.
        val apikey = extra.user?.apikey
        val at = extra.at
        val rt = extra.rt
        if (apikey == null || at == null || rt == null) {
            // 只记录是否缺失，不输出凭据内容
            Logger.e(
                "LocalWebModule",
                "授权数据缺失，跳过登录信息保存: at=${at?.let { "***" }}, rt=${rt?.let { "***" }}, apikey=${apikey?.let { "***" }}"
            )
            return
        }

        // The logged-in flag is written before the user info is stored.
        SecureConfigManager.putBoolean(ConfigConstants.IS_LOGGED_IN, true)
        UserRepository.getInstance(LocalWebModule.requireContext()).setUserInfo(
            UserRepository.UserInfo(
                apikey = apikey,
                userRegion = extra.userRegion,
                at = at,
                rt = rt
            )
        )

        // Runs asynchronously, so pollOnce returns true without waiting for these notifications.
        scope.launch {
            LocalWebModule.notifyEWelinkLoginSuccess(extra.userRegion)
            devicesNotify()
            sceneNotify()
        }
    }
}
