/*
 * Opens a signed WebSocket to an AWS signaling channel and relays WebRTC SDP offers, answers and
 * ICE candidates between local peers and a delegate. Construction starts the connection at once: a
 * coroutine builds the channel's WSS endpoint URL, signs it with the channel's credentials, then
 * waits up to 10 seconds on the IO dispatcher for the socket to open. Once it opens, the client is
 * stored and the delegate's onConnected fires. From then on, incoming signaling events are parsed
 * and handed to the delegate. The send methods reach the socket through the stored client, so they
 * do nothing before it opens or after destroy clears it.
 */
package com.galrenex.common.webrtc.master

import android.content.Context
import android.util.Log

import com.amazonaws.auth.AWSCredentials
import com.amazonaws.auth.AWSSessionCredentials
import com.galrenex.common.webrtc.CKPeerConnection
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.signaling.SignalingListener
import com.galrenex.common.webrtc.signaling.model.Event
import com.galrenex.common.webrtc.signaling.model.Message
import com.galrenex.common.webrtc.signaling.okhttp.SignalingServiceWebSocketClient
import com.galrenex.common.webrtc.utils.AwsV4Signer

import java.lang.ref.WeakReference
import java.net.URI
import java.util.Date
import java.util.Optional
import java.util.concurrent.Executors

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout

import okhttp3.Response
import okhttp3.WebSocket

import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/**
 * isViewer decides whether clientID is added to the connection URL as X-Amz-ClientId. The context
 * is kept only as a weak reference, and the listener also serves as the peer connection's outlet
 * for local ICE candidates.
 */
class KVSListener(context: Context, private val channel: WebRtcModel.Channel, private val delegate: KVSListenerDelegate, private val isViewer: Boolean = false, private val clientID: String? = null) : CKPeerConnection.PeerConnectionKVSDelegate {

    companion object {
        const val TAG = "KVSListener"
    }

    /**
     * Stays null until onOpen has fired and is reset to null by destroy; while it is null, every
     * send call is a silent no-op.
     */
    var mWebSocketClient: SignalingServiceWebSocketClient? = null
    /**
     * Offers and answers need this context; if it has been garbage collected, those events are
     * logged and dropped, while ICE candidates need no context and still go through.
     */
    private val weekContext: WeakReference<Context> = WeakReference(context)

    /**
     * SupervisorJob keeps a failed child from cancelling the scope; destroy cancels the whole
     * scope, including a connection attempt still in progress.
     */
    val kvsListenerCoroutine = CoroutineScope(Dispatchers.Default + SupervisorJob())

    interface KVSListenerDelegate {
        fun onConnected()
        fun receiveOffer(context: Context, clientID: String, offer: String)
        fun receiveAnswer(context: Context, clientID: String?, answer: String)
        fun receiveIceCandidate(clientID: String?, iceCandidate: IceCandidate)
    }

    init {
        Log.d(TAG, "[init] KVSListener 初始化, channel=$channel, delegate=$delegate")
        // The connection attempt starts during construction, so onConnected can arrive on a
        // background thread soon after the constructor returns.
        connectKVS()
    }

    fun sendOfferMessage(sessionDescription: SessionDescription, clientID: String) {
        Log.d(TAG, "[sendOfferMessage] clientID=$clientID, sessionDescription=$sessionDescription")
        // clientID names the remote peer the offer is addressed to.
        val sdpOfferMessage = Message.createOfferMessage(sessionDescription, clientID)
        Log.d(TAG, "[sendOfferMessage] sdpOfferMessage=$sdpOfferMessage")
        this.mWebSocketClient?.sendSdpOffer(sdpOfferMessage)
    }

    fun sendAnswerMessage(sessionDescription: SessionDescription, clientID: String) {
        Log.d(TAG, "[sendAnswerMessage] clientID=$clientID, sessionDescription=$sessionDescription")
        val sdpAnswerMessage = Message.createAnswerMessage(sessionDescription, true, clientID)
        Log.d(TAG, "[sendAnswerMessage] sdpAnswerMessage=$sdpAnswerMessage")
        this.mWebSocketClient?.sendSdpAnswer(sdpAnswerMessage)
    }

    override fun sendIceCandidateMessage(iceCandidate: IceCandidate, clientID: String) {
        Log.d(TAG, "[sendIceCandidateMessage] clientID=$clientID, iceCandidate=$iceCandidate")
        // The second argument is passed as null for every candidate sent from here.
        val iceCandidateMessage = Message.createIceCandidateMessage(iceCandidate, null, clientID)
        Log.d(TAG, "[sendIceCandidateMessage] iceCandidateMessage=$iceCandidateMessage")
        this.mWebSocketClient?.sendIceCandidate(iceCandidateMessage)
    }

    private fun connectKVS() {
        Log.d(TAG, "[connectKVS] 开始连接KVS, channel=$channel")
        kvsListenerCoroutine.launch {

            val hostUri = this@KVSListener.getSignedUri(this@KVSListener.channel)
            Log.d(TAG, "[connectKVS] 获取到hostUri=$hostUri")
            // An empty string is the sentinel getSignedUri returns when the channel has no WSS
            // endpoint.
            if (hostUri.isEmpty()) {
                Log.e(TAG, "[connectKVS] hostUri为空，终止连接流程")
                return@launch
            }
            // signUri returns null when the access key or secret is empty.
            val signedUri = this@KVSListener.signUri(hostUri, this@KVSListener.channel)
            if (signedUri == null) {
                Log.e(TAG, "[connectKVS] 签名失败，终止连接流程")
                return@launch
            }
            Log.d(TAG, "[connectKVS] 获取到signedUri=$signedUri")
            withContext(Dispatchers.IO) {
                try {
                    // If onOpen does not arrive within 10000 ms, the TimeoutCancellationException
                    // is caught below and only logged. The cancellation also disconnects the
                    // half-built client via invokeOnCancellation, and no retry follows.
                    withTimeout(10000) { //  10 seconds timeout
                        Log.d(TAG, "[connectKVS] 尝试建立WebSocket连接: $signedUri")
                        val client = connectWebSocket(signedUri.toString())
                        if (client != null) {
                            Log.d(TAG, "[connectKVS] WebSocket连接建立成功")
                            // The client is stored before onConnected so the delegate can send
                            // messages from inside that callback.
                            mWebSocketClient = client
                            delegate.onConnected()
                        } else {
                            Log.e(TAG, "[connectKVS] WebSocket连接建立失败，client为null")
                        }
                    }
                } catch (e: Exception) {
                    Log.e(TAG, "[connectKVS] 建立WebSocket连接异常", e)
                }
            }
        }
    }

    /**
     * Suspends until the listener's onOpen resumes it with the client, or until onError or
     * onException resumes it with an exception. The same listener keeps delivering signaling
     * events for as long as the socket lives.
     */
    private suspend fun connectWebSocket(uri: String): SignalingServiceWebSocketClient =
        suspendCancellableCoroutine { continuation ->
            Log.d(TAG, "[connectWebSocket] uri=$uri")
            // lateinit lets the listener, which is created first, refer to the client that is then
            // built from it.
            lateinit var client: SignalingServiceWebSocketClient
            try {
                Log.d(TAG, "[connectWebSocket] 创建SignalingServiceWebSocketClient, uri=$uri")
                // Create SignalingListener with callbacks
                val signalingListener = object : SignalingListener() {
                    override fun onOpen(webSocket: WebSocket, response: Response) {
                        Log.d(TAG, "[onOpen] kvs websocket is opened, response=$response")
                        continuation.resume(client)
                    }

                    override fun onSdpOffer(event: Event?) {
                        Log.d(TAG, "[onSdpOffer] Received SDP Offer: event=$event, Setting Remote Description ")
                        if (event == null) {
                            Log.e(TAG, "[onSdpOffer] event为null，忽略")
                            return
                        }
                        val sdp = Event.parseOfferEvent(event)
                        Log.d(TAG, "[onSdpOffer] 解析到sdp=$sdp, senderClientId=${event.senderClientId}")
                        val context = weekContext.get()
                        if (context != null) {
                            // senderClientId identifies the remote peer, so the delegate can route
                            // its answer back to it.
                            delegate.receiveOffer(context, event.senderClientId, sdp)
                        } else {
                            Log.e(TAG, "[onSdpOffer] weekContext.get() 为空")
                        }
                    }

                    override fun onSdpAnswer(event: Event?) {
                        Log.d(TAG, "[onSdpAnswer] SDP answer received from signaling event=$event")
                        if (event == null) {
                            Log.e(TAG, "[onSdpAnswer] event为null，忽略")
                            return
                        }
                        val answer = Event.parseOfferEvent(event)
                        Log.d(TAG, "[onSdpAnswer] 解析到sdp=$answer, senderClientId=${event.senderClientId}")
                        val context = weekContext.get()
                        if (context != null) {
                            delegate.receiveAnswer(context, event.senderClientId, answer)
                        } else {
                            Log.e(TAG, "[onSdpAnswer] weekContext.get() 为空")
                        }
                    }

                    override fun onIceCandidate(event: Event?) {
                        Log.d(TAG, "[onIceCandidate] Received ICE candidate from remote, event=$event")
                        // A null event is dropped without logging, unlike the SDP handlers.
                        if (event == null) return
                        val iceCandidate = Event.parseIceCandidate(event)
                        if (iceCandidate != null) {
                            Log.d(TAG, "[onIceCandidate] 解析到iceCandidate=$iceCandidate")
                            // Candidates that parse successfully are forwarded without any
                            // context.
                            delegate.receiveIceCandidate(event.senderClientId, iceCandidate)
                        } else {
                            Log.e(TAG, "[onIceCandidate] Invalid ICE candidate: $event")
                        }
                    }

                    override fun onError(event: Event?) {
                        Log.e(TAG, "[onError] Received error message: $event")
                        // The isCompleted guard matters because a continuation can be resumed only
                        // once; errors after the socket has opened are just logged.
                        if (!continuation.isCompleted) continuation.resumeWithException(Exception("WebSocket error: $event"))
                    }

                    override fun onException(e: Exception?) {
                        Log.e(TAG, "[onException] Received onException: $e")
                        if (!continuation.isCompleted) continuation.resumeWithException(e ?: Exception("Unknown WebSocket error"))
                    }
                }
                // Each connection attempt creates its own pool of 10 threads and hands it to the
                // client.
                val executorService = Executors.newFixedThreadPool(10)
                client = SignalingServiceWebSocketClient(uri, signalingListener, executorService)
                // Ensure the client is properly shut down if the continuation is cancelled
                continuation.invokeOnCancellation {
                    Log.d(TAG, "[connectWebSocket] 协程取消，断开WebSocket连接")
                    client.disconnect()
                }
            } catch (e: Exception) {
                Log.e(TAG, "[connectWebSocket] Exception creating WebSocket client: $e")
                // Failures while building the client surface as an exception from
                // connectWebSocket, and connectKVS catches and logs it.
                continuation.resumeWithException(e)
            }
        }

    /**
     * Builds the unsigned URL from the first WSS endpoint. For a viewer with clientID "c1" it
     * yields "<resourceEndpoint>?X-Amz-ChannelARN=<arn>&X-Amz-ClientId=c1"; for a master it yields
     * only the ChannelARN parameter.
     */
    private fun getSignedUri(channel: WebRtcModel.Channel): String {
        Log.d(TAG, "[getSignedUri] channel=$channel")
        val endpoint = channel.getFirstEndpoint("WSS")
        if (endpoint != null) {
            Log.d(TAG, "[getSignedUri] 获取签名URI: $endpoint")
            return if (isViewer) {
                "${endpoint.resourceEndpoint}?X-Amz-ChannelARN=${channel.arn}&X-Amz-ClientId=${clientID}"
            } else {
                "${endpoint.resourceEndpoint}?X-Amz-ChannelARN=${channel.arn}"
            }
        } else {
            Log.e(TAG, "[getSignedUri] 未获取到endpoint，返回空字符串")
            return ""
        }
    }

    private fun signUri(
        url: String, channel: WebRtcModel.Channel
    ): URI? {
        Log.d(TAG, "[signUri] url=$url, channel=$channel")
        val accessKey = channel.credential.key
        val secretKey = channel.credential.secret
        var sessionToken = ""
        // The wrapped object is always an AWSSessionCredentials, so the filter always passes and
        // sessionToken ends up equal to channel.credential.token.
        Optional.of(object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String {
                return channel.credential.key
            }

            override fun getAWSSecretKey(): String {
                return channel.credential.secret
            }

            override fun getSessionToken(): String {
                return channel.credential.token
            }
        }).filter { x: AWSCredentials? -> x is AWSSessionCredentials }
            .map { x: AWSCredentials? -> (x as AWSSessionCredentials).sessionToken }
            .orElse("").also { sessionToken = it }
        Log.d(TAG, "[signUri] accessKey=$accessKey, secretKey=****, sessionToken=${if (sessionToken.isNotEmpty()) "***" else "(empty)"}")

        // Both the key and the secret must be non-empty to sign; an empty session token is still
        // passed on to the signer.
        if (accessKey.isEmpty() || secretKey.isEmpty()) {
            Log.d(TAG, "[signUri] 签名uri错误 channel=$channel url=$url")
            return null
        }
        val uri = URI.create(url)
        val endpoint = channel.getFirstEndpoint("WSS")
        // This throws NullPointerException if the channel has no WSS endpoint; connectKVS reaches
        // this point only after getSignedUri has found one.
        endpoint!!
        // The signature uses the current wall-clock time in milliseconds and the endpoint's own
        // URI alongside the full URL, so a skewed device clock affects the result.
        val result = AwsV4Signer.sign(
            uri, accessKey, secretKey, sessionToken, URI.create(endpoint.resourceEndpoint), channel.region, Date().time
        )
        Log.d(TAG, "[signUri] 签名结果 result=$result")

        return result
    }

    /**
     * Disconnects first, then cancels the scope. A connect still suspended at that moment is
     * cancelled, which closes its pending client through invokeOnCancellation. The constructor
     * alone starts the connection, so a destroyed instance cannot connect again.
     */
    fun destroy() {
        Log.d(TAG, "[destroy] 开始销毁KVSListener，断开WebSocket并取消协程")
        mWebSocketClient?.disconnect()
        mWebSocketClient = null
        kvsListenerCoroutine.cancel()
        Log.d(TAG, "[destroy] 销毁完成")
    }
}
