/*
 * Resolves the host and port of the websocket server. getServerInfo returns the in-memory value,
 * else the JSON stored in SecureConfigManager unless its host starts with "test-", else it calls
 * fetchServerInfo, which keeps posting DispatchRequest until a reply carries a domain or IP. A
 * successful fetch updates both the in-memory field and the stored JSON, so later calls skip the
 * network. Companion helpers turn a ServerInfo into a ws or wss URL and convert it to and from
 * JSON.
 */
package com.galrenex.websocket.utils

import android.content.Context
import android.util.Log
import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.setting_config.ConfigConstants
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.websocket.requests.DispatchRequest
import kotlinx.coroutines.delay
import org.json.JSONObject

/*
    查询服务器信息的workFlow
 */
class ServerInfoManager (context: Context) {
    data class ServerInfo(
        var IP:String,
        var port:Long,
        var domain:String
    )
    /**
     * Set by an accepted stored value or a successful fetch; nothing in this class clears it.
     */
    private var _serverInfo:ServerInfo? = null

    /**
     * Delays run 1000, 1500, 2250 ms and so on; from the twelfth call on, 1000 × 1.5^11 ≈ 86 500
     * is cut to 60 000. With Int.MAX_VALUE attempts, the -1 return is never reached in practice.
     */
    private val serverInfoRetryPolicy = ExponentialBackoffPolicy(
        initialDelayMs = 1000,
        maxDelayMs = 60_000,
        maxAttempts = Int.MAX_VALUE,
        factor = 1.5
    )

    private val mContext:Context = context

    companion object {
        const val TAG:String = "ServerInfoManager"
        fun serverInfo2wsUrl(serverInfo: ServerInfo):String {
            return (if (System.getProperty("panel.cloud")?.startsWith("http://") == true) "ws://" else "wss://") + (if (serverInfo.domain.isNotEmpty()) serverInfo.domain else serverInfo.IP) + ":" + serverInfo.port + "/api/ws"
        }

        fun serverInfo2JSONString(serverInfo: ServerInfo):String {
            val jsonObject = JSONObject()
            jsonObject.put("IP", serverInfo.IP)
            jsonObject.put("port", serverInfo.port)
            jsonObject.put("domain", serverInfo.domain)
            return jsonObject.toString()
        }

        /**
         * Returns null when any of the three keys is missing; malformed JSON or a non-numeric port
         * throws from org.json instead.
         */
        fun JSONString2ServerInfo(jsonString: String):ServerInfo? {
            val dispatchInfoJson = JSONObject(jsonString)
            return if (
                dispatchInfoJson.has("IP")
                &&
                dispatchInfoJson.has("port")
                &&
                dispatchInfoJson.has("domain")
                ) {
                ServerInfo(
                    IP = dispatchInfoJson.getString("IP"),
                    port = dispatchInfoJson.getLong("port"),
                    domain = dispatchInfoJson.getString("domain")
                )
            } else {
                null
            }
        }
    }

    suspend fun getServerInfo():ServerInfo {
        if (_serverInfo != null) {
            return _serverInfo!!
        }

        // An empty stored string skips parsing. A parse exception here is not caught and reaches
        // the caller.
        val serverInfo = SecureConfigManager.getString(ConfigConstants.WS_DISPATCH_INFO)
        val serverInfoObject = if (serverInfo.isNotEmpty()) {
            JSONString2ServerInfo(serverInfo) }
            else { null }

        // 有记录且不是测试地址时直接使用，否则重新获取
        if (
            serverInfoObject != null &&
            !(
                (if (serverInfoObject.domain.isNotEmpty())serverInfoObject.domain else serverInfoObject.IP
                    ).startsWith("test-"))
        ) {
            // Kept in memory so the next call returns before reading the store.
            _serverInfo = serverInfoObject
            return serverInfoObject
        }

        // A missing entry, one lacking keys, or a "test-" host falls through to a network fetch
        // that suspends until it succeeds.
        return fetchServerInfo()
    }

    /**
     * Replaces both the in-memory value and the stored JSON even when a value already exists.
     */
    suspend fun refreshServerInfo() {
        fetchServerInfo()
    }

    private suspend fun fetchServerInfo():ServerInfo {
        // Called at the start of every fetch, ahead of the putString done on success.
        SecureConfigManager.initialize(mContext)

        // The only normal exit is the return below; cancellation surfaces as an exception from a
        // delay.
        while (true) {
            try {
                Log.d(TAG, "开始获取服务器信息... 第${serverInfoRetryPolicy.currentAttempt + 1}次尝试")

                val dispatchRequest = DispatchRequest(mContext)
                val httpClient = HttpClient.getInstance()
                val dispatchRet = httpClient.execute(dispatchRequest)

                // 处理结果
                if (dispatchRet.isSuccess) {
                    val data = dispatchRet.getOrNull()

                    if (data == null) {
                        // A success without data retries at once, with no delay and no backoff
                        // step.
                        continue
                    }

                    // Either host field is enough; the port is taken as given and is 0 if the
                    // reply left it out.
                    if (data.domain.isNotEmpty() || data.IP.isNotEmpty()) {
                        _serverInfo = ServerInfo(
                            IP=data.IP,
                            domain = data.domain,
                            port = data.port
                        )

                        // Written under the same key getServerInfo reads first.
                        SecureConfigManager.putString(ConfigConstants.WS_DISPATCH_INFO, serverInfo2JSONString(_serverInfo!!))
                        Logger.d(TAG, "获取服务器信息成功: $_serverInfo")
                        return _serverInfo!!
                    } else {
                        Logger.e(TAG, "获取服务器信息失败，响应为空或无效，准备重试")
                        // Empty hosts, failed results and exceptions each take one backoff step
                        // before the next try.
                        val waitTime = serverInfoRetryPolicy.getNextDelayMs()
                        Logger.d(TAG, "将在 ${waitTime}ms 后重试获取服务器信息")
                        delay(waitTime)
                    }
                } else {
                    Logger.d(TAG, "请求不成功")
                    val waitTime = serverInfoRetryPolicy.getNextDelayMs()
                    Logger.d(TAG, "将在 ${waitTime}ms 后重试获取服务器信息")
                    delay(waitTime)
                }
            } catch (e: Exception) {
                // Errors from building or executing the request are logged and retried like failed
                // results.
                Logger.e(TAG, "获取服务器信息异常: ${e.message}$e")
                val waitTime = serverInfoRetryPolicy.getNextDelayMs()
                Logger.d(TAG, "将在 ${waitTime}ms 后重试获取服务器信息")
                delay(waitTime)
            }
        }
    }
}
