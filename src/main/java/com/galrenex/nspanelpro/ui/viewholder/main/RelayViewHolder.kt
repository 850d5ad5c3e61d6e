/*
 * Drives a two-channel relay tile: it shows each channel's on/off image, name and status text, and
 * sends channel toggle requests. The constructor finds the views and starts collectors on the
 * protocol's switch and key-pass flows. bind then wires PIN-guarded click handlers and starts
 * channel-name collectors on the shared scope. Switch values go through updateStatusUI, which sets
 * images and, per channel, shows ON/OFF or, when relay separation is enabled for that channel, the
 * latest local key press. cleanup removes the handlers and cancels both jobs and the scope.
 */
package com.galrenex.nspanelpro.ui.viewholder.main

import android.content.Context
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.manager.hardware.HardwareOperatorManager
import com.galrenex.common.model.Payload
import com.galrenex.common.protocol.functions.LocalFunction
import com.galrenex.common.protocol.functions.LocalKeyPass
import com.galrenex.common.protocol.functions.LocalKeyPassFunction
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.ChannelNameRepository
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.common.utils.DateTimeUtil
import com.galrenex.nspanelpro.config.safeStringToLong
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.launch

class RelayViewHolder(context: Context, container: View) : BaseGridViewHolder(context, container) {
    companion object {
        private const val TAG = "RelayViewHolder"
    }

    /**
     * Holds the switch-flow collector; registerStatusChangeFlow cancels the old one before
     * replacing it, so at most one runs.
     */
    private var job : Job?= null
    private var localKeyPassJob : Job? = null
    /**
     * leftOn and rightOn keep the last reported switch string per channel, written only in
     * updateStatusUI.
     */
    private var leftOn = "off"
    private var rightOn = "off"
    val protocol = UIID278Protocol()
    /**
     * Read once at construction and used by the click handlers, the name lookups and the
     * separation check.
     */
    val deviceId = StaticDataManager.getDeviceID()

    /**
     * SupervisorJob keeps a failure in one channel-name collector from cancelling the other;
     * cleanup cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    // UI 组件引用
    private var relayLeftImage: ImageView? = null
    private var relayRightImage: ImageView? = null
    private var relayLeftChannelName: TextView? = null
    private var relayLeftStatus:TextView? = null
    private var relayRightChannelName: TextView? = null
    private var relayRightStatus:TextView? = null
    /**
     * Any exception from view lookup or flow registration is logged and swallowed, so later view
     * references may stay null; every later access uses ?. for that reason.
     */
    init {
        try {
            Log.d(TAG, "初始化relay开关")

            // 初始化所有需要的视图引用
            relayLeftImage = container.findViewById(R.id.relayLeftImage)
            relayRightImage = container.findViewById(R.id.relayRightImage)
            relayLeftChannelName = container.findViewById(R.id.relayLeftChannelName)
            relayLeftStatus = container.findViewById(R.id.relayLeftStatus)
            relayRightChannelName = container.findViewById(R.id.relayRightChannelName)
            relayRightStatus = container.findViewById(R.id.relayRightStatus)
            registerStatusChangeFlow()
        } catch (e: Exception) {
            Log.e(TAG, "初始化relay开关失败", e)
        }
    }

    /**
     * 获取通道名称，未自定义时使用默认名称
     */
    fun getChannelName(deviceId: String, outlet: Int): String {
        val customName = ChannelNameRepository.getInstance(context).getChannelName(deviceId, outlet)
        // A stored custom name wins; a null result falls back to the numbered default.
        return customName ?: getDefaultChannelName(outlet)
    }

     fun getDefaultChannelName(outlet: Number): String {
        // Channels are shown 1-based: outlet 0 gives the CHANNEL string followed by " 1".
        return context.getString(R.string.CHANNEL) + " " + (outlet.toInt() + 1)
    }

    override suspend fun bind(payload: Payload?, options: Options) {
        super.bind(payload, options)
        // The toggle request is sent only from inside the pinCodeVerified callback; the left image
        // toggles outlet 0 and the right image outlet 1.
        relayLeftImage?.setOnClickListener {
            pinCodeVerified {
                val params = protocol.getChannelToggleParams(deviceId , 0)
                HardwareOperatorManager.requestDeviceStatusChange(params)
            }
        }
        relayRightImage?.setOnClickListener {
            pinCodeVerified {
                val params = protocol.getChannelToggleParams(deviceId , 1)
                HardwareOperatorManager.requestDeviceStatusChange(params)
            }
        }
        scope.launch {
            observeChannelName(0)
        }
        scope.launch {
            observeChannelName(1)
        }
        // 初始化通道名称
        updateName(0, getChannelName(deviceId, 0))
        updateName(1, getChannelName(deviceId, 1))
    }

    suspend fun observeChannelName(outlet: Int) {
        // collect suspends for the life of the flow, so this returns only when the scope is
        // cancelled or the flow completes.
        ChannelNameRepository.getInstance(context).getChannelNameFlow(deviceId, outlet).collect { name ->
            Log.d(TAG, "observeChannelName: $name")
            updateName(outlet, name)
        }
    }







    fun updateName(outlet: Int, name: String? = null) {
        // Outlets other than 0 and 1 are ignored; a null name falls back to the default.
        when (outlet) {
            0 -> relayLeftChannelName?.text = name ?: getDefaultChannelName(outlet)
            1 -> relayRightChannelName?.text = name ?: getDefaultChannelName(outlet)
        }
    }

    /**
     * Tries the protocol as LocalFunction first. From the stored messages it keeps those whose
     * payload localKeyPass map has an outlet number equal to this outlet. The one with the largest
     * trigTime wins, with a missing time counted as 0, so entries at 100 and 250 pick 250. The
     * rebuilt entry always has key 0 and so displays as a click. If that yields null, it falls
     * back to LocalKeyPassFunction.
     */
    private fun getLastLocalKeyPassStatus(outlet: Int) {
        val localKeyPass = (protocol as? LocalFunction)?.let { localFunction ->
            val notifyList = localFunction.getLocalMessage(deviceId)
            // 在所有推送中，筛选当前outlet且timestamp最大的那条
            val matched = notifyList
                ?.filter {
                    (it.payload?.get("localKeyPass") as? Map<*, *>)?.get("outlet")?.let { o ->
                        (o as? Number)?.toInt()
                    } == outlet
                }
                ?.maxByOrNull { it.trigTime ?: 0L }
            matched?.let { notifyInfo ->
                LocalKeyPass(
                    outlet = outlet,
                    key = 0,
                    trigTime = notifyInfo.trigTime ?: 0L
                )
            }
        } ?: (protocol as? LocalKeyPassFunction)?.getLocalKeyPass(
            DeviceStatusManager.OnlineStatus.Online, deviceId
        )
        Log.d(TAG, "getLastLocalKeyPassStatus localKeyPass: $localKeyPass")
        // With no key press found, the channel's status text is cleared instead of left stale.
        if (localKeyPass == null) {
            when (outlet) {
                0 -> relayLeftStatus?.text = ""
                1 -> relayRightStatus?.text = ""
            }
            return
        }
        updateSLocalKeyPassStatusUI(localKeyPass)
    }

    private fun updateChannelText(isOn: Boolean, statusView: TextView?, outlet: Int) {
        // When separation is enabled for this outlet, isOn is ignored and the text shows the last
        // key press.
        if (protocol.isRelaySeparationEnabledForDevice(deviceId, outlet)) {
            getLastLocalKeyPassStatus(outlet)
            return
        }
        statusView?.text = context.getString(if (isOn) R.string.ON else R.string.OFF)
    }

    private fun updateKeyPassText(localKeyPass: LocalKeyPass, statusView: TextView?) {
        // Key codes 0, 1 and 2 map to click, double click and long press; any other code clears
        // the text.
        val value = when (localKeyPass.key) {
            0 -> context.getString(R.string.CLICK)
            1 -> context.getString(R.string.DOUBLE_CLICK)
            2 -> context.getString(R.string.LONG_PRESS)
            else -> null
        }
        if (value == null) {
            statusView?.text = ""
            return
        }
        // trigTime goes through its string form to safeStringToLong before hour-minute formatting,
        // giving text such as the time, a space, then the key label.
        val time = DateTimeUtil.getHourAndMinuteFormat(
            localKeyPass.trigTime.toString().safeStringToLong()
        )
        statusView?.text = "$time $value"
    }

    /**
     * Each collector runs in its own Main-dispatcher scope, not the shared scope, so cleanup
     * cancels the jobs explicitly. distinctUntilChanged drops repeats of an equal value, and
     * collectLatest abandons unfinished UI handling when a newer value arrives.
     */
    private fun registerStatusChangeFlow() {
        job?.cancel()
        job = CoroutineScope(Dispatchers.Main).launch {
            // 开关状态监听
            protocol.getSwitchFlow(DeviceStatusManager.OnlineStatus.Online, StaticDataManager.getDeviceID())
                ?.distinctUntilChanged()
                ?.collectLatest { switchStatus ->
                    Logger.d(TAG, "开关状态变化: $switchStatus")
                    updateStatusUI(switchStatus)
                }
        }
        localKeyPassJob?.cancel()
        localKeyPassJob = CoroutineScope(Dispatchers.Main).launch {
            // LocalKeyPass 事件监听
            protocol.getLocalKeyPassFlow(DeviceStatusManager.OnlineStatus.Online, StaticDataManager.getDeviceID())
                ?.distinctUntilChanged()
                ?.collectLatest { localKeyPassStatus ->
                    Logger.d(TAG, "LocalKeyPass 状态变化: $localKeyPassStatus")
                    updateSLocalKeyPassStatusUI(localKeyPassStatus)
                }
        }
    }

    /**
     * Values that are not LocalKeyPass, and outlets other than 0 and 1, are ignored.
     */
    fun updateSLocalKeyPassStatusUI(status: Any?) {
        if (status !is LocalKeyPass) return
        when (status.outlet) {
            0 -> updateKeyPassText(status, relayLeftStatus)
            1 -> updateKeyPassText(status, relayRightStatus)
        }
    }

    /**
     * A String status applies to both channels, and any value other than "on" counts as off. A
     * List is read per channel, and other types are ignored. The left channel has its own on
     * image, while both channels share the off image.
     */
    fun updateStatusUI(status: Any?) {
        when (status) {
            is String -> {
                if (status == "on") {
                    leftOn = "on"
                    rightOn = "on"
                    relayLeftImage?.setImageResource(R.drawable.relay_on_left)
                    relayRightImage?.setImageResource(R.drawable.relay_on)
                } else {
                    leftOn = "off"
                    rightOn = "off"
                    relayLeftImage?.setImageResource(R.drawable.relay_off)
                    relayRightImage?.setImageResource(R.drawable.relay_off)
                }
                updateChannelText(status == "on", relayLeftStatus, 0)
                updateChannelText(status == "on", relayRightStatus, 1)
            }
            is List<*> -> {
                // 处理多通道状态
                status.filterIsInstance<MultiSwitchFunction.SwitchChannel>().forEach { channel ->
                    when (channel.outlet) {
                        0 -> {
                            leftOn = channel.switch
                            relayLeftImage?.setImageResource(
                                if (channel.switch == "on") R.drawable.relay_on_left else R.drawable.relay_off
                            )
                            updateChannelText(channel.switch == "on", relayLeftStatus, channel.outlet)
                        }
                        1 -> {
                            rightOn = channel.switch
                            relayRightImage?.setImageResource(
                                if (channel.switch == "on") R.drawable.relay_on else R.drawable.relay_off
                            )
                            updateChannelText(channel.switch == "on", relayRightStatus, channel.outlet)
                        }
                    }
                }
            }
        }
    }

    /**
     * Detaching the listeners and cancelling both jobs and the scope stops every collector and
     * handler this holder started.
     */
    override fun cleanup() {
        relayLeftImage?.setOnClickListener(null)
        relayRightImage?.setOnClickListener(null)
        job?.cancel()
        localKeyPassJob?.cancel()
        scope.cancel()
    }

    /**
     * Does nothing; all teardown happens in cleanup.
     */
    override fun unbind() {
     }
}
