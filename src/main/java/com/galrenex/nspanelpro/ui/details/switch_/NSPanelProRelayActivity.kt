/*
 * Shows the detail screen for a relay or multi-channel switch and keeps it in sync with the
 * device's live state. It reads the device id and name from the launching intent and builds a
 * MultiSwitchFunction protocol for the current uiid. It then wires the main toggle and the call,
 * call-record and history buttons, and builds a per-channel grid when there are two or more
 * channels. It combines the cloud and LAN online flows, and for each status it streams channel
 * states into both the grid and the main toggle. The setup order matters because deviceId is only
 * assigned in setupView, and every later step reads it.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.protocol.uiids.UIID278Protocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.setting_config.data.DisplayScreenDirection
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.config.UIIDConfig
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.details.camera.CallingCompatibleViewerActivity
import com.galrenex.nspanelpro.ui.details.camera.CallingRecordActivity
import com.galrenex.nspanelpro.ui.details.camera.CallingViewerActivity
import com.galrenex.nspanelpro.ui.details.sensor.DeviceSensorActivity
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.CommonUtil
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch

class NSPanelProRelayActivity : BaseDetailActivity() {
    companion object {
        private const val TAG = "NSPanelProRelayActivity"
    }
    /**
     * Main toggle: its title and icon show the combined state of all channels, and it is hidden
     * while a UIID278Protocol device is locked or has a separated relay.
     */
    private lateinit var switchItem: CKTouchableItem

    private lateinit var callsBtn: CKTouchableItem

    private lateinit var callsRecordBtn: CKTouchableItem
    private lateinit var historyBtn: CKTouchableItem
    private lateinit var protocol: MultiSwitchFunction

    private lateinit var recyclerView: RecyclerView
    /**
     * Stays null when there are fewer than two channels and until the coroutine in
     * setupRecyclerView finishes, so every use goes through a null-safe call.
     */
    private var adapter: SwitchAdapter? = null
    /**
     * Switch states can arrive before the adapter exists, so the latest list is cached here and
     * replayed once the adapter is attached.
     */
    private var latestSwitchStatus: List<MultiSwitchFunction.SwitchChannel>? = null

    /**
     * Current channel names, compared in observeChannelName so the adapter is only refreshed when
     * a name actually changes.
     */
    private var names = listOf<String>()

    /**
     * Style overrides keyed by "itemTitle" and "callIcon"; when inchHandler yields null the map is
     * empty and applyVersionStyle changes nothing.
     */
    private val versionStyles = VersionUtils.inchHandler(
        {
            mapOf(
                "itemTitle" to listOf(
                    VersionViewStyle.TextStyle(
                        24f
                    )
                ),
                "callIcon" to listOf(
                    VersionViewStyle.IconStyle(
                        60f,
                        60f
                    )
                )
            )
        }) ?: emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        // 设置窗口标志
        window.setFlags(
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        )

        setContentView(R.layout.activity_relay_detail)

        super.onCreate(savedInstanceState)

        // The cast throws ClassCastException if the protocol created for this uiid does not
        // implement MultiSwitchFunction.
        protocol = UIIDCommonConfig.createProtocol(uiid) as MultiSwitchFunction

        // setupView must run first: it looks up the buttons and assigns deviceId, which the three
        // calls after it rely on.
        setupView()
        setupRecyclerView()
        startSwitchesCollection()
        applyVersionStyle()
    }

    private fun applyVersionStyle() {
        // Each style group is applied only if its key is present, so a missing key leaves that
        // view's layout values as they are.
        versionStyles["itemTitle"]?.let { styleList ->
            ViewStyleApplier.applyStyles(callsBtn.title, styleList)
            ViewStyleApplier.applyStyles(callsRecordBtn.title, styleList)
            ViewStyleApplier.applyStyles(historyBtn.title, styleList)
        }
        //呼叫按钮类型icon
        versionStyles["callIcon"]?.let { styleList ->
            ViewStyleApplier.applyStyles(callsBtn.rightIcon, styleList)
        }
    }

    private fun setupView() {
        switchItem = findViewById(R.id.touchable_switch)
        switchItem.setOnClickListener {
            handleSwitchToggle()
        }
        switchItem.setRightArrowVisible(false)
        callsBtn = findViewById(R.id.callsButton)
        callsRecordBtn = findViewById(R.id.recordBtn)
        historyBtn = findViewById(R.id.historyBtn)

        // A missing extra becomes an empty string rather than null.
        deviceId = intent.getStringExtra("deviceId") ?: ""
        deviceName = intent.getStringExtra("deviceName") ?: ""

        callsBtn.setOnClickListener {
            lifecycleScope.launch {
                // If the device is not in the repository, the click does nothing; otherwise it
                // checks offline status before choosing a calling screen.
                DeviceRepository.getInstance(this@NSPanelProRelayActivity).getDeviceById(deviceId)?.let {
                    //请求检测开关设备的离线状态
                    if (DeviceStatusManager.getOnlineStatusByDeviceId(deviceId) == DeviceStatusManager.OnlineStatus.Offline) {
                        Logger.d(TAG, "当前设备不在线")
                        CoroutineScope(Dispatchers.Main).launch {
                            GlobalToasty.getInstance(this@NSPanelProRelayActivity)
                                .showError(getString(R.string.DEVICE_OFFLINE_TEXT))
                        }
                        // Ends the coroutine so no call screen opens for an offline device.
                        return@launch
                    }

                    // 根据设备固件版本选择使用旧版还是新版协议
                    val supportNewCallingProtocol = UIIDConfig.getSupportNewCallingProtocol(it.uiId, it.firmwareVersion)
                    if(supportNewCallingProtocol) {
                        CallingViewerActivity.startOutgoingCall(this@NSPanelProRelayActivity, deviceName, deviceId)
                    } else {
                        CallingCompatibleViewerActivity.startOutgoingCall(this@NSPanelProRelayActivity, deviceName, deviceId)
                    }
                }
            }
        }

        callsRecordBtn.setOnClickListener {
            Log.d(TAG, "点击进入通话记录页面")
            val intent = Intent(this, CallingRecordActivity::class.java)
            intent.putExtra("EXTRA_DEVICE_ID", deviceId)
            // Starts the record screen with FLAG_ACTIVITY_NEW_TASK added to the intent.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }

        historyBtn.setOnClickListener {
            Log.d(TAG, "点击进入历史记录页面")
            val intent = Intent(this, DeviceSensorActivity::class.java)
            intent.putExtra("uiId", uiid)
            intent.putExtra("deviceId", deviceId)
            intent.putExtra("familyId", familyId)
            intent.putExtra("familyName", familyName)
            intent.putExtra("deviceName", deviceName)
            //隐藏页头
            intent.putExtra("showHeader", false)
            intent.putExtra("replaceHeaderTitle", getString(R.string.TEMP_HUM_HISTORY))
            startActivity(intent)
        }
    }

    private fun handleSwitchToggle() {
        lifecycleScope.launch {
            try {
                // Any exception from building or sending the request is only logged, so the
                // toggle's look changes only when the switch flow next emits.
                val status = protocol.getToggleParams(deviceId)
                val errorCode = changeDeviceStatusWithErrorHandle(
                    this@NSPanelProRelayActivity,
                    deviceId,
                    status
                )
            } catch (e: Exception) {
                Log.d(TAG, "request status change fail : $e")
            }
        }
    }

    private fun setupRecyclerView() {
        val switchCount = protocol.getSwitchCount(deviceId)
        // With zero or one channel the list stays hidden, recyclerView is never assigned, and
        // observeChannelName is not started.
        if(switchCount < 2) {
            return
        }

        recyclerView = findViewById(R.id.switchList)
        recyclerView.visibility = View.VISIBLE

        var columnNum = 2
        val displayInfo = SystemSettingManager.getLocalDisplayInfo()
        // Landscape puts all channels in one row (4 channels give 4 columns); otherwise 2 columns,
        // so 4 channels form 2 rows of 2.
        if (displayInfo.screenDirection == DisplayScreenDirection.HORIZONTAL_SCREEN.value){
            columnNum = switchCount
        }
        recyclerView.layoutManager = GridLayoutManager(this, columnNum)

        lifecycleScope.launch {
            val device = DeviceRepository.getInstance(this@NSPanelProRelayActivity).getDeviceById(deviceId)
            // The device may be null here; it is passed on to getMultiOutletNames as is.
            names = CommonUtil.getMultiOutletNames(this@NSPanelProRelayActivity, device, switchCount)

            // Each grid item toggles only its own channel, building the request from
            // channel.outlet.
            adapter = SwitchAdapter(names, switchCount) { channel ->
                lifecycleScope.launch {
                    try {
                        val status = protocol.getChannelToggleParams(deviceId, channel.outlet
                        )
                        val errorCode = changeDeviceStatusWithErrorHandle(
                            this@NSPanelProRelayActivity, deviceId, status
                        )
                    } catch (e: Exception) {
                        Log.d(TAG, "request status change fail : $e")
                    }
                }
            }
            recyclerView.adapter = adapter
            // Replays states that were collected before the adapter existed.
            latestSwitchStatus?.let {
                adapter?.updateData(it)
            }
        }

        // Started right after the async adapter setup is launched, so names may still be the
        // initial empty list when this runs.
        observeChannelName()
    }

    private fun observeChannelName() {
        val switchCount = protocol.getSwitchCount(deviceId)
        Log.i(TAG, "names: ${names}, size: $switchCount")
        lifecycleScope.launch {
            DeviceRepository.getInstance(this@NSPanelProRelayActivity).getDeviceFlowById(deviceId)
                .debounce(500L)
                .collectLatest { newDevice ->
                    val newNames = CommonUtil.getMultiOutletNames(this@NSPanelProRelayActivity, newDevice, switchCount)
                    // Skips the adapter refresh when the recomputed names equal the current ones.
                    if (newNames != names) {
                        names = newNames
                        adapter?.updateChannelNameData(names)
                    }
                }
        }
    }

    private fun startSwitchesCollection() {
        // 组合两个 Flow：在线状态和 Lan 在线状态
        val onlineStatusFlow = DeviceStatusManager.observeOnlineStatus(deviceId).combine(
            DeviceStatusManager.observeLanOnlineStatus(deviceId)
        ) { isOnline, isLanOnline ->
            Log.i(TAG, "online:$isOnline, lanOnline: $isLanOnline")
            // LAN takes priority: LAN online with cloud offline still gives LanOnline, and Offline
            // results only when both are false.
            when {
                isLanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                isOnline -> DeviceStatusManager.OnlineStatus.Online
                else -> DeviceStatusManager.OnlineStatus.Offline
            }
        }

        lifecycleScope.launch {
            // 收集组合流的变化
            onlineStatusFlow.collectLatest { onlineStatus -> coroutineScope {
                val device =
                    DeviceRepository.getInstance(this@NSPanelProRelayActivity).getDeviceById(deviceId)

                device?.let {
                    //固件锁定或任一继电器分离时隐藏开关按钮
                    val protocol = UIIDCommonConfig.createProtocol(uiid)
                    if (protocol is UIID278Protocol) {
                        launch {
                            combine(
                                protocol.getIsLockFlow(onlineStatus, deviceId),
                                protocol.getRelaySeparationFlow(deviceId)
                            ) { isFirmwareLock, isRelaySeparation ->
                                isFirmwareLock || ((isRelaySeparation as? Map<*, *>)?.values?.any { it == true } ?: false)
                            }.collectLatest { isLock ->
                                switchItem.visibility = if(!isLock) {
                                    View.VISIBLE
                                } else {
                                    View.GONE
                                }
                            }
                        }
                    }
                }

                // 同时收集 switch 状态
                launch {
                    // Uses the class-level protocol, because the shadowing one is scoped to the
                    // let block; a null flow means nothing is collected for this status.
                    protocol.getSwitchFlow(onlineStatus, deviceId)?.collectLatest { switchStates ->
                        switchStates?.let {
                            // Multi-switch protocols emit their channel list on this flow.
                            @Suppress("UNCHECKED_CAST")
                            val channels = it as List<MultiSwitchFunction.SwitchChannel>
                            // Cached before the adapter update so a grid built later can replay
                            // these states.
                            latestSwitchStatus = channels
                            adapter?.updateData(channels)
                            updateSwitchStatus(channels)
                        }
                    }
                }
            } }
        }
    }

    private fun updateSwitchStatus(switchStates: List<MultiSwitchFunction.SwitchChannel>) {
        // One channel off makes the toggle show off; for example [on, off] gives ALL_OFF with the
        // off icon. Fewer than two channels use the single-switch strings, and an empty list takes
        // the on branch.
        if (switchStates.any { it.switch == "off" }) {
            switchItem.setTitle(
                if (switchStates.size < 2) getString(R.string.SWITCH_OFF) else getString(
                    R.string.ALL_OFF
                )
            )
            switchItem.setLeftIcon(R.drawable.detail_switch_off)
        } else {
            switchItem.setTitle(
                if (switchStates.size < 2) getString(R.string.SWITCH_ON) else getString(
                    R.string.ALL_ON
                )
            )
            switchItem.setLeftIcon(R.drawable.detail_switch_on)
        }
    }

}
