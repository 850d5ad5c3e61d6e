/*
 * Tests whether the public internet is reachable by opening a TCP connection to a fixed host on
 * port 443 on the IO dispatcher. If the attempt throws, it waits and then tries again.
 */
package com.galrenex.common.manager.network

import com.galrenex.common.log.Logger
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

object InternetConnectivityChecker {

    private const val TAG = "InternetConnectivityChecker "

    private const val DOMAIN = "connectivitycheck.gstatic.com"

    private const val PORT = 443

    /**
     * 检测公网可达性
     * @param retryCount 重试次数
     * @param retryInterval 重试间隔（ms）
     * @return true表示公网可达
     */
    suspend fun checkInternetReachability(
        retryCount: Int = 1,
        retryInterval: Long = 1000L,
        source: String? = null,
    ): Boolean {
        return withContext(Dispatchers.IO) {
            try {
                // `use` closes the socket right after connect. A connect that takes longer than
                // 1000 ms throws and counts as a failed attempt.
                Socket().use { socket ->
                    socket.connect(
                        InetSocketAddress(DOMAIN, PORT),
                        1000,
                    )
                }
                Logger.d(TAG, "公网检测成功 source：$source")
                true
            } catch (_: Exception) {
                // 重试逻辑
                Logger.e(TAG, "公网检测失败，剩余重试次数：$retryCount | source：$source")
                // Each retry recurses with one fewer retry, so there are retryCount + 1 attempts
                // in all: with the default of 1, a failure waits 1000 ms, tries again with 0, and
                // a second failure returns false.
                if (retryCount > 0) {
                    delay(retryInterval)
                    checkInternetReachability(retryCount - 1, retryInterval, source)
                } else false
            }
        }
    }

}
