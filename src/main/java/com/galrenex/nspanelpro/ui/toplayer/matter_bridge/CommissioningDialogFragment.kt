/*
 * Shows a Matter pairing dialog with a QR code and a manual pairing code taken from the bridge
 * service, plus a countdown driven by the view model. onViewCreated starts the countdown, binds
 * the views, applies size-dependent styles, wires the close icon and then collects the remaining
 * time. Tapping close or reaching zero dismisses the dialog and then, on a background coroutine,
 * asks the service to end commissioning if it is still active. The view model's countdown is
 * stopped in onDestroy.
 */
package com.galrenex.nspanelpro.ui.toplayer.matter_bridge

import android.app.Dialog
import android.os.Bundle
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceInfoRepository
import com.galrenex.common.service_manager.ServiceHub
import com.galrenex.common.utils.CoroutineScopeUtils
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.TouchInterceptor
import com.galrenex.nspanelpro.utils.generateQrCode
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class CommissioningDialogFragment : DialogFragment() {

    private lateinit var ivClose: ImageView

    private lateinit var tvTitle: TextView

    private lateinit var ivQRCode: ImageView

    private lateinit var tvPairingCode: TextView

    private lateinit var tvInstructions: TextView

    /**
     * viewModels() scopes the view model to this fragment, so the countdown state lives and ends
     * with it.
     */
    private val viewModel: CommissioningDialogViewModel by viewModels()

    private lateinit var tvCountdown: TextView

    companion object {
        private const val TAG = "CommissioningDialogFragment"
    }

    /**
     * Chosen once per instance from screen size and, on the 4.7-inch branch, orientation. Keys
     * must match the lookups in applyVersionStyles. A null result from inchHandler falls back to
     * an empty map, so no styles are applied. The 4.7-inch maps have no "ivQRCode" entry, so the
     * QR image keeps its layout size there.
     */
    private val versionStyles: Map<String, List<VersionViewStyle>> =
        VersionUtils.inchHandler<Map<String, List<VersionViewStyle>>>(
            handle4Inch = {
                mapOf(
                    "container" to listOf(VersionViewStyle.LayoutSizeStyle(width = 400f, height = 400f)),
                    "tvTitle" to listOf(
                        VersionViewStyle.LayoutSizeStyle(width = 310f),
                        VersionViewStyle.TextStyle(textSizeSp = 24f)
                    ),
                    "ivQRCode" to listOf(VersionViewStyle.LayoutSizeStyle(width = 200f, height = 200f)),
                    "tvPairingCode" to listOf(VersionViewStyle.MarginStyle(topDp = 12, bottomDp = 12))
                )
            },
            handle47Inch = {
                VersionUtils.orientationHandler<Map<String, List<VersionViewStyle>>>(
                    handleLandscape = {
                        mapOf(
                            "container" to listOf(VersionViewStyle.LayoutSizeStyle(width = 790f, height = 400f)),
                            "tvTitle" to listOf(VersionViewStyle.LayoutSizeStyle(width = 700f)),
                            "tvPairingCode" to listOf(VersionViewStyle.MarginStyle(topDp = 8, bottomDp = 8))
                        )
                    },
                    handlePortrait = {
                        mapOf(
                            "container" to listOf(VersionViewStyle.LayoutSizeStyle(width = 400f, height = 600f)),
                            "tvTitle" to listOf(VersionViewStyle.LayoutSizeStyle(width = 310f)),
                            "tvPairingCode" to listOf(VersionViewStyle.MarginStyle(topDp = 12, bottomDp = 12))
                        )
                    }
                )
            }
        ) ?: emptyMap()

    /**
     * Removes the title bar, stops touches outside the dialog from cancelling it, and installs the
     * touch interceptor only when the dialog has a window.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(false)
        dialog.window?.let { TouchInterceptor.installWindowTouchInterceptor(it) }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.matter_bridge_commissioning_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The countdown starts before the views are bound. Collection waits until the end because
        // updateCountdownDisplay writes to tvCountdown, a lateinit field that would throw if it
        // were read before initViews runs.
        viewModel.startCountdown()
        initViews(view)
        applyVersionStyles(view)
        initListeners()
        startCountdownCollection()
    }

    private fun initViews(view: View) {
        ivClose = view.findViewById(R.id.ivClose)
        tvTitle = view.findViewById(R.id.tvTitle)
        ivQRCode = view.findViewById(R.id.ivQRCode)
        tvPairingCode = view.findViewById(R.id.tvPairingCode)
        tvInstructions = view.findViewById(R.id.tvInstructions)
        tvCountdown = view.findViewById(R.id.tvCountdown)
        tvInstructions.text = getString(
            R.string.NS_PANEL_PRO_PAIRING_MODE_DESC,
            DeviceInfoRepository.getNsPanelProName("NSPanel Pro")
        )
        // Credentials are read in lifecycleScope, so the work is cancelled when the fragment is
        // destroyed. A null service or null manual code shows "--". A null QR string leaves the
        // image empty. Only RemoteException is caught here.
        lifecycleScope.launch {
            try {
                val matterBridgeService =
                    ServiceHub.getInstance(requireContext()).getMatterBridgeService()
                matterBridgeService?.matterManualCode?.let { manualCode ->
                    tvPairingCode.text = manualCode
                } ?: run {
                    tvPairingCode.text = "--"
                }
                matterBridgeService?.matterQrCode?.let { qrCode ->
                    val qrBitmap = generateQrCode(qrCode)
                    ivQRCode.setImageBitmap(qrBitmap)
                }
            } catch (e: RemoteException) {
                Logger.e(TAG, "获取 Matter 凭证失败: $e")
            }
        }
    }

    /**
     * Each entry is applied only if its key is present. "container" is applied to the root view of
     * the inflated layout.
     */
    private fun applyVersionStyles(view: View) {
        versionStyles["container"]?.let {
            ViewStyleApplier.applyStyles(
                view, it
            )
        }
        versionStyles["tvTitle"]?.let {
            ViewStyleApplier.applyStyles(
                tvTitle, it
            )
        }
        versionStyles["ivQRCode"]?.let {
            ViewStyleApplier.applyStyles(
                ivQRCode, it
            )
        }
        versionStyles["tvPairingCode"]?.let {
            ViewStyleApplier.applyStyles(
                tvPairingCode, it
            )
        }
    }

    private fun initListeners() {
        ivClose.setOnClickListener { stopCommissioning() }
    }

    private fun startCountdownCollection() {
        lifecycleScope.launch {
            // On every emitted value, the text is refreshed first. A value of 0 then closes the
            // dialog through the same path as the close icon.
            viewModel.remainingTimeStateFlow.collect { value ->
                updateCountdownDisplay(value)
                if (value == 0) stopCommissioning()
            }
        }
    }

    /**
     * Both the close icon and the countdown reaching zero call this. Repeated calls reach the
     * service only while its commissioning flag is still set.
     */
    fun stopCommissioning() {
        val appContext = context?.applicationContext
        dismissAllowingStateLoss()
        // Uses a standalone IO scope rather than lifecycleScope, so the stop request keeps running
        // after the dismissal above destroys the fragment.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // The context is taken before dismissal, since the fragment may detach while this
                // runs. A missing context or service throws IllegalStateException, which is
                // caught along with RemoteException.
                val matterBridgeService =
                    checkNotNull(ServiceHub.getInstance(appContext ?: requireContext()).getMatterBridgeService()) {
                        "matterBridgeService 为 null"
                    }
                // If the service reports that commissioning is not in progress, nothing is sent.
                if (!matterBridgeService.commissionInfo.commissioning) return@launch
                // The callback-based handleCommission call is wrapped by
                // CoroutineScopeUtils.launchWithAwaitResult within this IO coroutine. Any
                // RemoteException it throws is caught below.
                CoroutineScopeUtils.launchWithAwaitResult(this) { callback ->
                    matterBridgeService.handleCommission(
                        false, -1, callback
                    )
                }
            } catch (e: RemoteException) {
                Logger.e(TAG, "退出配对失败: $e")
            } catch (e: IllegalStateException) {
                Logger.e(TAG, "退出配对失败: $e")
            }

        }
    }

    /**
     * Converts seconds to a mm:ss string and inserts it into the localized period text. For
     * example, 125 becomes 02:05 and 0 becomes 00:00. Minutes are not capped, so 3600 shows as
     * 60:00.
     */
    internal fun updateCountdownDisplay(remainTime: Int) {
        val minutes = remainTime / 60
        val seconds = remainTime % 60
        val formattedMinutes = "%02d".format(minutes)
        val formattedSeconds = "%02d".format(seconds)
        tvCountdown.text = getString(
            R.string.NS_PANEL_PRO_MATTER_PAIRING_PERIOD,
            "$formattedMinutes:$formattedSeconds"
        )
    }

    /**
     * Pairs with startCountdown in onViewCreated. It runs on fragment destruction rather than view
     * destruction, so a recreated view calls startCountdown again while the same view model still
     * exists.
     */
    override fun onDestroy() {
        super.onDestroy()
        viewModel.stopCountdown()
    }
}
