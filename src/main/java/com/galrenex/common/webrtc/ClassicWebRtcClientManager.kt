/*
 * Connects the app as a viewer to a device over a WebRTC signaling channel and controls talking
 * and sound during the call. connect asks the device for a channel config through OperatorUtil. It
 * resolves signaling endpoints with the Kinesis Video client, using the temporary credentials the
 * device returned. It then runs the inherited startWebRtc, opens a data channel and sends an SDP
 * offer, re-sending it through a RetryJob. The client ID labels the device request, the data
 * channel and the offer. The talk and sound toggles each change an audio track and send a matching
 * text command over the data channel, both on webrtcCoroutine.
 */
package com.galrenex.common.webrtc

import android.content.Context

import com.amazonaws.auth.AWSSessionCredentials
import com.amazonaws.services.kinesisvideo.AWSKinesisVideoClient
import com.amazonaws.services.kinesisvideo.model.ChannelRole
import com.amazonaws.services.kinesisvideo.model.GetSignalingChannelEndpointRequest
import com.amazonaws.services.kinesisvideo.model.SingleMasterChannelEndpointConfiguration
import com.amazonaws.regions.Region
import com.galrenex.common.extensions.HashUtils
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.GeneratorUtils
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.webrtc.interfaces.CallingDelegate
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.utils.RetryJob

import java.nio.ByteBuffer

import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.webrtc.AudioSource
import org.webrtc.DataChannel
import org.webrtc.MediaConstraints
import org.webrtc.SdpObserver
import org.webrtc.SessionDescription

class ClassicWebRtcClientManager(
    context: Context, deviceid: String, callingViewerDelegate: CallingDelegate
) : WebRtcClientManager(context, deviceid, callingViewerDelegate) {
    /**
     * Set by createDataChannel; both toggles throw inside their coroutine while it is still null.
     */
    private var mLocalDataChannel: DataChannel? = null

    /**
     * Runs on webrtcCoroutine's context and never throws to the caller: any failure, including a
     * null config, comes back as Result.failure.
     */
    suspend fun connect(): Result<WebRtcModel.Channel> = withContext(webrtcCoroutine.coroutineContext) {
        return@withContext try {
            val channelConfig = getChannelConfig() ?: throw Exception("获取不到信令通道配置")
            val clientID = getClientID()
            startWebRtc(channelConfig, clientID)
            // createDataChannel throws unless mLocalPeerConnection is already set, so it must come
            // after startWebRtc and before the offer is created.
            createDataChannel()
            createSDPOffer(clientID)
            // Re-sends the offer with the same client ID under mOfferRetryTime options; the job is
            // kept in mAnswerListener.
            mAnswerListener = RetryJob(RetryJob.RetryOptions(mOfferRetryTime)) {
                createSDPOffer(clientID)
            }
            Result.success(channelConfig)
        }catch (e: Throwable){
            Result.failure(e)
        }.also {
            it.exceptionOrNull()?.let { e ->
                Logger.e("WebRtcClientManager", "连接失败：$e")
            }
        }
    }

    /**
     * Deterministic for a given unique ID and apikey, so the three calls made during connect yield
     * the same ID. With no user info the secret interpolates as the text "null".
     */
    fun getClientID(): String {
        val secret = UserRepository.getInstance(mContext).getUserInfo()?.apikey
        return HashUtils.md5("${StaticDataManager.getUniqueId()}_$secret", false)
    }

    /**
     * trickleIce=true asks for ICE candidates to be exchanged incrementally rather than bundled in
     * the SDP.
     */
    fun getVideoReq(clientId: String): Map<String, Any?> {
        return mapOf(
            "NO_SAVE_DB" to true,
            "COLINK_PASS" to true,
            "videoReq" to mapOf("from" to WebRtcModel.APP_FROM_TAG,"clientId" to clientId,"trickleIce" to true)
        )
    }

    /**
     * Returns null as soon as any expected field is missing or has another type, and connect turns
     * that null into a failure.
     */
    suspend fun getChannelConfig(): WebRtcModel.Channel? {
        val clientID = getClientID()
        // The delegate learns the client ID before the device is contacted.
        callingViewerDelegate.onReceiveClientID(clientID)

        val videoReq = getVideoReq(clientID)
        val response = OperatorUtil.sendRequestToDevice(mContext, mDeviceID, videoReq)
        // The response carries credentials, so only its keys are logged
        Logger.i("WebRtcClientManager", "向设备获取信令通道配置 response=${(response as? Map<*, *>)?.keys}")
        val config = (response as? Map<*, *>)?.run {
            this["config"] as? Map<*, *>
        } ?: return null
        val channelARN = config["arn"] as? String ?: return null
        val region = config["region"] as? String ?: return null

        val credential = config["credential"] as? Map<*, *> ?: return null
        val accessToken = credential["token"] as? String ?: return null
        // Needs a boxed Long exactly; a value held as Int fails the safe cast and yields null.
        val accessExpiration = credential["expire"] as? Long ?: return null
        val accessKey = credential["key"] as? String ?: return null
        val secretKey = credential["secret"] as? String ?: return null
        // Serves the fixed key, secret and session token from the device response to the AWS
        // request signer.
        val awsCredentials: AWSSessionCredentials = object : AWSSessionCredentials {
            override fun getAWSAccessKeyId(): String {
                return accessKey
            }

            override fun getAWSSecretKey(): String {
                return secretKey
            }

            override fun getSessionToken(): String {
                return accessToken
            }
        }

        val awsKinesisVideoClient = AWSKinesisVideoClient(awsCredentials)
        awsKinesisVideoClient.setRegion(Region.getRegion(region))
        // Region and signer region are both set from the device's region, so requests go to and
        // are signed for that region.
        awsKinesisVideoClient.setSignerRegionOverride(region)
        awsKinesisVideoClient.setServiceNameIntern("kinesisvideo")
        // Blocking network call; any exception it throws propagates to connect's catch.
        val endpointsByProtocolResult = awsKinesisVideoClient.getSignalingChannelEndpoint(
            GetSignalingChannelEndpointRequest()
                .withChannelARN(channelARN)
                .withSingleMasterChannelEndpointConfiguration(
                    SingleMasterChannelEndpointConfiguration()
                        .withRole(ChannelRole.VIEWER)
                        .withProtocols("WSS", "HTTPS")
                )
        )
        val endpoints =
            endpointsByProtocolResult.resourceEndpointList.map { WebRtcModel.Endpoint(it.protocol, it.resourceEndpoint) }
        Logger.d("WebRtcClientManager", "从 AWSKinesisVideoClient 获取的 endpoints=$endpoints")
        // The channel's device ID comes from StaticDataManager, not mDeviceID, and each call draws
        // a fresh nonce.
        return WebRtcModel.Channel(
            StaticDataManager.getDeviceID(),
            channelARN,
            region,
            endpoints,
            WebRtcModel.Credential(
                accessKey,
                secretKey,
                accessToken,
                accessExpiration
            ),
            GeneratorUtils.generateNonce()
        )
    }

    /**
     * Audio only. The track starts disabled, so nothing is sent until toggleTalk(true).
     */
    override fun createLocalStream() {
        val audioSource: AudioSource =
            mPeerConnectionFactory.createAudioSource(MediaConstraints())
        mLocalAudioTrack =
            mPeerConnectionFactory.createAudioTrack("KvsAudioTrack", audioSource)
        mLocalAudioTrack.setEnabled(false)
    }

    fun createDataChannel() {
        Logger.d("WebRtcClientManager", "createDataChannel")
        // Throws when startWebRtc has not yet created the peer connection.
        val pc = mLocalPeerConnection ?: throw IllegalStateException("local peer connection is null")
        val clientID = getClientID()
        Logger.i("WebRtcClientManager", "createDataChannel clientID=$clientID")
        // The label embeds the client ID, for example "data-channel-of-" followed by the MD5 hash.
        mLocalDataChannel = pc.createDataChannel(
            "data-channel-of-$clientID",
            DataChannel.Init()
        )
        mLocalDataChannel?.run {
            registerObserver(object : DataChannel.Observer {
                override fun onBufferedAmountChange(amount: Long) {
                    Logger.d("WebRtcClientManager", "Local Data Channel onBufferedAmountChange called with amount $amount")
                }

                override fun onStateChange() {
                    Logger.d("WebRtcClientManager", "Local Data Channel onStateChange: state: ${state()}")
                }

                // Incoming messages on this channel are ignored; the observer only logs buffer and
                // state changes.
                override fun onMessage(message: DataChannel.Buffer?) {
                }
            })
        }
    }

    /**
     * Applies the device's SDP answer as the remote description. Failures are only logged and do
     * not stop the retry job or end the call.
     */
    override fun receiveAnswer(clientID: String, answer: String) {
        val sdpAnswer = SessionDescription(SessionDescription.Type.ANSWER, answer)
        // The elvis branch runs only when the peer connection is null, since setRemoteDescription
        // returns Unit.
        mLocalPeerConnection?.setRemoteDescription(object : SdpObserver {
            override fun onCreateSuccess(sdp: SessionDescription) {
                Logger.d("WebRtcClientManager", "setRemoteDescription onCreateSuccess: $sdp")
            }

            override fun onSetSuccess() {
                Logger.d("WebRtcClientManager", "setRemoteDescription onSetSuccess")
            }

            override fun onCreateFailure(error: String) {
                Logger.e("WebRtcClientManager", "setRemoteDescription onCreateFailure: $error")
            }

            override fun onSetFailure(error: String) {
                Logger.w("WebRtcClientManager", "setRemoteDescription onSetFailure: $error")
            }
        }, sdpAnswer) ?: Logger.e("WebRtcClientManager", "local peer connection is null")
    }

    /**
     * 切换通话状态，开始/结束通话
     */
    fun toggleTalk(enabled: Boolean) {
        // The track is switched before the command is sent, so a missing data channel still leaves
        // the local track changed. The exception goes to the coroutine, not the caller.
        webrtcCoroutine.launch {
            Logger.i("WebRtcClientManager", "[toggleTalk] ${if (enabled) "开始通话" else "结束通话"}, 设置本地音频轨道 enabled=${enabled}")
            mLocalAudioTrack.setEnabled(enabled)
            val localDataChannel = mLocalDataChannel ?: throw IllegalStateException("Local data channel is null")
            val message = if (enabled) Command.TRACK_ON_REQ else Command.TRACK_OFF_REQ
            Logger.i("WebRtcClientManager", "通过数据通道发送命令 $message")
            // false marks the buffer as text, so the device receives the command string as a UTF-8
            // text message.
            localDataChannel.send(DataChannel.Buffer(ByteBuffer.wrap(message.toByteArray()),false))
        }
    }

    /**
     * 静音/取消静音
     */
    fun toggleSound(enabled: Boolean) {
        // Enabling or disabling the remote track mutes or unmutes local playback; the device is
        // then told through AUDIO_ON_REQ or AUDIO_OFF_REQ.
        webrtcCoroutine.launch {
            Logger.i("WebRtcClientManager", "toggleSound ${if(enabled) "取消静音" else "静音"}")
            // The elvis throws only when mRemoteAudioTrack is null.
            mRemoteAudioTrack?.setEnabled(enabled) ?: throw IllegalStateException("Remote audio track is null")
            val localDataChannel = mLocalDataChannel ?: throw IllegalStateException("Local data channel is null")
            val message = if(enabled) Command.AUDIO_ON_REQ else Command.AUDIO_OFF_REQ
            Logger.i("WebRtcClientManager", "通过数据通道发送命令 $message")
            localDataChannel.send(DataChannel.Buffer(ByteBuffer.wrap(message.toByteArray()), false))
        }
    }
}
