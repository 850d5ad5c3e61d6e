/*
 * Runs one P2P camera session through the IpCamManager singleton and reports its state to the UI
 * through a shared flow. connect stores the listener, the context and the decoded camera info,
 * then starts the connection. The library answers through onConnect, onCmdIn and the other
 * response hooks. For devices whose P2P type is 1, a successful connection sends a Login command,
 * and the view is built only after onCmdIn sees a login result of 0. Other devices go straight to
 * createCameraView, which sends StartLiveRequest; video reading starts only when StartLiveResponse
 * brings the resolution. disconnect undoes the view, audio and connection steps in turn, then
 * clears cameraInfo and the listener.
 */
package com.galrenex.nspanelpro.manager.camera.ppcscamera

import android.content.Context
import android.graphics.Bitmap
import android.media.AudioManager
import android.media.MediaRecorder
import android.view.View

import com.galrenex.common.log.Logger
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraConnectionState
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraInfo
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraIoCtrlCommand
import com.galrenex.nspanelpro.utils.WeakRef
import com.galrenex.nspanelpro.utils.toDetailsString
import com.ixrelor.ipcam.lib.control.CMD_Head
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.control.LanSearchData
import com.ixrelor.ipcam.lib.control.P2p_Action_Response
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraInfterface
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

/**
 * 基于 PPCS P2P 的摄像头实现类。
 *
 * 它用于处理 PPCS 相关的登录、音视频控制和状态转发。
 *
 * 架构关系：
 * - PPCSCameraDelegate：调用 IpCamManager 来实现，回调 PPCSCameraListener
 */
class PPCSCameraDelegate : PPCSCamera {

    companion object {
        private const val TAG = "IHomeCareCameraDelegate"

        /**
         * Stream number passed as the first argument of StartLiveRequest.createBuffer in
         * onCameraViewCreated.
         */
        const val DEFAULT_STREAM = 1

        /**
         * Stream type passed as the second argument of StartLiveRequest.createBuffer.
         */
        const val DEFAULT_STREAM_TYPE = 0

        /* 视频帧率 */
        const val DEFAULT_FRAME_RATE = 15

        /* 视频码率 */
        const val DEFAULT_BIT_RATE = 256

        /* NVR道数 */
        const val DEFAULT_NVR_CHANNEL = 0
    }

    /**
     * Set by connect and cleared by disconnect. Only createCameraView reads it, to ask the UI
     * layer for the view that frames are drawn into.
     */
    private var callback: PPCSCameraListener? = null
    /**
     * Holds the decoded info, not the caller's object. It is null before connect and after
     * disconnect, and every device-facing method checks it first, so it marks whether a session is
     * active.
     */
    private var cameraInfo: PPCSCameraInfo? = null
    /**
     * Read through the WeakRef delegate, so a read can return null. Every use goes through
     * context?.let, and the audio setup or restore is then skipped.
     */
    private var context: Context? by WeakRef()

    /**
     * Has no replay and no buffer. An emit made while nobody collects is lost, so a collector must
     * already be subscribed before connect is called to see every state.
     */
    private val _connectionStateFlow = MutableSharedFlow<PPCSCameraConnectionState>()

    /**
     * 连接状态变化的事件流。
     */
    override val connectionStateFlow: SharedFlow<PPCSCameraConnectionState> =
        _connectionStateFlow.asSharedFlow()

    /**
     * OpenGLCamraInterface: 这个接口就是一些 OpenGLCameraView 的某些操作回调。
     */
    val openGLCameraListener = object : OpenGLCameraInfterface {
        // Each callback in this listener only logs. The listener is attached to the view in
        // onCameraViewCreated and detached in disconnect.
        override fun openGLClick(view: View?, info: String?) {
            Logger.i(TAG, "openGLClick: $info")
        }

        override fun openGLLongClick(view: View?, info: String?) {
            Logger.i(TAG, "openGLLongClick: $info")
        }

        override fun onShowVideo(width: Int, height: Int) {
            /* 摄像头视频分辨率回调 */
            Logger.i(TAG, "onShowVideo: $width $height")
        }

        override fun onShowTimeScale(timeScale: Long) {
            /* 摄像头视频时间戳回调 */
            Logger.v(TAG, "onShowTimeScale: $timeScale")
        }

        override fun onSnapshot(bitmap: Bitmap?) {
            /* 摄像头截图回调 */
            Logger.i(TAG, "onSnapshot: $bitmap")
        }

        override fun onDecodFail(error: String?) {
            /* 摄像头解码失败回调 */
            Logger.e(TAG, "onDecodFail: $error")
        }

        override fun onScale(scale: Float) {
            /* 摄像头缩放回调 */
            Logger.i(TAG, "onScale: $scale")
        }

        override fun onScaleFinish() {
            /* 摄像头缩放结束回调 */
            Logger.i(TAG, "onScaleFinish")
        }
    }

    /** 获取焦点监听器 */
    val onAudioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        Logger.i(TAG, "onAudioFocusChange: focusChange: $focusChange")
    }

    /**
     * 连接摄像头。
     *
     * 此方法用于发起对摄像头设备的连接请求，具体实现依赖于底层通信模块（如 IpCamManager）。
     *
     * @param cameraInfo 要连接的摄像头信息封装对象。
     * @param listener   用于监听连接结果和状态变化的回调接口。
     * @param context    当前上下文环境，用于访问系统服务或资源。
     */
    override fun connect(
        cameraInfo: PPCSCameraInfo,
        listener: PPCSCameraListener,
        context: Context,
    ) {
        // Only issues the requests. The outcome arrives later, asynchronously, through onConnect.
        Logger.i(TAG, "connectDevice: deviceId=${cameraInfo.deviceId}")
        callback = listener
        this.context = context
        // The decoded copy, not the argument, is stored and used for every later command,
        // including the password sent in the Login command.
        this.cameraInfo = cameraInfo.decode()
        this.cameraInfo?.let {
            // Destructures the first two components of the decoded info, in declaration order,
            // into the values given to the library.
            val (account, password) = it
            /* 设置P2P模式 */
            try {
                // The P2P API is initialised for the account before connect is called on it.
                IpCamManager.getInstance().initP2PApi(account)
                IpCamManager.getInstance().connect(account, password)
            } catch (e: Exception) {
                Logger.e(TAG, "connectDevice: $e")
                // The exception is rethrown after logging. callback, context and cameraInfo remain
                // set, so the caller must still call disconnect to clear them.
                throw e
            }
        }
    }

    /**
     * 断开与摄像头的连接。
     *
     * 此方法将清理相关资源并停止数据传输。
     * 同时也会移除回调引用。
     */
    override fun disconnect(cameraView: OpenGLCameraView?) {
        Logger.i(TAG, "disconnect: deviceId=${cameraInfo?.deviceId}")
        // A null view is allowed. Only the GL release is skipped; audio and device teardown still
        // run.
        if (cameraView != null) {
            cameraView.setOpenGLCameraInterface(null)
            cameraView.releaseGl()
        } else {
            Logger.w(TAG, "disconnect: cameraView is null")
        }
        // Reverses the audio setup of onCameraViewCreated: it restores normal mode, turns off
        // Bluetooth SCO only if it is on, and abandons focus. Focus is abandoned with the same
        // listener instance that requested it.
        context?.let {
            it.getSystemService(Context.AUDIO_SERVICE)?.let { obj ->
                val audioManager = obj as AudioManager
                audioManager.setMode(AudioManager.MODE_NORMAL)
                if (audioManager.isBluetoothScoOn) {
                    audioManager.setBluetoothScoOn(false)
                    audioManager.stopBluetoothSco()
                }
                audioManager.unloadSoundEffects()
                audioManager.abandonAudioFocus(onAudioFocusChangeListener)
            }
        }
        cameraInfo?.let {
            // Stops reading video before the stop-live command, so no more frames are pulled while
            // the device is told to stop.
            IpCamManager.getInstance().readVideo(it.deviceId, false, 0.toByte(), 0.toByte())

            /* 发送停止直播命令 */
            val buffer = PPCSCameraIoCtrlCommand.StopLiveRequest.createBuffer(DEFAULT_NVR_CHANNEL)
            val cmdHead = CMD_Head(
                it.deviceId,
                0,
                PPCSCameraIoCtrlCommand.StopLiveRequest.command,
                buffer
            )
            Logger.i(TAG, "disconnect: 发送停止直播命令: ${cmdHead.toDetailsString()}")
            // The stop-live command is sent before disConnect and removeApi, while the device's
            // connection is still open.
            IpCamManager.getInstance().sendCmd(cmdHead)
            IpCamManager.getInstance().disConnect(it.deviceId)
            IpCamManager.getInstance().removeApi(it.deviceId)
            // Clearing the info makes later onConnect calls return early and toggleSound log an
            // error instead of sending commands.
            cameraInfo = null
        } ?: run {
            Logger.e(TAG, "disconnect: cameraInfo is null")
        }
        callback = null
    }

    /**
     * 设备连接回调。
     *
     * 处理设备返回的连接结果，连接成功后发送登录命令或创建摄像头视图。
     *
     * @param response 设备返回的连接响应结果。
     */
    override fun onConnect(response: P2p_Action_Response?) {
        // Callbacks can arrive after disconnect or before connect has stored any info. Such calls
        // are ignored.
        if (cameraInfo?.deviceId == null) {
            Logger.e(TAG, "connectDevice: deviceInfo is null")
            return
        }

        // The manager reports responses for any device, so a response for another did is ignored.
        // For example, a response with did "B" while deviceId is "A" only logs and returns.
        if (response == null || response.did != cameraInfo!!.deviceId) {
            Logger.w(
                TAG,
                "onConnect: deviceId(${cameraInfo!!.deviceId}) != response.did(${response?.did})," +
                        " response: ${response.toDetailsString()}"
            )
            return
        }

        // Only a P2P type of exactly 1 takes the Login path below. Any other type counts as ready
        // once connected.
        val isPPCS = IpCamManager.getInstance().getP2PTypeByID(response.did) == 1
        // The raw ret_Connect code is mapped to a state, and the branches below are chosen from
        // that state.
        val state = PPCSCameraConnectionState.fromCode(response.ret_Connect)
        Logger.i(
            TAG,
            "onConnect [$state(${response.ret_Connect})] " +
                    "response: ${response.toDetailsString()}"
        )
        when (state) {
            PPCSCameraConnectionState.CONNECTED -> {
                Logger.i(TAG, "onConnect [CONNECTED] isPPCS: $isPPCS")
                // For these devices, CONNECTED is not emitted yet; that waits for the Login reply
                // handled in onCmdIn.
                if (isPPCS) {
                    val buffer = PPCSCameraIoCtrlCommand.Login.createBuffer(cameraInfo!!.password)
                    val cmdHead = CMD_Head(
                        response.did,
                        0,
                        PPCSCameraIoCtrlCommand.Login.command,
                        buffer
                    )
                    Logger.i(TAG, "onConnect [CONNECTED] 发送登录命令: ${cmdHead.toDetailsString()}")
                    IpCamManager.getInstance().sendCmd(cmdHead)
                } else {
                    createCameraView()
                }
            }

            else -> {
                // Any non-CONNECTED state is sent to the UI at once. Each emit runs in a new
                // Main-thread coroutine because this callback is not a suspend function.
                CoroutineScope(Dispatchers.Main).launch {
                    _connectionStateFlow.emit(state)
                }
            }
        }
    }

    /**
     * 命令输出回调。
     *
     * 可以用于记录命令执行日志或做进一步处理。
     *
     * @param response 包含命令输出信息的响应对象。
     */
    override fun onCmdOut(response: P2p_Action_Response?) {
        Logger.d(TAG, "onCmdOut: ${response.toDetailsString()}")
    }

    /**
     * 命令输入回调。
     *
     * 根据不同的命令类型执行相应的逻辑处理。
     *
     * @param response 包含命令输入信息的响应对象。
     */
    override fun onCmdIn(response: P2p_Action_Response?) {
        Logger.i(TAG, "onCmdIn: ${response.toDetailsString()}")
        // Dispatches on the first element of the IO control type. Unknown commands and null
        // responses are ignored.
        response?.ret_CmdIn?.let { cmdIn ->
            when (cmdIn.ioCtrlType[0]) {
                PPCSCameraIoCtrlCommand.Login.command -> {
                    // The first data byte holds the result: 0 builds the view, 3 reports over
                    // connection limit, and any other value, for example 1, is reported as a wrong
                    // password.
                    val loginResult: Byte = cmdIn.data[0]
                    Logger.i(TAG, "onCmdIn [Login] loginResult: $loginResult")
                    when (loginResult) {
                        0.toByte() -> {
                            Logger.i(TAG, "onCmdIn [Login] login success")
                            createCameraView()
                        }

                        3.toByte() -> {
                            Logger.w(TAG, "onCmdIn [Login] login failed: over connection limit")
                            CoroutineScope(Dispatchers.Main).launch {
                                _connectionStateFlow.emit(
                                    PPCSCameraConnectionState.OVER_CONNECTION_LIMIT
                                )
                            }
                        }

                        else -> {
                            Logger.e(TAG, "onCmdIn [Login] login failed: password wrong")
                            CoroutineScope(Dispatchers.Main).launch {
                                _connectionStateFlow.emit(
                                    PPCSCameraConnectionState.WRONG_PASSWORD
                                )
                            }
                        }
                    }
                }

                PPCSCameraIoCtrlCommand.StartLiveResponse.command -> {
                    // The response is handled only while a session exists. The parsed resolution
                    // is set on the device's API before reading starts, so frames are sized before
                    // decoding.
                    cameraInfo?.let { info ->
                        val resolution =
                            PPCSCameraIoCtrlCommand.StartLiveResponse.parse(cmdIn.data!!)
                        Logger.i(TAG, "onCmdIn [StartLiveResponse] resolution: $resolution")
                        IpCamManager.getInstance().getP2pApi(info.deviceId)
                            .setVideoWidthAndHeight(resolution.width, resolution.height)
                        // Reading video starts here, not in onCameraViewCreated. Frames flow only
                        // after the device confirms the live request.
                        IpCamManager.getInstance()
                            .readVideo(info.deviceId, true, 0.toByte(), 0.toByte())
                    } ?: run {
                        Logger.e(TAG, "onCmdIn [StartLiveResponse] cameraInfo is null")
                    }
                }

                else -> {
                    /* 未处理的命令类型 */
                }
            }
        }
    }

    /**
     * 视频数据回调。
     *
     * @param response 包含视频数据的响应对象。
     */
    override fun onVideo(response: P2p_Action_Response?) {
        Logger.i(TAG, "onVideo: ${response.toDetailsString()}")
    }

    /**
     * 处理局域网搜索结果的回调方法。
     *
     * 此方法在局域网内搜索到其他设备后被调用，当前只记录日志。
     *
     * @param lanSearchData 包含局域网中发现的设备数据列表。
     */
    override fun onLanSearch(lanSearchData: ArrayList<LanSearchData>?) {
        Logger.i(TAG, "onLanSearch: $lanSearchData")
    }

    /**
     * 创建并初始化摄像头视图。
     *
     * 此方法主要完成以下任务：
     * 1. 获取音频输出格式。
     * 2. 通知 UI 层连接已建立。
     * 3. 初始化摄像头视图并设置相关监听。
     * 4. 激活音频焦点并配置语音通信模式。
     */
    private fun createCameraView() {
        Logger.i(TAG, "createCameraView: deviceId=${cameraInfo?.deviceId}")
        // The audio format request goes out before the view is built. Its reply is handled only by
        // the catch-all branch of onCmdIn.
        getAudioOutputFormat()
        /* 设置UI */
        CoroutineScope(Dispatchers.Main).launch {
            // CONNECTED is emitted whether or not a view is obtained next.
            _connectionStateFlow.emit(PPCSCameraConnectionState.CONNECTED)
        }
        // The view is pulled from the listener. A null callback and a null view both end in the
        // error log below, and live streaming is then never requested.
        callback?.onCreateCameraView()?.let { cameraView ->
            onCameraViewCreated(cameraView)
        } ?: run {
            Logger.e(TAG, "createCameraView: callback is null")
        }
    }

    /**
     * 获取音频输出格式。
     * 如果 deviceInfo 不为空，则构建并发送相应的命令头；否则记录错误日志。
     */
    private fun getAudioOutputFormat() {
        if (cameraInfo != null) {
            // Sends command 810 with an 8-byte zero buffer for this device.
            val cmdHead = CMD_Head(
                cameraInfo!!.deviceId, 0,
                810,
                ByteArray(8)
            )
            Logger.i(TAG, "getAudioOutputFormat: 发送获取音频输出格式命令: ${cmdHead.toDetailsString()}")
            IpCamManager.getInstance().sendCmd(cmdHead)
        } else {
            Logger.e(TAG, "getAudioOutputFormat: deviceInfo is null")
        }
    }

    /**
     * 初始化摄像头视图。
     * 设置视频流接口、激活监听器、启动直播模式并配置音频设备。
     *
     * @param cameraView 摄像头视图实例，用于管理视频显示和事件回调。
     */
    private fun onCameraViewCreated(cameraView: OpenGLCameraView) {
        cameraInfo?.let {
            // Hardware decoding is set for this device before the view is bound to its API.
            IpCamManager.getInstance().useHardWayDecode(it.deviceId, 1)
            val p2pApi = IpCamManager.getInstance().getP2pApi(it.deviceId)
            // The view receives frames from the p2p API before initView binds it.
            p2pApi.setFrameChangeInterface(cameraView)
            cameraView.initView(p2pApi)
            cameraView.setOpenGLCameraInterface(openGLCameraListener)
            // The microphone source is set for voice communication, which matches the
            // MODE_IN_COMMUNICATION audio mode set below.
            IpCamManager.getInstance().setMicSource(MediaRecorder.AudioSource.VOICE_COMMUNICATION)
            // Frame rate and bit rate come from the constants, 15 and 256. The last three flags
            // are passed through unchanged.
            IpCamManager.getInstance()
                .setCamFpsBps(
                    it.deviceId,
                    DEFAULT_FRAME_RATE,
                    DEFAULT_BIT_RATE,
                    1,
                    0,
                    1
                )
            // Starts the live stream on the default channel. The reply comes back through the
            // StartLiveResponse branch of onCmdIn.
            val buffer = PPCSCameraIoCtrlCommand.StartLiveRequest.createBuffer(
                DEFAULT_STREAM,
                DEFAULT_STREAM_TYPE,
                DEFAULT_NVR_CHANNEL
            )
            val cmdHead = CMD_Head(
                it.deviceId,
                0,
                PPCSCameraIoCtrlCommand.StartLiveRequest.command,
                buffer
            )
            Logger.i(TAG, "onCameraViewCreated: 发送开始直播命令: ${cmdHead.toDetailsString()}")
            IpCamManager.getInstance().sendCmd(cmdHead)

            context?.let { ctx ->
                ctx.getSystemService(Context.AUDIO_SERVICE)?.let { obj ->
                    val audioManager = obj as AudioManager
                    // The focus request uses onAudioFocusChangeListener; disconnect abandons that
                    // same listener and restores MODE_NORMAL.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION)
                    audioManager.requestAudioFocus(
                        onAudioFocusChangeListener,
                        AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN
                    )
                }
            } ?: run {
                Logger.e(TAG, "onCameraViewCreated: context is null")
            }
        } ?: run {
            Logger.e(TAG, "onCameraViewCreated: cameraInfo is null")
        }
    }

    /**
     * 静音切换。
     *
     * @param isMute true表示静音，false表示取消静音。
     */
    override fun toggleSound(isMute: Boolean) {
        // Does nothing to the device when no session exists and only logs.
        cameraInfo?.let {
            /* 发送设备静音类型 */
            val isPPCS =
                IpCamManager.getInstance().getP2PTypeByID(it.deviceId) == 1
            Logger.i(TAG, "toggleSound: mute: $isMute, isPPCS: $isPPCS")
            // Only type-1 devices are sent an explicit Mute or Unmute command. For every type,
            // listen still switches local audio reception, on when isMute is false.
            if (isPPCS) {
                val cmdHead = if (isMute) {
                    CMD_Head(
                        it.deviceId,
                        0,
                        PPCSCameraIoCtrlCommand.Mute.command,
                        PPCSCameraIoCtrlCommand.Mute.createBuffer(DEFAULT_NVR_CHANNEL)
                    )
                } else {
                    CMD_Head(
                        it.deviceId,
                        0,
                        PPCSCameraIoCtrlCommand.Unmute.command,
                        PPCSCameraIoCtrlCommand.Unmute.createBuffer(DEFAULT_NVR_CHANNEL)
                    )
                }
                Logger.i(TAG, "toggleSound: 发送音频控制命令: ${cmdHead.toDetailsString()}")
                IpCamManager.getInstance().sendCmd(cmdHead)
            }
            // listen takes the inverse of isMute: toggleSound(true) calls listen with false.
            IpCamManager.getInstance().listen(it.deviceId, !isMute)
        } ?: run {
            Logger.e(TAG, "toggleSound: cameraInfo is null")
        }
    }

    /**
     * 对讲开关。
     *
     * @param enabled true表示开启对讲，false表示关闭对讲。
     */
    override fun toggleTalk(enabled: Boolean) {
        // With no session, this method does nothing and writes no log.
        cameraInfo?.let {
            val isPPCS =
                IpCamManager.getInstance().getP2PTypeByID(it.deviceId) == 1
            Logger.i(TAG, "toggleTalk: enabled: $enabled, isPPCS: $isPPCS")
            if (isPPCS) {
                // Type-1 devices are sent StartTalk with fixed arguments 1281 and 320 or StopTalk.
                // speak then switches local talk for every type.
                val cmdHead = if (enabled) {
                    CMD_Head(
                        it.deviceId,
                        0,
                        PPCSCameraIoCtrlCommand.StartTalk.command,
                        PPCSCameraIoCtrlCommand.StartTalk.createBuffer(
                            DEFAULT_NVR_CHANNEL,
                            1281,
                            320
                        )
                    )
                } else {
                    CMD_Head(
                        it.deviceId,
                        0,
                        PPCSCameraIoCtrlCommand.StopTalk.command,
                        PPCSCameraIoCtrlCommand.StopTalk.createBuffer(DEFAULT_NVR_CHANNEL)
                    )
                }
                Logger.i(TAG, "toggleTalk: 发送对讲控制命令: ${cmdHead.toDetailsString()}")
                IpCamManager.getInstance().sendCmd(cmdHead)
            }
            IpCamManager.getInstance().speak(it.deviceId, enabled)
        }
    }
}
