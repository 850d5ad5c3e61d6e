/*
 * Wraps a Paho MQTT v5 async client: launchMqtt builds the client and suspends in a retry loop
 * until it connects, and every completed connect re-subscribes to all configured topics at QoS 0,
 * with incoming messages handed to distributeMessage. publish tags each message with a sequence id
 * in its user properties, parks a CompletableDeferred under that id in pendingRequest and waits;
 * publishResponse, fed by whatever parses replies, removes and completes it. The mutex guards id
 * choice and registration against concurrent publishes. Besides Paho's automatic reconnect,
 * manualReconnect is scheduled on a lost-connection disconnect or a "not connected" publish error.
 * destroy stops retries, closes the client and cancels the scope, and launchMqtt can be called
 * again afterwards.
 */
package com.galrenex.common.mqtt

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.service_manager.MqttResponse
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import kotlinx.coroutines.sync.Mutex
import org.eclipse.paho.mqttv5.client.IMqttToken
import org.eclipse.paho.mqttv5.client.MqttActionListener
import org.eclipse.paho.mqttv5.client.MqttAsyncClient
import org.eclipse.paho.mqttv5.client.MqttCallback
import org.eclipse.paho.mqttv5.client.MqttConnectionOptions
import org.eclipse.paho.mqttv5.client.MqttDisconnectResponse
import org.eclipse.paho.mqttv5.client.persist.MemoryPersistence
import org.eclipse.paho.mqttv5.common.MqttException
import org.eclipse.paho.mqttv5.common.MqttMessage
import org.eclipse.paho.mqttv5.common.MqttSubscription
import org.eclipse.paho.mqttv5.common.packet.MqttProperties
import org.eclipse.paho.mqttv5.common.packet.UserProperty

/**
 * MQTT 连接管理类
 *
 * @param url mqtt broker 地址：tcp://xxx:1883
 * @param clientId 客户端 ID
 * @param userName 用户名
 * @param password 密码
 * @param topics mqtt 订阅主题列表
 * @param distributeMessage 消息分发方法
 */
class MqttManager(
    private val url: String,
    private val clientId: String,
    private val userName: String,
    private val password: String,
    internal val topics: List<String>,
    private val distributeMessage: (topic: String, mqttMessage: MqttMessage) -> Unit
) {
    companion object {
        private const val TAG = "MqttManager"

        /**
         * Milliseconds; with the default, publish and both publishWithoutResponse overloads give
         * up after 4 s.
         */
        private const val DEFAULT_REQUEST_TIMEOUT = 4000L
    }

    /**
     * Null until makeClient runs and again after destroy; calls go through ?. so they do nothing
     * while it is null.
     */
    private var mqttClient: MqttAsyncClient? = null
    /**
     * One in-memory store, reused by every client that makeClient creates.
     */
    private val persistence = MemoryPersistence()
    /**
     * Runs the subscribe and manualReconnect coroutines; destroy cancels and nulls it, and
     * launchMqtt creates a new one.
     */
    private var job: CoroutineScope? = CoroutineScope(Dispatchers.IO)
    /**
     * Keyed by the reqSequence id; entries are added in publish and leave through publishResponse,
     * a publish timeout or destroy.
     */
    private val pendingRequest = mutableMapOf<String, CompletableDeferred<MqttResponse>>()
    private val mutex = Mutex()
    /**
     * Gates both the startConnect loop and the lost-connection reconnect; only destroy sets it
     * false and launchMqtt sets it back to true.
     */
    private var shouldRetry = true
    /**
     * Clean start makes the broker drop any earlier session, so subscriptions must be sent again
     * on every connect, which connectComplete does; keep-alive is in seconds and the reconnect
     * delay cap in milliseconds.
     */
    private val connectOptions = MqttConnectionOptions().apply {
        isAutomaticReconnect = true
        isCleanStart = true
        setUserName(this@MqttManager.userName)
        setPassword(this@MqttManager.password.toByteArray())
        keepAliveInterval = 60
        maxReconnectDelay = 30000  // 最多 30秒 重试一次
    }

    /**
     * Notified from the Paho callback thread in disconnected and connectComplete.
     */
    private val connectionListeners = mutableListOf<MqttConnectionListener>()

    /**
     * Keeps manualReconnect from stacking coroutines: set when one is scheduled, cleared in that
     * coroutine's finally or by destroy.
     */
    private var isReconnecting = false

    fun addConnectionListener(listener: MqttConnectionListener) {
        connectionListeners.add(listener)
    }

    fun removeConnectionListener(listener: MqttConnectionListener) {
        connectionListeners.remove(listener)
    }

    /**
     * Creates a new client on every call, then suspends until connected or until destroy clears
     * shouldRetry, which can take indefinitely while the broker is unreachable; the catch covers
     * errors thrown while building the client.
     */
    suspend fun launchMqtt() {
        withContext(Dispatchers.IO) {
            try {
                // After destroy the scope is null, and without a new one subscribe and
                // manualReconnect could not launch anything.
                if (job == null) {
                    Logger.e(TAG, "job 被清空，重新赋值")
                    job = CoroutineScope(Dispatchers.IO)
                }
                shouldRetry = true
                makeClient()
                startConnect()
            } catch (e: MqttException) {
                Logger.e(TAG, "Client init error: ${e.message}")
            }
        }
    }

    /**
     * False when no client has been built or after destroy.
     */
    fun isMqttConnected(): Boolean {
        return mqttClient != null && mqttClient!!.isConnected()
    }

    /**
     * Wires the client callback: disconnects may schedule a reconnect and notify listeners,
     * connects notify listeners and subscribe, and messages go straight to distributeMessage on
     * the Paho thread.
     */
    private fun makeClient() {
        mqttClient = MqttAsyncClient(url, clientId, persistence)
        mqttClient!!.setCallback(object : MqttCallback {
            override fun disconnected(disconnectResponse: MqttDisconnectResponse?) {
                Logger.d(
                    TAG,
                    "Disconnected from MQTT broker: $disconnectResponse"
                )
                // 明确检测到 Connection lost (32109) 时启动重连
                if (shouldRetry && disconnectResponse != null && disconnectResponse.returnCode == 0) {
                    disconnectResponse.exception?.message?.let {
                        if (it.contains("32109")) {
                            Logger.d(
                                TAG,
                                "检测到 Connection lost (32109) 错误，启动手动重连..."
                            )
                            manualReconnect()
                        }
                    }
                }

                connectionListeners.forEach {
                    it.onDisconnected(
                        disconnectResponse?.reasonString ?: ""
                    )
                }
            }

            override fun mqttErrorOccurred(exception: MqttException?) {
                Logger.d(TAG, "mqttErrorOccurred exception:${exception?.message}")
            }

            override fun messageArrived(
                topic: String,
                message: MqttMessage
            ) {
                //这边要进行分发
                distributeMessage.invoke(topic, message)
            }

            override fun deliveryComplete(token: IMqttToken?) {
                // The listener attached here only logs the message id.
                token?.let {
                    token.actionCallback = object : MqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            Logger.d(
                                TAG,
                                "deliveryComplete onSuccess: ${token.messageId}"
                            )
                        }

                        override fun onFailure(
                            asyncActionToken: IMqttToken?,
                            exception: Throwable?
                        ) {
                            Logger.d(
                                TAG,
                                "deliveryComplete onFailure: ${token.messageId} ${exception?.message}"
                            )
                        }
                    }
                }
            }

            // Runs for the first connect and for each automatic or manual reconnect (reconnect
            // flag tells which), so topics are re-subscribed every time.
            override fun connectComplete(reconnect: Boolean, serverURI: String?) {
                Logger.d(
                    TAG,
                    "connectComplete: $serverURI (reconnect: $reconnect)"

                )
                connectionListeners.forEach {
                    it.onConnected(
                        reconnect, serverURI ?: ""
                    )
                }
                // 执行订阅
                subscribe()
            }

            override fun authPacketArrived(
                reasonCode: Int,
                properties: MqttProperties?
            ) {
                Logger.e(TAG, "Auth packet arrived: code=$reasonCode $properties")
            }

        })
    }

    /**
     * Tries to connect every 20 s; waitForCompletion blocks the IO thread until the attempt
     * succeeds or throws. Example: attempt 1 fails, retryCount becomes 1, wait 20 s, attempt 2. If
     * the client is null the connect is skipped and the loop exits as if connected.
     */
    private suspend fun startConnect() {
        withContext(Dispatchers.IO) {
            var retryCount = 0
            var retryDelay = 20000L
            // -1 turns the limit off: the check below needs maxRetries > 0, so failures never end
            // the loop.
            val maxRetries = -1
            while (shouldRetry) {
                try {
                    if (mqttClient != null && mqttClient!!.isConnected()) {
                        Logger.d(TAG, "MQTT broker 已连接，无需继续尝试。")
                        break
                    }
                    Logger.d(
                        TAG,
                        "开始连接 MQTT broker: $url (重试次数: $retryCount)"
                    )
                    mqttClient?.connect(connectOptions)?.waitForCompletion()
                    Logger.d(
                        TAG,
                        "MQTT broker 连接成功"
                    )
                    break
                } catch (e: Exception) {
                    retryCount++
                    Logger.e(
                        TAG,
                        "MQTT broker 连接失败 (第${retryCount}次): ${e.message} -- $e"
                    )
                    if (maxRetries > 0 && retryCount >= maxRetries) {
                        Logger.e(
                            TAG,
                            "达到最大重试次数($maxRetries)，停止重试"
                        )
                        throw e
                    }
                    // Re-read after each failure so a destroy during an attempt exits without
                    // waiting; a destroy during the delay is seen at the next loop check.
                    if (shouldRetry) {
                        Logger.d(
                            TAG,
                            "等待 ${retryDelay / 1000} 秒后重试..."
                        )
                        delay(retryDelay)
                    } else {
                        Logger.d(
                            TAG,
                            "重试被手动停止"
                        )
                        break
                    }
                }
            }
        }
    }

    /**
     * Waits 2 s on the scope, then connects only if the client is still disconnected; nothing is
     * retried here if that attempt fails, so later recovery rests on automatic reconnect or
     * another trigger.
     */
    private fun manualReconnect() {
        if (isReconnecting) {
            Logger.d(
                TAG,
                "正在手动重连，无需重复调度... ${mqttClient?.isConnected} "
            )
            return
        }
        isReconnecting = true
        job?.launch {
            try {
                kotlinx.coroutines.delay(2000L) // 延迟2秒重连
                Logger.d(
                    TAG,
                    "手动重连... 当前连接状态: ${mqttClient?.isConnected} "
                )
                // 再次检查：协程仍在运行且尚未连接
                if (isActive && (mqttClient == null || !mqttClient!!.isConnected())) {
                    Logger.d(
                        TAG,
                        "开始手动重连"
                    )
                    mqttClient?.connect(connectOptions)?.waitForCompletion()
                    Logger.d(
                        TAG,
                        "手动重连成功"
                    )
                }
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "手动重连失败 ${e.message} -- $e"
                )
            } finally {
                // 确保标志位被重置
                isReconnecting = false
            }
        }
    }

    /**
     * Sends all topics in one subscribe call at QoS 0; the listener only logs. An empty list
     * returns early, which also keeps topics.first() in the log lines from throwing.
     */
    private fun subscribe() {
        val subscriptions = topics.map { topic ->
            MqttSubscription(topic, 0)
        }.toTypedArray()
        if (subscriptions.isEmpty()) {
            Logger.e(
                TAG,
                "没有要订阅的主题"
            )
            return
        }
        Logger.d(
            TAG,
            "开始订阅主题: ${subscriptions.joinToString { sub -> sub.topic }}"
        )
        // When the scope is null (after destroy) the elvis branch logs and nothing is subscribed.
        job?.launch {
            Logger.d(
                TAG,
                "开始订阅主题，代码走到协程"
            )
            try {
                mqttClient?.subscribe(
                    subscriptions,
                    null,
                    object : MqttActionListener {
                        override fun onSuccess(token: IMqttToken?) {
                            Logger.d(
                                TAG,
                                "批量订阅成功 onSuccess: ${token?.messageId} ${topics.first()}"
                            )
                        }

                        override fun onFailure(
                            token: IMqttToken?,
                            exception: Throwable?
                        ) {
                            Logger.e(
                                TAG,
                                "批量订阅失败 onFailure: ${token?.messageId} ${exception?.message}${topics.first()}"
                            )
                        }
                    },
                    MqttProperties()
                )
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "订阅过程中发生异常: ${e.message} ${topics.first()}${e}"
                )
            }
        } ?: Logger.e(
            TAG,
            "协程作用域为空，无法启动订阅 ${topics.first()}"
        )
    }

    /**
     * Picks a sequence id and builds a QoS 0 JSON message carrying it as reqSequence with
     * reqClientId; publishResponse later matches the reply by that id. If the id is already
     * pending, one is added: "41" pending gives "42".
     */
    fun generateMqttPublishParams(payload: String, retain: Boolean = false): Pair<String, MqttMessage> {
        val requestId = SequenceGenerator.next()

        // 确保 id 唯一
        val finalId = if (pendingRequest.containsKey(requestId)) {
            (requestId.toLong() + 1).toString() // fallback
        } else {
            requestId
        }

        val mqttMessage = MqttMessage(payload.toByteArray())
        mqttMessage.qos = 0
        mqttMessage.isRetained = retain
        // 设置MQTT 5.0属性
        val properties = MqttProperties()
        properties.contentType = "application/json"
        properties.setPayloadFormat(true) // UTF-8 编码
        properties.setUserProperties(
            listOf(
                UserProperty("reqSequence", finalId),
                UserProperty("reqClientId", clientId)
            )
        )
        mqttMessage.properties = properties

        return Pair(finalId, mqttMessage)

    }

    /**
     * 带响应的发起请求
     * @param timeout 默认4秒超时
     */
    suspend fun publish(
        topic: String,
        payload: String,
        timeout: Long = DEFAULT_REQUEST_TIMEOUT,
        retain: Boolean = false
    ): MqttResponse? {

        // Held only while the id is chosen and registered, so two concurrent publishes cannot
        // claim the same id; the network send and wait run unlocked.
        mutex.lock()
        val (seq, mqttMessage, deferredResponse) = try {
            val (seq, mqttMessage) =generateMqttPublishParams(payload, retain)

            // 注册等待响应的协程
            val deferredResponse = CompletableDeferred<MqttResponse>()
            pendingRequest[seq] = deferredResponse
            Logger.d(
                TAG,
                "请求的seq=$seq topic=$topic payload=$payload"
            )

            Triple(seq, mqttMessage, deferredResponse)
        } finally {
            mutex.unlock()
        }

        try {
            // The timeout spans both the send and the wait for the reply. Example: with 4000 ms
            // and a reply at 4.5 s, the entry is already removed, publish returns null and
            // publishResponse logs that no request matched.
            return withTimeout(timeout) {
                // 发起请求
                publishMqtt(topic, mqttMessage)
                // 等待响应
                deferredResponse.await()
            }
        } catch (e: TimeoutCancellationException) {
            Logger.d(
                TAG,
                " 发布 topic $topic 消息超时: ${e.message}"
            )
            pendingRequest.remove(seq)//超时了，移除
            return null
        }
    }

    /**
     * 无响应的发起请求
     * @param timeout 默认4秒超时
     */
    suspend fun publishWithoutResponse(
        topic: String,
        message: MqttMessage,
        timeout: Long = DEFAULT_REQUEST_TIMEOUT
    ): MqttResponse {
        // Sends the caller's message unchanged and registers nothing, so replies are never
        // matched; code 0 only means publishMqtt returned within the timeout, and because
        // publishMqtt swallows send errors a client that is not connected also yields 0.
        try {
            return withTimeout(timeout) {
                // 发起请求
                publishMqtt(topic, message)
                MqttResponse(0, "只管发送", null)
            }
        } catch (e: TimeoutCancellationException) {
            Logger.d(
                TAG,
                " 发布 topic publishWithoutResponse 超时: ${e.message}"
            )
            return MqttResponse(400, "发送超时", null)
        }
    }

    /**
     * Builds the message like generateMqttPublishParams but with caller-supplied user properties;
     * the default list is evaluated per call, so each call gets a fresh sequence id, yet no entry
     * is made in pendingRequest.
     */
    suspend fun publishWithoutResponse(
        topic: String,
        payload: String,
        userPropertyList: List<UserProperty> = listOf(
            UserProperty(
                "reqSequence",
                SequenceGenerator.next()
            ), UserProperty("reqClientId", clientId)
        ),
        timeout: Long = DEFAULT_REQUEST_TIMEOUT,
        retain: Boolean = false
    ): MqttResponse {
        val mqttMessage = MqttMessage(payload.toByteArray())
        mqttMessage.qos = 0
        mqttMessage.isRetained = retain
        // 设置MQTT 5.0属性
        val properties = MqttProperties()
        properties.contentType = "application/json"
        properties.setPayloadFormat(true) // UTF-8 编码
        properties.setUserProperties(userPropertyList)
        mqttMessage.properties = properties

        // Same result codes as the other overload: 0 when the send call returned in time, 400 on
        // timeout.
        try {
            return withTimeout(timeout) {
                // 发起请求
                publishMqtt(topic, mqttMessage)
                MqttResponse(0, "只管发送", null)
            }
        } catch (e: TimeoutCancellationException) {
            Logger.d(
                TAG,
                " 发布 topic publishWithoutResponse 超时: ${e.message}"
            )
            return MqttResponse(400, "发送超时", null)
        }

    }

    /**
     *  发送请求
     */
    private suspend fun publishMqtt(
        topic: String,
        mqttMessage: MqttMessage
    ) {
        Log.d(TAG, "尝试发送请求 $topic $mqttMessage")
        // Paho's publish is asynchronous, so this returns once the client has accepted the
        // message; the listener only logs the outcome and a null client sends nothing without any
        // error.
        withContext(Dispatchers.IO) {
            try {
                mqttClient?.publish(
                    topic,
                    mqttMessage,
                    null,
                    object : MqttActionListener {
                        override fun onSuccess(asyncActionToken: IMqttToken?) {
                            Logger.d(
                                TAG,
                                " 发布 topic onSuccess: ${asyncActionToken?.messageId}"
                            )
                        }

                        override fun onFailure(
                            asyncActionToken: IMqttToken?,
                            exception: Throwable?
                        ) {
                            Logger.d(
                                TAG,
                                " 发布 topic onFailure: ${asyncActionToken?.messageId} ${exception?.message}"
                            )
                        }

                    })
            } catch (e: Exception) {
                Logger.e(
                    TAG,
                    "发送请求异常 ${e.message}"
                )
                // 检查是否是未连接异常，若是则手动调度重连
                e.message?.let {
                    // Matched on exception message text only, so other send errors are just
                    // logged.
                    if (it.contains("Client is not connected")) {
                        Logger.d(
                            TAG,
                            "因未被自动重连捕获的异常，将手动重连..."
                        )
                        manualReconnect()
                    }
                }
            }
        }
    }

    /**
     * 保存应答
     */
    suspend fun publishResponse(seq: String, response: MqttResponse) {
        Log.d(
            TAG,
            "响应到达：seq=$seq | response=$response"
        )
        // Removal under the lock lets a reply complete at most one waiter; a second reply with the
        // same seq finds nothing and is logged as unmatched. complete runs after the lock is
        // released.
        mutex.lock()
        val deferred = try {
            pendingRequest.remove(seq)
        } finally {
            mutex.unlock()
        }
        deferred?.complete(response)
        if (deferred != null) {
            Logger.d(
                TAG,
                "已将响应传回给请求方 seq=$seq"
            )
        } else {
            Logger.w(
                TAG,
                "未找到seq=$seq 对应的请求"
            )
        }
    }

    /**
     * shouldRetry goes false first so the disconnect callback schedules no reconnect and
     * startConnect stops looping. Pending deferreds are dropped without being completed, so
     * callers still waiting in publish end through their own timeout and get null. If any step
     * throws, the steps after it are skipped and only a log remains.
     */
    fun destroy() {
        try {
            shouldRetry = false
            if (mqttClient != null) {
                if (mqttClient!!.isConnected) {
                    mqttClient!!.disconnect()
                }
                mqttClient!!.close()
                // Nulling the client makes isMqttConnected false and turns later publishes into
                // no-ops until launchMqtt builds a new one.
                mqttClient = null
            }
            pendingRequest.clear() // 清理未完成的请求
            isReconnecting = false
            // Cancelling stops any subscribe or manualReconnect coroutine still running on this
            // scope.
            job?.cancel()
            job = null

            Logger.d(TAG, "清除 mqtt 连接")
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.e(TAG, "销毁 mqtt 失败 ${e.message}")
        }
    }


}
