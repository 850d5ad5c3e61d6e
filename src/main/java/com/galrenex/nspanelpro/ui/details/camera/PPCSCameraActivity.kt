/*
 * Shows a live video stream from a P2P camera paired with this panel device, with talk, listen and
 * reverse controls. onResume calls connect, which reads the camera serial and password from
 * UIID87Protocol, starts a collector on the manager's connection state, then asks
 * PPCSCameraManager to connect. onPause turns sound and talk off, cancels that collector and
 * disconnects. A separate collector started in initViews combines the device online status with
 * the connection state and drives setViewsVisibility, which switches between the hint, retry,
 * spinner and controls and releases the GL view on offline or failure. As a PPCSCameraListener the
 * activity supplies the render view through onCreateCameraView.
 */
package com.galrenex.nspanelpro.ui.details.camera

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.uiids.UIID87Protocol
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraConnectionState
import com.galrenex.nspanelpro.domain.model.camera.ppcscamera.PPCSCameraInfo
import com.galrenex.nspanelpro.manager.camera.CameraReverseUtils
import com.galrenex.nspanelpro.manager.camera.ppcscamera.PPCSCameraListener
import com.galrenex.nspanelpro.manager.camera.ppcscamera.PPCSCameraManager
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.veltaFen.R
import com.ixrelor.ipcam.lib.control.IpCamManager
import com.ixrelor.ipcam.lib.intface.RealLiveInfoInterface
import com.ixrelor.ipcam.lib.view.CameraOpenGLView.OpenGLCameraView

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

class PPCSCameraActivity : BaseDetailActivity(), PPCSCameraListener {
    lateinit var detailContainer: ConstraintLayout
    lateinit var buttonContainer: LinearLayout
    lateinit var cameraViewContainer: FrameLayout
    /**
     * Stays null until connect finds both a serial and a password; disconnect and the
     * onCreateCameraView log read it.
     */
    private var cameraInfo: PPCSCameraInfo? = null
    /**
     * Set by onCreateCameraView and cleared when setViewsVisibility releases the GL surface;
     * disconnect hands whatever is current, possibly null, to the manager.
     */
    private var cameraView: OpenGLCameraView? = null
    private var hasCreatedCameraView: Boolean = false
    lateinit var loading: ProgressBar

    /**
     * Replaced on every connect call and cancelled in onPause, so at most one connection-state
     * watcher from connect is running.
     */
    private var connectionStateJob: Job? = null
    /**
     * Started once in initViews and cancelled only in onDestroy, so UI state keeps tracking across
     * pause and resume.
     */
    private var combiningJob: Job? = null

    private var isTalking = false
    /**
     * Starts true; onClickSpeaker passes its negation to toggleSound, which stores it and picks
     * the icon (true gives ic_listen_off).
     */
    private var isMute = true

    lateinit var retryImageView: ImageView
    lateinit var hintTextView: TextView
    lateinit var talkButton: ImageView
    lateinit var speakerButton: ImageView
    lateinit var cameraReverse: ImageView
    lateinit var bpsTextView: TextView

    private lateinit var protocol: UIID87Protocol

    /**
     * Registered for the camera's serial when the state becomes CONNECTED and unregistered in
     * disconnect, so traffic updates only arrive while a session is up.
     */
    val realLiveInfoListener: RealLiveInfoInterface = object : RealLiveInfoInterface {
        override fun onUpdateFpsAndOnlines(fps: Int, online: Int, speed: Int) {
            Logger.d(TAG, "onUpdateFpsAndOnline: fps=$fps, online=$online, speed=$speed")
            // lifecycleScope runs on the main dispatcher, so the TextView is touched on the UI
            // thread.
            lifecycleScope.launch {
                var tvUsageTxt = ""
                // speed is shown in KB/s below 1024 and in MB/s from 1024 up: 800 gives "800KB/s",
                // 1024 gives "1.0MB/s", 1536 gives "1.5MB/s".
                if (speed >= 1024) {
                    val mb = speed.toFloat() / 1024
                    // String.format uses the default locale, so the decimal separator follows the
                    // system language.
                    tvUsageTxt = String.format("%.1fMB/s", mb)
                } else {
                    tvUsageTxt = "${speed}KB/s"
                }
                bpsTextView.setText(tvUsageTxt)
            }
        }

        override fun onRecvAudioData(bytes: ByteArray?) {
            Logger.d(TAG, "onRecvAudioData: bytes.size=${bytes?.size}")
        }

        override fun onInitMp4Res(i: Int) {
            Logger.d(TAG, "onInitMp4Res: i=$i")
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_ppcs_camera)
        super.onCreate(savedInstanceState)

        // initViews also starts the combined state collector, so the UI reacts before the first
        // connect in onResume.
        initViews()

        // Keeps the screen on while the stream page exists; onDestroy turns it back off.
        SystemSettingManager.setScreenAlwaysOn(true, this)
        // protocol is lateinit and connect reads it, so it must be assigned here before onResume
        // runs.
        protocol = UIIDCommonConfig.createProtocol(87) as UIID87Protocol

        // Leaving through the header button clears the stored reverse state before closing.
        detailHeader.setOnRightButtonClickListener {
            CameraReverseUtils.clearReverse()
            finish()
        }

        // Reverse state is initialised before the first applyVersionStyle call.
        CameraReverseUtils.init()
        applyVersionStyle()
    }

    /**
     * Applies only the keys present in the map, so an empty map leaves the XML layout untouched;
     * toggleCameraReverse calls it again.
     */
    private fun applyVersionStyle() {
        val styles = getVersionStyles()

        styles["detailContainer"]?.let {
            ViewStyleApplier.applyStyles(detailContainer, it)
        }

        styles["buttonContainer"]?.let {
            ViewStyleApplier.applyStyles(buttonContainer, it)
        }
    }

    /**
     * Only the non-4-inch handler supplies styles. For other sizes the handler yields null, the map is
     * empty, and applyVersionStyle changes nothing. In portrait the buttons are pinned to the
     * parent's bottom; in landscape they sit below detailContainer.
     */
    private fun getVersionStyles(): Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler(
        handle47Inch = {
            VersionUtils.orientationHandler(
                handlePortrait = {
                    mapOf(
                        "detailContainer" to listOf(
                            VersionViewStyle.ConstraintStyle(
                                dimensionRatio = "W,16:9",
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            )
                        ),
                        "buttonContainer" to listOf(
                            VersionViewStyle.MarginStyle(topDp = 0, bottomDp = 19),
                            VersionViewStyle.ConstraintStyle(
                                topToBottom = Int.MIN_VALUE,
                                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                            )
                        )
                    )

                },
                handleLandscape = {
                    mapOf(
                        "detailContainer" to listOf(
                            VersionViewStyle.ConstraintStyle(
                                dimensionRatio = "H,16:9",
                                bottomToBottom = Int.MIN_VALUE
                            )
                        ),
                        "buttonContainer" to listOf(
                            VersionViewStyle.MarginStyle(topDp = 20, bottomDp = 0),
                            VersionViewStyle.ConstraintStyle(
                                topToBottom = R.id.detailContainer,
                                bottomToBottom = Int.MIN_VALUE
                            )
                        )
                    )

                }
            )
        }
    ) ?: emptyMap()


    /**
     * Reconnects every time the activity returns to the foreground, paired with the disconnect in
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        Logger.i(TAG, "onResume 尝试连接")
        connect()
    }

    /**
     * Icons and the manager's sound and talk are reset here.
     */
    override fun onPause() {
        super.onPause()
        Logger.i(TAG, "onPause 断开连接")
        speakerButton.setImageResource(R.drawable.ic_listen_off)
        talkButton.setImageResource(R.drawable.ic_talk_off)
        PPCSCameraManager.instance.toggleSound(false)
        PPCSCameraManager.instance.toggleTalk(false)

        // The watcher is cancelled before disconnect, so states emitted while tearing down do not
        // trigger another disconnect from it.
        connectionStateJob?.cancel()
        disconnect()
    }

    /**
     * No disconnect here: onPause has already run before onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        Logger.i(TAG, "onDestroy 断开连接")
        SystemSettingManager.setScreenAlwaysOn(false, this)
        combiningJob?.cancel()
    }

    private fun initViews() {
        cameraViewContainer = findViewById(R.id.camera_view_container)
        bpsTextView = findViewById(R.id.tv_bps)
        hintTextView = findViewById<TextView>(R.id.hint)
        loading = findViewById(R.id.loading)
        buttonContainer = findViewById(R.id.buttonContainer)
        detailContainer = findViewById(R.id.detailContainer)

        // Retry hides itself through a launched coroutine and calls connect right away without
        // waiting for that update.
        retryImageView = findViewById<ImageView>(R.id.iv_retry).apply {
            setOnClickListener {
                lifecycleScope.launch {
                    retryImageView.visibility = View.GONE
                }
                connect()
            }
        }
        talkButton = findViewById<ImageView>(R.id.iv_talk).apply {
            setOnClickListener(::onClickTalk)
        }
        speakerButton = findViewById<ImageView>(R.id.iv_speaker).apply {
            setOnClickListener(::onClickSpeaker)
        }
        cameraReverse = findViewById<ImageView>(R.id.cameraReverse).apply {
            setOnClickListener(::toggleCameraReverse)
        }

        // Cancels any earlier collector so a repeated initViews call does not leave two running.
        combiningJob?.cancel()
        combiningJob = lifecycleScope.launch {
            // combine waits until both flows have emitted once; the onStart seeds make the first
            // pair (false, DISCONNECTED), so the offline hint shows until real values arrive.
            combine(
                DeviceStatusManager.observeOnlineStatus(deviceId).onStart { emit(false) },
                PPCSCameraManager.instance.connectionStateFlow.onStart {
                    emit(PPCSCameraConnectionState.DISCONNECTED)
                }
            ) { online, connectionState ->
                Pair(online, connectionState)
            }.collectLatest { (online, connectionState) ->
                Logger.i(TAG, "connectionStateFlow combine flow: connectionState=$connectionState, online=$online")
                setViewsVisibility(connectionState, online)
            }
        }

    }

    /**
     * Called through PPCSCameraListener to get a render surface: a full-size GL view is added to
     * the container and remembered so it can later be released and passed to disconnect.
     */
    override fun onCreateCameraView(): OpenGLCameraView {
        Logger.i(
            TAG,
            "onCreateCameraView: deviceId=${cameraInfo?.deviceId}($deviceId), cameraView: $cameraView"
        )
        return OpenGLCameraView(this).apply {
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            cameraViewContainer.addView(this)
            cameraView = this
        }
    }

    /**
     * 设备上下线与P2P连接状态都要考虑，例如，从后台切回UI的处理
     * 设置UI显示
     */
    internal fun setViewsVisibility(
        connectionState: PPCSCameraConnectionState,
        online: Boolean,
    ): Job {
        // The work runs in a launched coroutine; the returned Job is not used by the combined
        // collector.
        return lifecycleScope.launch {
            // Offline overrides any connection state: everything but the offline hint is hidden
            // and the GL view is released.
            if (!online) {
                hintTextView.visibility = View.VISIBLE
                hintTextView.text = getString(R.string.DEVICE_OFFLINE_TEXT)
                retryImageView.visibility = View.GONE
                loading.visibility = View.GONE
                bpsTextView.visibility = View.GONE
                talkButton.visibility = View.GONE
                speakerButton.visibility = View.GONE
                cameraReverse.visibility = View.GONE
                // The GL view is released and the reference dropped before removing it, so the
                // next session gets a fresh view from onCreateCameraView.
                cameraView?.let {
                    it.setOpenGLCameraInterface(null)
                    it.releaseGl()
                    cameraView = null
                }
                cameraViewContainer.removeAllViews()
                return@launch
            }

            // While connecting or checking the password only the spinner is shown.
            when (connectionState) {
                PPCSCameraConnectionState.CONNECTING,
                PPCSCameraConnectionState.VERIFYING_PASSWORD -> {
                    hintTextView.visibility = View.GONE
                    retryImageView.visibility = View.GONE
                    loading.visibility = View.VISIBLE
                    bpsTextView.visibility = View.GONE
                    talkButton.visibility = View.GONE
                    speakerButton.visibility = View.GONE
                    cameraReverse.visibility = View.GONE
                }
                PPCSCameraConnectionState.CONNECTED -> {
                    hintTextView.visibility = View.GONE
                    retryImageView.visibility = View.GONE
                    loading.visibility = View.GONE
                    bpsTextView.visibility = View.VISIBLE
                    talkButton.visibility = View.VISIBLE
                    speakerButton.visibility = View.VISIBLE
                    cameraReverse.visibility = View.VISIBLE
                }
                else -> {
                    // The else branch covers every state not listed above, including DISCONNECTED
                    // and WRONG_PASSWORD; only the viewer limit shows a message without retry, the
                    // rest show the retry button.
                    if (PPCSCameraConnectionState.OVER_CONNECTION_LIMIT == connectionState) {
                        hintTextView.visibility = View.VISIBLE
                        hintTextView.text =
                            getString(R.string.AUDIENCE_LIMIT)
                        retryImageView.visibility = View.GONE
                    } else {
                        hintTextView.visibility = View.GONE
                        retryImageView.visibility = View.VISIBLE
                    }

                    loading.visibility = View.GONE
                    bpsTextView.visibility = View.GONE
                    talkButton.visibility = View.GONE
                    speakerButton.visibility = View.GONE
                    cameraReverse.visibility = View.GONE
                    cameraView?.let {
                        it.setOpenGLCameraInterface(null)
                        it.releaseGl()
                        cameraView = null
                    }
                    cameraViewContainer.removeAllViews()
                }
            }
        }
    }

    /**
     * When the partner device, serial or password is missing, only an error is logged and the
     * screen keeps whatever the combined flow last showed.
     */
    private fun connect() {
        Logger.i(TAG, "connect: deviceId=$deviceId")
        val partnerDevice = protocol.getPartnerDevice(deviceId)
        if (partnerDevice?.ezVedioSerial.isNullOrEmpty()) {
            Logger.e(TAG, "p2pDeviceId is null")
            return
        }

        if (partnerDevice?.p2pPasswd.isNullOrEmpty()) {
            Logger.e(TAG, "p2pPassword is null")
            return
        }

        // Smart casts from isNullOrEmpty let the serial and password be read without null checks
        // here.
        cameraInfo = PPCSCameraInfo(partnerDevice.ezVedioSerial, partnerDevice.p2pPasswd)
        hasCreatedCameraView = false
        try {
            val info = cameraInfo!!
            // Cancelling the previous watcher keeps retries from stacking collectors and resets
            // disconnectedCount to 0 for this attempt.
            connectionStateJob?.cancel()
            connectionStateJob = lifecycleScope.launch {
                var disconnectedCount = 0
                PPCSCameraManager.instance.connectionStateFlow.collectLatest { connectionState ->
                    Logger.i(TAG, "connectionStateFlow: connectionState=$connectionState")
                    when (connectionState) {
                        PPCSCameraConnectionState.CONNECTED -> {
                            // The live-info listener is attached for this serial only once the
                            // session is connected.
                            IpCamManager.getInstance().setRealLiveInfoInterface(info.deviceId, realLiveInfoListener)
                        }
                        // 这些情况不再重试连接,直接尝试断开
                        PPCSCameraConnectionState.WRONG_PASSWORD,
                        PPCSCameraConnectionState.OVER_CONNECTION_LIMIT
                            -> disconnect()
                        // The counter is not reset by CONNECTED, so it counts every DISCONNECTED
                        // seen since this connect call; the eleventh one triggers disconnect.
                        PPCSCameraConnectionState.DISCONNECTED -> {
                            // 确认掉线，结束重试
                            disconnectedCount += 1
                            Logger.i(TAG, "disconnectedCount: $disconnectedCount")
                            if (disconnectedCount > 10) {
                                disconnect()
                            }
                        }
                        else -> {}
                    }
                }
            }
            // The connection is started only after the watcher is in place; the activity is passed
            // twice.
            PPCSCameraManager.instance.connect(cameraInfo!!, this, this)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Logger.e(TAG, "connect error: $e")
        }

    }

    /**
     * The live-info listener is removed first, so no further bitrate updates reach the views.
     */
    internal fun disconnect() {
        Logger.i(TAG, "disconnect: deviceId=${cameraInfo?.deviceId}")
        cameraInfo?.let {
            IpCamManager.getInstance().setRealLiveInfoInterface(it.deviceId, null)
        }
        PPCSCameraManager.instance.disconnect(cameraView)
    }

    /**
     * Switching talk on first calls toggleSound(false), which stores isMute as false and shows
     * ic_listen_on, then waits one second before enabling talk; switching off disables talk at
     * once.
     */
    private fun onClickTalk(view: View) {
        lifecycleScope.launch {
            isTalking = !isTalking
            talkButton.setImageResource(if (isTalking) R.drawable.ic_talk_on else R.drawable.ic_talk_off)

            if (!isTalking) {
                PPCSCameraManager.instance.toggleTalk(false)
            } else {
                toggleSound(false)
                delay(1 * 1000L)
                PPCSCameraManager.instance.toggleTalk(true)
            }
        }
    }

    /**
     * Flips the stored mute flag through toggleSound.
     */
    private fun onClickSpeaker(view: View) {
        toggleSound(!isMute)
    }

    /**
     * The parameter shadows the field, hence the explicit this.isMute assignment.
     */
    private fun toggleSound(isMute: Boolean) {
        this.isMute = isMute
        speakerButton.setImageResource(if (isMute) R.drawable.ic_listen_off else R.drawable.ic_listen_on)
        PPCSCameraManager.instance.toggleSound(isMute)
    }

    /**
     * After the reverse toggle the version styles are applied again.
     */
    private fun toggleCameraReverse(view: View) {
        CameraReverseUtils.toggleCameraReverse(this, lifecycleScope)
        applyVersionStyle()
    }



    companion object {
        private const val TAG = "PPCSCameraActivity"
    }
}
