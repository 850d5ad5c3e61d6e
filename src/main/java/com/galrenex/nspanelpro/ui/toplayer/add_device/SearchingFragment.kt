/*
 * Drives a pairing screen. Tapping the countdown label either stops an active pair or search, or
 * asks the shared view model to scan for sub-devices and toasts any message it returns. Two
 * view-scoped collectors mirror the view model's flows: countdown ticks set the label, and
 * pairing-state changes start or stop the rotating stick and fading dots and switch
 * keep-screen-on. The view model is activity-scoped, so this state is shared with other fragments
 * of the same activity. Size-dependent styles are applied once when the view is created.
 */
package com.galrenex.nspanelpro.ui.toplayer.add_device

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.DotView
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.veltaFen.R
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch

class SearchingFragment : Fragment() {

    private lateinit var countdownText: TextView
    private lateinit var stick: ImageView
    private lateinit var dotView: DotView
    private val sharedViewModel: AddDeviceViewModel by activityViewModels()
    /**
     * Kept so stopAnimate can cancel the rotation. It stays null until pairing first starts, and
     * the safe call in stopAnimate covers that case.
     */
    private var rotateAnimator: ObjectAnimator? = null
    // View style overrides per screen size and orientation, keyed by view name
    private val versionStyles = VersionUtils.inchHandler({
        // First branch passed to inchHandler. The trailing ?: emptyMap() means a null result
        // leaves every view at its layout defaults.
        mapOf(
            "frameLayout" to listOf(
                VersionViewStyle.LayoutSizeStyle(330f,330f),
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
    }, {
        // This nested choice by orientation is the second argument to inchHandler.
        VersionUtils.orientationHandler({
            mapOf(
                "frameLayout" to listOf(
                    VersionViewStyle.LayoutSizeStyle(330f,330f),
                    VersionViewStyle.MarginStyle(topDp = 16)
                ),
                "countdownText" to listOf(
                    VersionViewStyle.LayoutSizeStyle(120f),
                    VersionViewStyle.TextStyle(28f)
                ),
                "textView2" to listOf(
                    VersionViewStyle.TextStyle(20f),
                    VersionViewStyle.MarginStyle(topDp = 0)
                )
            )
        },
        {
            mapOf(
                "frameLayout" to listOf(
                    VersionViewStyle.LayoutSizeStyle(422f,422f),
                    VersionViewStyle.MarginStyle(topDp = 72)
                ),
                "countdownText" to listOf(
                    VersionViewStyle.LayoutSizeStyle(148f),
                    VersionViewStyle.TextStyle(28f)
                ),
                "textView2" to listOf(
                    VersionViewStyle.TextStyle(20f),
                    VersionViewStyle.MarginStyle(topDp = 24)
                )
            )
        })
    }
    ) ?: emptyMap()
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        countdownText = view.findViewById(R.id.countdownText)
        stick = view.findViewById(R.id.stick)
        dotView = view.findViewById(R.id.dotView)
        // Must run after the views are found. It looks the views up by id again and applies
        // whatever styles are keyed under their names.
        inchHandler(view)

        val context = requireContext()
        // Launched in the fragment's lifecycleScope rather than the view's, so the coroutine is
        // tied to the fragment instead of its view.
        countdownText.setOnClickListener {
            lifecycleScope.launch {
                if(sharedViewModel.isPairingOrSearching()){
                    stopPairing()
                } else{
                    // scanSubDevice yields a string resource id or null. A non-null id is shown as
                    // a toast, and if neither pairing nor searching is active afterwards, the
                    // screen is reset through stopPairing.
                    sharedViewModel.scanSubDevice().also { result ->
                        result?.let {
                            GlobalToasty.getInstance(context).showNormalWithoutIcon(getString(it))
                            if(!sharedViewModel.isPairingOrSearching()){
                                stopPairing()
                            }
                        }
                    }.run {
                        // run receives the value returned by also, so this logs the resource id or
                        // null.
                        Log.d("SearchingFragment", "scanSubDevice $this")
                    }
                }
            }
        }
        countdownText.expandTouchArea(50,100)
        viewLifecycleOwner.lifecycleScope.launch {
            // drop(1) skips the value the flow holds when collection starts. The pairing collector
            // below writes the starting seconds itself from countdownTime.value.
            sharedViewModel.countdownTime.drop(1).collect {
                countdownText.text = "${it}s"
            }
        }

        viewLifecycleOwner.lifecycleScope.launch {
            // For example, false sets the START_PAIR label, stops both animations and lets the
            // screen sleep. True starts them, shows the current seconds and keeps the screen on.
            sharedViewModel.isPairing.collect { isPairing ->
                if (!isPairing) {
                    countdownText.text = getString(R.string.START_PAIR)
                    stopAnimate()
                    SystemSettingManager.setScreenAlwaysOn(false, this@SearchingFragment)
                } else {
                    startAnimate()
                    countdownText.text = "${sharedViewModel.countdownTime.value}s"
                    SystemSettingManager.setScreenAlwaysOn(true, this@SearchingFragment)
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_searching, container, false)
    }

    /**
     * The collectors end with the view lifecycle and would not reset anything, so the animation
     * and keep-screen-on are released here, before the views go away.
     */
    override fun onDestroyView() {
        stopAnimate()
        SystemSettingManager.setScreenAlwaysOn(false, this)
        super.onDestroyView()
    }

    private fun startAnimate() {
        // Each call builds a new animator that takes 4000 ms per full turn and repeats
        // indefinitely at constant speed.
        rotateAnimator = ObjectAnimator.ofFloat(stick, View.ROTATION, 0f, 360f).apply {
            duration = 4000
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
        dotView.startFadingDots()
    }

    private fun stopAnimate(){
        rotateAnimator?.cancel()
        dotView.stopFadingDots()
    }

    /**
     * Resets the UI directly after finishScan, without waiting for isPairing to emit false. This
     * sets the same label and state that the collector's false branch sets.
     */
    private suspend fun stopPairing(){
        sharedViewModel.finishScan()
        stopAnimate()
        SystemSettingManager.setScreenAlwaysOn(false, this)
        countdownText.text = getString(R.string.START_PAIR)
    }

    /**
     * Each lookup is optional, so a key missing from versionStyles leaves that view unchanged.
     */
    private fun inchHandler(view:View){
        versionStyles["frameLayout"]?.let {
             ViewStyleApplier.applyStyles(view.findViewById(R.id.frameLayout), it)
        }
        versionStyles["countdownText"]?.let {
            ViewStyleApplier.applyStyles(view.findViewById(R.id.countdownText), it)
        }
        versionStyles["textView2"]?.let {
            ViewStyleApplier.applyStyles(view.findViewById(R.id.textView2), it)
        }
    }
}
