/*
 * Keeps one process-wide WebRTC session and answers incoming video call requests with JSON
 * replies. receiveCalling refuses with a busy code while a session exists. Otherwise it creates a
 * MasterSession, fetches a signaling channel through getChannelData and requestChannel, and
 * returns either the channel config or a failure code. initViewerSession swaps in a ViewerSession
 * instead. receiveMasterChannel passes channel info to whichever session is current. Each session
 * gets a delegate that finishes and clears the shared mSession field.
 */
package com.galrenex.common.webrtc

import android.content.Context
import android.util.Log

import com.galrenex.common.http.HttpClient
import com.galrenex.common.log.Logger
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.retry
import com.galrenex.common.webrtc.apis.ChannelRequest
import com.galrenex.common.webrtc.models.WebRtcModel
import com.galrenex.common.webrtc.session.MasterSession
import com.galrenex.common.webrtc.session.ViewerSession
import com.galrenex.common.webrtc.session.WebRTCSession
import com.google.gson.Gson

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.json.JSONObject

object WebRtcCompatibleListener {

    const val TAG = "WebRtcCompatibleListener"

    /**通道忙*/
    const val REQUEST_CHANNEL_BUSY = 4100
    /**请求信令通道失败*/
    const val REQUEST_CHANNEL_FAIL = 4110

    interface WebRtcMasterUIDelegate{
        fun launchCompatibleMasterActivity(context: Context, name: String, clientID: String, deviceID: String?)
    }

    /**
     * Read-only view of the shared session; null means no call is active.
     */
    val session: WebRTCSession? get() = mSession

    private var mSession: WebRTCSession? = null

    const val WEBRTC_OLD_PARAMS_KEY = "videoReq"

    fun isReceiveCalling(): Boolean {
        Log.d(TAG, "isReceiveCalling 被调用，mSession=$mSession")
        return mSession != null
    }

    /**
     * params must contain a videoReq object with clientId and from, and message must contain
     * sequence, apikey and deviceid, or the JSONObject getters throw. The session is stored before
     * the channel request suspends, so isReceiveCalling reports true during the request and a
     * second caller gets 4100.
     */
    suspend fun receiveCalling(context: Context, params: JSONObject, message: JSONObject): String {
        Logger.d(TAG, "receiveCalling 被调用, params=$params, message=$message session=$mSession")
        //判断是否已经有session了
        val videoReq = params.getJSONObject(WEBRTC_OLD_PARAMS_KEY)
        val clientID = videoReq.getString("clientId")

        val clientName = videoReq.getString("from")


        if (mSession != null) {
            //通道忙
            Logger.w(TAG, "receiveCalling: 通道忙，已有mSession=$mSession")
            return createFailResponse(REQUEST_CHANNEL_BUSY, message)

        } else {
            Logger.d(TAG, "receiveCalling: clientID=$clientID, from=$clientName")

            // relationRec and deviceName are optional and fall back to an empty string.
            val relationRec = if (message.has("relationRec")) message.getString("relationRec") else ""

            val deviceName = if (videoReq.has("deviceName")) videoReq.getString("deviceName") else ""
            //通道空闲可以创建mSession
            mSession = MasterSession(context, clientID!!, clientName, relationRec, deviceName, createSessionDelegate())

            val channel = getChannelData(context)
            if (channel != null) {
                Logger.d(TAG, "receiveCalling: 成功获取到channel, channel=$channel")
                return createSuccessResponse(channel, message)

            } else {
                //请求通道失败
                Logger.d(TAG, "receiveCalling: 未获取到channel")
                // The field is cleared before finish is called, so if finish calls back into
                // destroySession, that callback sees null and does not finish the session a second
                // time.
                val failedSession = mSession
                mSession = null
                failedSession?.finish()
                return createFailResponse(REQUEST_CHANNEL_FAIL, message)
            }
        }

    }

    private fun createSessionDelegate(): WebRTCSession.SessionDelegate {
        return object : WebRTCSession.SessionDelegate {
            /**
             * Acts on whatever session is current in mSession, not necessarily the one that owns
             * this delegate.
             */
            override fun destroySession() {
                this@WebRtcCompatibleListener.mSession?.finish()
                this@WebRtcCompatibleListener.mSession = null
            }
        }
    }

    /**
     * Echoes sequence, apikey and deviceid from the request and sets error to 0. It nests arn and
     * region, plus a credential map with key, secret, token and expire, under config. For sequence
     * "7" the reply starts with error 0 and sequence "7", followed by the channel config.
     */
    fun createSuccessResponse(channel: WebRtcModel.Channel, message: JSONObject): String{
        Log.d(TAG, "createSuccessResponse 被调用, channel=$channel, message=$message")
        val sequence = message.getString("sequence")
        val apiKey = message.getString("apikey")
        val deviceID = message.getString("deviceid")

        val configMap: MutableMap<String, Any> = mutableMapOf()
        configMap["arn"] = channel.arn
        configMap["region"] = channel.region

        val credentialMap: MutableMap<String, Any> = mutableMapOf()
        credentialMap["key"] = channel.credential.key
        credentialMap["secret"] = channel.credential.secret
        credentialMap["token"] = channel.credential.token
        credentialMap["expire"] = channel.credential.expire

        configMap["credential"] = credentialMap


        val responseMap: MutableMap<String, Any> = mutableMapOf()
        responseMap["error"] = 0
        responseMap["sequence"] = sequence
        responseMap["apikey"] = apiKey
        responseMap["deviceid"] = deviceID
        responseMap["userAgent"] = "device"
        responseMap["config"] = configMap

        val json = Gson().toJson(responseMap)
        Log.d(TAG, "createSuccessResponse 返回内容: $json")
        return json
    }

    /**
     * Builds the same echoed fields as the success reply, but error holds reason (4100 busy or
     * 4110 no channel) and there is no config.
     */
    private fun createFailResponse(reason: Int, message: JSONObject): String{
        Log.d(TAG, "createFailResponse 被调用, reason=$reason, message=$message")
        val sequence = message.getString("sequence")
        val apiKey = message.getString("apikey")
        val deviceID = message.getString("deviceid")

        val responseMap: MutableMap<String, Any> = mutableMapOf()
        responseMap["error"] = reason
        responseMap["sequence"] = sequence
        responseMap["apikey"] = apiKey
        responseMap["deviceid"] = deviceID
        responseMap["userAgent"] = "device"

        val json = Gson().toJson(responseMap)
        Log.d(TAG, "createFailResponse 返回内容: $json")
        return json
    }

    /**
     * Returns what retry returns, with a count of 3. onResult returns true to mark an attempt as
     * failed, which happens when no channel came back or when the channel lacks either an HTTPS or
     * a WSS endpoint. The device ID is read again on every attempt.
     */
    private suspend fun getChannelData(context: Context): WebRtcModel.Channel? {
        Log.d(TAG, "getChannelData 被调用")
        return retry(
            3,
            retryBlock = {
                Logger.d(TAG, "getChannelData: 开始请求信令通道, deviceId=${StaticDataManager.getDeviceID()}")
                requestChannel(context, StaticDataManager.getDeviceID())
            },
            onResult = check@ { index, result, error ->
                Log.d(TAG, "getChannelData: 第${index + 1}次尝试, result=$result, error=$error")
                if (result == null) {
                    Logger.d(TAG, "getChannelData: 第${index + 1}次尝试失败: 没有请求到信令通道")
                    return@check true
                } else if (result.getFirstEndpoint("HTTPS") == null
                    || result.getFirstEndpoint("WSS") == null) {
                    Logger.d(TAG, "getChannelData: 第${index + 1}次尝试失败：" +
                            "没有请求到http/ws的endpoint channel=$result endpoints=${result.endpoints}")
                    return@check true
                }
                return@check false
            }
        )
    }

    /**
     * Clears the field before finishing the old session, so a destroySession callback from finish
     * cannot touch the new ViewerSession.
     */
    fun initViewerSession(context: Context, deviceid: String, deviceName: String?): ViewerSession {
        // Finishes and replaces any current session.
        val oldSession = mSession
        mSession = null
        oldSession?.finish()
        val session = ViewerSession(context, deviceid, deviceName, mDelegate = createSessionDelegate())
        mSession = session
        return session
    }

    /**
     * With no current session the channel is ignored.
     */
    fun receiveMasterChannel(context: Context, channel: WebRtcModel.Channel) {
        Logger.d(TAG, "receiveMasterChannel 被调用, context=$context, channel=$channel")
        val session = mSession
        session?.setChannelInfo(channel)
    }

    /**
     * Runs the HTTP call on the IO dispatcher and returns only the first channel. It returns null
     * when the response is unsuccessful, when the data is null or when the channels list is empty.
     */
    internal suspend fun requestChannel(context: Context, deviceId: String): WebRtcModel.Channel? {
        Log.d(TAG, "requestChannel 被调用, context=$context, deviceid=$deviceId")
        return withContext(Dispatchers.IO) {
            val request = ChannelRequest(context, listOf(deviceId))
            Log.d(TAG, "requestChannel: 开始请求HttpClient, request=$request")
            val client = HttpClient.getInstance()
            val response = client.execute(request)

            Log.d(TAG, "requestChannel: HttpClient请求完成, response=$response")

            if (!response.isSuccess) {
                Log.d(TAG, "requestChannel: 请求webrtc通道失败, response=$response")
                return@withContext null
            }
            Log.d(TAG, "requestChannel: 请求webrtc通道成功, response=$response")
            val channelResponseData = response.getOrNull()

            if (channelResponseData != null && channelResponseData.channels.isNotEmpty()) {
                Log.d(TAG, "requestChannel: 返回第一个channel, channel=${channelResponseData.channels[0]}")
                return@withContext channelResponseData.channels[0]
            }

            Log.d(TAG, "requestChannel: data为空或channels为空, data=$channelResponseData")

            return@withContext null
        }
    }
}
