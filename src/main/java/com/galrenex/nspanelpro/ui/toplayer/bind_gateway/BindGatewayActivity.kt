/*
 * Runs the gateway pairing screen, showing pairing progress, a countdown and whether a gateway is
 * already bound. Pairing events from RepeatRoleManager reach the view model through the listener
 * registered in setupListener. The view model's flows and the manager's paired-gateway flow are
 * then combined into one state that sets the texts and the spinning animation. onCreate must find
 * the views before styles, listeners and collectors use them, and onDestroy clears the listener
 * again. A later change in the Zigbee network role closes the screen and ends the scan.
 */
package com.galrenex.nspanelpro.ui.toplayer.bind_gateway

import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.viewModels
import androidx.core.view.isGone
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.lan.net.NetworkManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.extensions.ViewExtensions
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.DotView
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.zigbee.business.network_role.PairedGatewayInfo
import com.galrenex.zigbee.business.network_role.RepeatRoleManager
import com.galrenex.zigbee.business.network_role.RepeatRoleUpdatedListener
import com.galrenex.zigbee.business.network_role.ZigbeeNetworkRoleManager
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class BindGatewayActivity : BaseActivity() {

    companion object {
        private const val TAG = "BindGatewayActivity"
    }

    // 标记动画是否已启动
    private var isAnimationStart = false

    /**
     * Holds the running rotation so stopAnimated can cancel it; it is null whenever no rotation is
     * active.
     */
    private var rotateAnimator: ObjectAnimator? = null

    private val viewModel: BindGatewayViewModel by viewModels()

    private lateinit var frameLayout: FrameLayout
    private lateinit var closeButton: ImageView
    lateinit var countdownText: TextView
    lateinit var stick: ImageView
    private lateinit var dotView: DotView
    lateinit var textView2: TextView
    lateinit var desc: TextView

    /**
     * Keys must match the strings looked up in applyVersionStyles. When inchHandler yields null,
     * the map is empty and every view keeps its layout values.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler {
            mapOf(
                "desc" to listOf(
                    VersionViewStyle.TextStyle(18f)
                ),
                "frameLayout" to listOf(
                    VersionViewStyle.LayoutSizeStyle(330f, 330f),
                    VersionViewStyle.MarginStyle(topDp = 16)
                ),
                "countdownText" to listOf(
                    VersionViewStyle.LayoutSizeStyle(118f),
                    VersionViewStyle.TextStyle(20f)
                ),
                "textView2" to listOf(
                    VersionViewStyle.TextStyle(14f),
                    VersionViewStyle.MarginStyle(topDp = 0)
                )
            )
        } ?: emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_gateway)

        // 初始化视图
        frameLayout = findViewById(R.id.frameLayout)
        closeButton = findViewById(R.id.imageButton)
        countdownText = findViewById(R.id.countdownText)
        stick = findViewById(R.id.stick)
        dotView = findViewById(R.id.dotView)
        textView2 = findViewById(R.id.textView2)
        desc = findViewById(R.id.desc)

        // 设置UI
        setupViews()
        // Needs the views found above, so it must stay after the findViewById calls.
        applyVersionStyles()

        // 注册网关配对状态监听
        setupListener()

        // Seeds the view model from the manager's current state before collection starts, so a
        // pairing already in progress shows its countdown straight away.
        syncInitialPairingState()

        startPairStateCollection()
        startZigbeeRoleCollection()
    }

    override fun onDestroy() {
        super.onDestroy()
        removeListener()
    }

    private fun startPairStateCollection() {
        lifecycleScope.launch {
            // combine emits only after all four flows have emitted once. After that, a new value
            // from any of them rebuilds the whole UI state, and collectLatest drops any older
            // emission still being handled.
            combine(
                viewModel.isPairing,
                viewModel.countdownTime,
                viewModel.notFound,
                RepeatRoleManager.pairedGatewayInfoFlow
            ) { pairing, countdown, notFound, info ->
                PairingUiState(pairing, countdown, notFound, info)
            }.collectLatest { state ->
                if (state.isPairing) {
                    // Called on every emission while pairing; the isAnimationStart flag keeps
                    // repeated calls from stacking animators.
                    startAnimate()
                } else {
                    stopAnimated()
                }

                when {
                    // A bound gateway takes precedence over the pairing text. The animation still
                    // follows isPairing alone, so it can spin while the rebind text shows.
                    state.pairedGatewayInfo != null -> {
                        countdownText.text = getString(R.string.BIND_GETWAY_REBIND)
                        desc.text = getString(R.string.BIND_GETWAY_BINDED_TIPS)
                        textView2.isGone = true
                        stick.isGone = true
                    }

                    else -> {
                        if (state.isPairing) {
                            // A countdownTime of 42 is shown as "42s".
                            countdownText.text = "${state.countdownTime}s"
                            textView2.text = getString(R.string.BIND_GETWAY_SEACH_TIPS)
                            desc.text = getString(R.string.BIND_GETWAY_DERC)
                        } else {
                            // notFound only matters when no pairing is running and no gateway is
                            // bound.
                            textView2.text = if (state.notFound) {
                                getString(R.string.BIND_GETWAY_NO_FOUND_TIPS)
                            } else {
                                getString(R.string.BIND_GETWAY_TIPS)
                            }
                            countdownText.text = getString(R.string.START_PAIR)
                            desc.text = getString(R.string.BIND_GETWAY_DERC)
                        }
                        stick.isGone = false
                        textView2.isGone = false
                    }
                }
            }
        }
    }

    // zigbee网络角色数据收集
    fun startZigbeeRoleCollection() {
        lifecycleScope.launch {
            // drop(1) skips the first emitted role value, and distinctUntilChanged ignores
            // consecutive repeats among the rest. Any emission that gets through closes the
            // screen.
            ZigbeeNetworkRoleManager.getCurrentZigbeeNetworkRoleFlow()
                .drop(1)
                .distinctUntilChanged()
                .collect {
                    finish()
                    // Runs on a scope not tied to the activity, so finishScan is not cancelled
                    // when finish tears down lifecycleScope; the same pattern appears in
                    // onCloseButtonClick.
                    CoroutineScope(Dispatchers.Default).launch {
                        viewModel.finishScan()
                    }
                }
        }
    }

    private fun setupViews() {
        closeButton.setOnClickListener { onCloseButtonClick() }

        countdownText.setOnClickListener { onScanButtonClick() }

        // Enlarges the countdown text's tap area by 50 through the ViewExtensions helper, since
        // that text doubles as the start-pairing button.
        with(ViewExtensions) { countdownText.expandTouchArea(50) }
    }

    private fun applyVersionStyles() {
        versionStyles["desc"]?.let { ViewStyleApplier.applyStyles(desc, it) }
        versionStyles["frameLayout"]?.let { ViewStyleApplier.applyStyles(frameLayout, it) }
        versionStyles["countdownText"]?.let { ViewStyleApplier.applyStyles(countdownText, it) }
        versionStyles["textView2"]?.let { ViewStyleApplier.applyStyles(textView2, it) }
    }

    private fun onCloseButtonClick() {
        finish()
        CoroutineScope(Dispatchers.Default).launch {
            viewModel.finishScan()
        }
    }

    private fun setupListener() {
        // The manager holds one listener, so this replaces any earlier one, and removeListener
        // later clears it with null.
        RepeatRoleManager.setRepeatRoleUpdatedListener(object : RepeatRoleUpdatedListener {
            override fun onGatewayPairing(pairing: Boolean, countdown: Int?, startTime: Long?) {
                Log.d(TAG, "onGatewayPairing pairing=$pairing countdown=$countdown startTime=$startTime")
                viewModel.syncPairingState(pairing, countdown, startTime)
            }

            override fun onGatewayPaired(data: PairedGatewayInfo) {
                Log.d(TAG, "onGatewayPaired $data")
                viewModel.resetScanStatus()
            }

            override fun onGatewayUnpaired() {
                Log.d(TAG, "onGatewayUnpaired")
                // Only clears the manager's stored gateway; the UI reacts through whatever
                // pairedGatewayInfoFlow emits.
                RepeatRoleManager.pairedGatewayInfo = null
            }
        })
    }

    private fun syncInitialPairingState() {
        val currentState = RepeatRoleManager.currentPairingState
        // Written as a null-safe Boolean check; a state that is null, false or unknown leaves the
        // view model at its defaults.
        if (currentState != null && currentState.isPairing == true) {
            Log.d(
                TAG,
                "syncInitialPairingState pairing=${currentState.isPairing} countdown=${currentState.countdown}"
            )
            viewModel.syncPairingState(
                pairing = currentState.isPairing,
                countdown = currentState.countdown,
                startTime = currentState.startTime
            )
        }
    }

    private fun removeListener() {
        RepeatRoleManager.setRepeatRoleUpdatedListener(null)
    }

    private fun onScanButtonClick() {
        val networkInfo = NetworkManager.getInstance(this@BindGatewayActivity).currentNetworkInfo
        // Checked first, so no unpair or scan request is sent while offline.
        if (!networkInfo.isConnected) {
            GlobalToasty.getInstance(this@BindGatewayActivity)
                .showNormalWithoutIcon(getString(R.string.NET_NOT_AVAILABLE))
            return
        }
        // 防抖判断：如果正在配对，直接返回
        if (viewModel.isPairing.value) {
            Log.d(TAG, "正在配对，请勿重复点击")
            return
        }
        lifecycleScope.launch {
            // An existing binding is removed before scanning. A null response or a nonzero error
            // stops here with the network toast, and no scan starts.
            if (RepeatRoleManager.hasPairedGateway) {
                val response = RepeatRoleManager.unPairGateway()
                if (response == null || response.error != 0) {
                    GlobalToasty.getInstance(this@BindGatewayActivity)
                        .showNormalWithoutIcon(getString(R.string.NET_NOT_AVAILABLE))
                    return@launch
                }
            }
            // scanGateway reports success as a Boolean; the same network toast covers a failed
            // start.
            val success = viewModel.scanGateway()
            if (!success) {
                GlobalToasty.getInstance(this@BindGatewayActivity)
                    .showNormalWithoutIcon(getString(R.string.NET_NOT_AVAILABLE))
            }
        }
    }

    fun startAnimate() {
        if (isAnimationStart) return
        isAnimationStart = true
        // Spins the stick one full turn every 4000 ms at constant speed, repeating until
        // cancelled.
        val rotation = ObjectAnimator.ofFloat(stick, View.ROTATION, 0f, 360f)
        rotation.duration = 4000
        rotation.repeatCount = ObjectAnimator.INFINITE
        rotation.interpolator = LinearInterpolator()
        rotation.start()
        rotateAnimator = rotation

        dotView.startFadingDots()
    }

    /**
     * Runs on every non-pairing emission even when nothing is animating, because the animator is
     * null-checked. Clearing the flag lets the next startAnimate build a fresh animator.
     */
    fun stopAnimated() {
        dotView.stopFadingDots()
        dotView.resetDots()
        rotateAnimator?.cancel()
        rotateAnimator = null
        isAnimationStart = false
    }

    /**
     * Bundles the four combined values so one collector can decide both the animation and the
     * texts from a single snapshot.
     */
    private data class PairingUiState(
        val isPairing: Boolean,
        val countdownTime: Int,
        val notFound: Boolean,
        val pairedGatewayInfo: PairedGatewayInfo?
    )

}
