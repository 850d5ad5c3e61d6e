/*
 * Renders one switch device as a grid card and toggles it on tap. When the online status changes,
 * any running collection is cancelled. A new coroutine then collects the protocol's switch flow,
 * stores each emitted value in switchStatus, and repaints the card colour, status text and icon
 * from it. A tap sends toggle params through changeDeviceStatusWithErrorHandle when the protocol
 * implements SwitchFunction. unbind cancels the per-binding jobs and clears the stored state,
 * while cleanup cancels the whole scope so no further work can start.
 */
package com.galrenex.nspanelpro.ui.viewholder.main.device.switch_

import android.content.Context
import android.util.Log
import android.view.View
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.nspanelpro.config.GridConfig
import com.galrenex.nspanelpro.ui.viewholder.main.BaseGridViewHolder
import com.galrenex.nspanelpro.ui.viewholder.main.device.BaseThingGridViewHolder
import com.galrenex.nspanelpro.utils.ImageResProvider
import com.veltaFen.R
import com.google.android.material.card.MaterialCardView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * View holder for single-channel switch devices.
 */
open class SingleSwitchViewHolder(
    context: Context,
    container: View,
) : BaseThingGridViewHolder(context, container) {

    companion object {
        private const val TAG = "SingleSwitchViewHolder"

        /**
         * For each screen type, three rows of three layout ids; every type here has the same
         * shape, with seven cells set to main_thing_common and the last two cells of the third row
         * null.
         */
        val screenLayoutMap: Map<GridConfig.ScreenType, List<List<Int?>>> = mapOf(
            GridConfig.ScreenType.NsPanelPro120Vertical to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro120Landscape to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, null, null)
            ),
            GridConfig.ScreenType.NsPanelPro195 to listOf(
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, R.layout.main_thing_common, R.layout.main_thing_common),
                listOf(R.layout.main_thing_common, null, null)
            ),
        )
    }

    /**
     * Last value from the switch flow, which may be a String, Boolean or List; it stays null until
     * the first emission, and null reads as off.
     */
    private var switchStatus: Any? = null
    /**
     * Jobs for the current binding, cancelled on reload and on unbind so a recycled holder stops
     * collecting the previous device's flow.
     */
    protected val coroutineJobs = mutableListOf<Job>()
    /**
     * SupervisorJob keeps one failed child from cancelling its siblings, and the Main dispatcher
     * lets collectors update views directly.
     */
    protected val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    override fun handleOnlineStatusChange(payload: Payload?, options: BaseGridViewHolder.Options) {
        super.handleOnlineStatusChange(payload, options)
        // Collection is restarted and the card repainted at once with the last known status, so
        // the new online state shows before any new emission arrives.
        loadDeviceData()
        updateSwitchStatus()
    }

    protected open fun loadDeviceData() {
        // Cancelling first keeps at most one collector per holder when the online status changes
        // repeatedly.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()

        coroutineJobs.add(
            scope.launch {
                observeSwitchStatus()
            }
        )
        Log.d(TAG, "loadDeviceData:  end")
    }

    override fun handleContainerClick(payload: Payload?, options: BaseGridViewHolder.Options) {
        handleSwitchToggle()
    }

    /**
     * Override for custom toggle behavior.
     */
    protected open fun handleSwitchToggle() {
        pinCodeVerified {
            ifThingOnline {
                scope.launch {
                    val deviceId = deviceEntity.deviceId
                    val protocol = protocol
                    // If the protocol is not a SwitchFunction, a tap sends nothing.
                    if (protocol is SwitchFunction) {
                        val params = protocol.getToggleParams(deviceId)
                        changeDeviceStatusWithErrorHandle(deviceId, params)
                    }
                }
            }
        }
    }

    private suspend fun observeSwitchStatus() {
        val deviceId = deviceEntity.deviceId
        val protocol = protocol
        if (protocol is SwitchFunction) {
            // collectLatest drops handling of a value once a newer one arrives; a null flow means
            // nothing is collected and the status keeps its current value.
            protocol.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { status ->
                switchStatus = status
                updateSwitchStatus()
            }
        }
    }

    private fun updateSwitchStatus() {
        // Examples: "on" gives true and "off" gives false; true gives true; a list whose first
        // element is a SwitchChannel with switch "on" gives true, and later channels are ignored;
        // an empty list or any other type gives false.
        val isOn = when (val status = switchStatus) {
            is String -> status == "on"
            is Boolean -> status
            is List<*> -> {
                if (status.isNotEmpty()) {
                    val switchChannel = status[0]
                    if (switchChannel is MultiSwitchFunction.SwitchChannel) {
                        switchChannel.switch == "on"
                    } else {
                        false
                    }
                } else {
                    false
                }
            }
            else -> false
        }

        // An offline device is coloured as off even if its last status was on.
        val targetColor = getCardBackgroundColorInt(isOn && isOnline)
        // The cast requires the container to be a MaterialCardView; any other view throws
        // ClassCastException here.
        val card = container as MaterialCardView
        card.setCardBackgroundColor(targetColor)

        contentText?.apply {
            val holderContext = this@SingleSwitchViewHolder.context
            // Offline takes precedence over the switch state for both text and colour.
            text = if (!isOnline) {
                holderContext.getString(R.string.DEVICE_OFFLINE)
            } else if (!isOn) {
                holderContext.getString(R.string.SWITCH_OFF)
            } else {
                holderContext.getString(R.string.SWITCH_ON)
            }
            setTextColor(
                if (!isOnline) {
                    holderContext.getColor(R.color.descriptionText)
                } else if (isOn) {
                    holderContext.getColor(R.color.titleText)
                } else {
                    holderContext.getColor(R.color.descriptionText)
                }
            )
        }

        // The icon is chosen from uiId and deviceId together with both the online and on flags.
        centerIcon?.setImageResource(
            ImageResProvider.getSimpleDeviceIconResId(
                deviceEntity.uiId, deviceEntity.deviceId, isOnline, isOn
            )
        )
    }

    override fun unbind() {
        super.unbind()
        // Resetting here means a later bind starts with no collector, no click listener and no
        // stale status.
        coroutineJobs.forEach { it.cancel() }
        coroutineJobs.clear()
        container.setOnClickListener(null)
        switchStatus = null
    }

    override fun cleanup() {
        super.cleanup()
        // Cancelling the scope is final: coroutines launched in it afterwards start already
        // cancelled, so cleanup has to follow the holder's last use.
        scope.cancel()
    }
}
