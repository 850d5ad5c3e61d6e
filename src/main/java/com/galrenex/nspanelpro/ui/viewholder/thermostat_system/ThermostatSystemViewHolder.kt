/*
 * Renders one pager page for a single thermostat system: its name, the state of its execution
 * device, and a two-column grid of room cards, or an empty screen when no systems exist. bind()
 * stores the lifecycle owner, sets the click listeners and starts two collectors: the repository's
 * system list and the stored current-system ID under "CURRENT_THERMOSTAT_SYSTEM_ID". Whenever
 * either one picks a system, displaySystem sets currentSystem and restarts the per-system
 * collectors for device status and rooms. Each collector is held in a Job that is cancelled before
 * it is replaced and again in cleanup(). Every click goes through pinCodeVerified, so clicks do
 * nothing until bind() has supplied a lifecycle owner.
 */
package com.galrenex.nspanelpro.ui.viewholder.thermostat_system

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.db.entity.ThermostatSystemEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.repository.pannels.PannelsRepository
import com.galrenex.common.repository.thermostat_system.ThermostatSystemRepositoryImpl
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.adapter.PopupItem
import com.galrenex.nspanelpro.ui.adapter.SplitScreenPageLifecycle
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatRoomCardAdapter
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.layout.CommonBottomPopupWindow
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.layout.Empty
import com.galrenex.nspanelpro.ui.layout.PopupWindowConfig
import com.galrenex.nspanelpro.utils.PinCodeHelper
import com.galrenex.nspanelpro.utils.expandTouchArea
import com.galrenex.thermostatsystem.manager.ThermostatSystemStatusManager
import com.veltaFen.R

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * 多系统 viewpager view holder
 */
class ThermostatSystemViewHolder(itemView: View, val context: Context) :
    RecyclerView.ViewHolder(itemView), SplitScreenPageLifecycle {

    companion object {
        private const val TAG = "ThermostatSystemViewHolder"
    }

    // View references
    private val panelLayout: ConstraintLayout = itemView.findViewById(R.id.panelLayout)
    private val tvSystemName: TextView = itemView.findViewById(R.id.tvSystemName)
    private val ivListIcon: ImageView = itemView.findViewById(R.id.ivListIcon)
    private val ivSystemAdd: ImageView = itemView.findViewById(R.id.ivSystemAdd)
    private val ivSystemSetting: ImageView = itemView.findViewById(R.id.ivSystemSetting)
    private val ivSystemExecStatus: ImageView = itemView.findViewById(R.id.ivSystemExecStatus)
    /**
     * Row that shows the execution device; clicking it only opens the system editor when
     * currentSystemStatus.validity is false.
     */
    private val systemExecWrap: ConstraintLayout = itemView.findViewById(R.id.systemExecWrap)
    private val tvSystemExecName: TextView = itemView.findViewById(R.id.tvSystemExecName)
    private val tvSystemExecStatus: TextView = itemView.findViewById(R.id.tvSystemExecStatus)
    private val ivSystemArrow: ImageView = itemView.findViewById(R.id.ivSystemArrow)
    private val rvRoomList: RecyclerView = itemView.findViewById(R.id.rvRoomList)

    /**
     * The three empty-state views are shown or hidden as a group by
     * showEmptyScreen/hideEmptyScreen, always opposite to panelLayout; both empty-state buttons
     * start creation of a system.
     */
    private val emptyScreen: Empty = itemView.findViewById(R.id.emptyScreen)
    private val emptyAdd: CustomNavBar = itemView.findViewById(R.id.emptyBar)
    private val emptyLayout: ConstraintLayout = itemView.findViewById(R.id.emptyLayout)

    // Repositories and data
    val deviceRepository: DeviceRepository = DeviceRepository.getInstance(context)
    /**
     * Supplies the flow of all systems for the page and, per system, a flow of the system with its
     * rooms.
     */
    private val thermostatSystemRepository: ThermostatSystemRepositoryImpl =
        ThermostatSystemRepositoryImpl.getInstance(context)


    /**
     * Fed by submitList on every room-flow emission for the displayed system; cleanup() releases
     * it through its own cleanup.
     */
    var roomCardAdapter = ThermostatRoomCardAdapter(context)
    /**
     * Latest snapshot from the list collector, read by the add limit, the list icon, the popup and
     * the ID collector; until the first emission it is empty, so the list icon click does nothing
     * and adding is never refused.
     */
    var allSystems: List<ThermostatSystemEntity> = emptyList()
    /**
     * Set by displaySystem before its collectors start and cleared when the list becomes empty;
     * settings and the exec row do nothing while it is null.
     */
    var currentSystem: ThermostatSystemEntity? = null
    /**
     * 当前系统绑定的执行设备
     */
    var execDevice: DeviceEntity? = null
    /**
     * Replaced by each emission of the status manager; the row is only redrawn on those emissions,
     * so this initial offline value is not drawn on its own.
     */
    var currentSystemStatus: ThermostatSystemStatusManager.ExecDeviceStatus =
        ThermostatSystemStatusManager.ExecDeviceStatus.offline()

    /**
     * The add button refuses once allSystems.size >= 5, e.g. with 5 systems it shows the limit
     * toast, with 4 it opens creation.
     */
    private val MAX_SYSTEM_COUNT = 5

    // Job references for cleanup
    private var systemListJob: Job? = null
    /**
     * Each job is cancelled before a new one is stored, so at most one collector of each kind runs
     * per holder.
     */
    private var currentSystemIdJob: Job? = null
    private var heatSourceJob: Job? = null
    private var roomListJob: Job? = null
    /**
     * Set by bind(); pinCodeVerified and switchToSystem need it and silently do nothing while it
     * is null.
     */
    private var currentLifecycleOwner: LifecycleOwner? = null

    /**
     * The builder is reused: each showSystemListPopup call resets config, items and listeners
     * before building, and cleanup() clears it.
     */
    private var popupWindow = CommonBottomPopupWindow.builder(context)


    // Drawables
    private val activeDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_system_on)
    }

    /**
     * The three backgrounds are loaded on the first updateHeatSourceUI call that needs them:
     * heating on uses bg_system_on, online-off uses bg_system_off, and unavailable, invalid or
     * offline use bg_system_offline.
     */
    private val offlineDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_system_offline)
    }

    private val onlineDrawable: Drawable? by lazy {
        ContextCompat.getDrawable(context, R.drawable.bg_system_off)
    }

    /**
     * Runs once per holder, so the grid setup and the empty-screen listeners are not redone by
     * later bind() calls.
     */
    init {
        // 初始化room list adapter
        rvRoomList.layoutManager = GridLayoutManager(rvRoomList.context, 2)
        rvRoomList.adapter = roomCardAdapter
        ivListIcon.expandTouchArea(50, 50)

        // Setup empty scree
        setupEmptyScreen()
    }



    override fun onPageShow() {
        // Records this holder's adapter position as the current panel before the default page-show
        // handling.
        PannelsRepository.setCurrentPanel(absoluteAdapterPosition)
        super.onPageShow()
    }






    /**
     * Setup empty screen click listener
     */
    private fun setupEmptyScreen() {
        // Not checked against MAX_SYSTEM_COUNT, since the empty state is only shown when there are
        // no systems.
        emptyScreen.setOnButtonClickListener { view ->
            Log.i(TAG, "Empty screen button clicked")
            pinCodeVerified {
                launchThermostatSystemEditActivity()
            }
        }

        emptyAdd.setOnRightButtonClickListener {
            pinCodeVerified {
                launchThermostatSystemEditActivity()
            }
        }
    }

    /**
     * Bind lifecycle owner
     */
    fun bind(lifecycleOwner: LifecycleOwner) {
        // bind() may be called again; it replaces every click listener and cancels both previous
        // collectors, so rebinding does not duplicate them.
        Logger.d(TAG, "========== ViewHolder bind() 被调用 ==========")
        currentLifecycleOwner = lifecycleOwner
        setupClickListeners()
        // The ID collector matches IDs against allSystems, so an ID that arrives before the list
        // has emitted finds nothing; the list collector then restores the saved ID itself through
        // determineSystemToDisplay.
        observeSystemList(lifecycleOwner)

        // 观察当前系统ID变化，确保能响应外部切换
        observeCurrentSystemId(lifecycleOwner)
    }

    /**
     * Setup click listeners
     */
    private fun setupClickListeners() {
        // List icon - show popup for system list
        ivListIcon.setOnClickListener { view ->
            pinCodeVerified {
                // With a single system the popup is not opened, so a click only runs the PIN
                // check.
                if (allSystems.size > 1) {
                    ivListIcon.isSelected = true
                    showSystemListPopup(view!!)
                }
            }
        }

        // Add button - check system limit
        ivSystemAdd.setOnClickListener {
            pinCodeVerified {
                // The limit is checked after the PIN check, using allSystems as it stands at that
                // moment.
                if (allSystems.size >= MAX_SYSTEM_COUNT) {
                    GlobalToasty.getInstance(context).showNormal(
                        context.getString(R.string.THERMOSTAT_CREATION_LIMIT_REACHED)
                    )
                    return@pinCodeVerified
                }
                Log.i(TAG, "Add room button clicked")
                launchThermostatSystemEditActivity()
            }
        }

        // Setting button
        ivSystemSetting.setOnClickListener {
            // Opens the editor for the displayed system; does nothing if no system is displayed.
            pinCodeVerified {
                // Open edit activity
                currentSystem?.id?.let { systemId ->
                    ThermostatSystemEditActivity.launchForEditSystem(context, systemId)
                }
            }
        }

        systemExecWrap.setOnClickListener {
            pinCodeVerified {
                // A valid status makes the row inert; only an unusable execution device sends the
                // user to edit the system.
                if (!currentSystemStatus.validity) {
                    // 执行设备异常
                    currentSystem?.id?.let { systemId ->
                        ThermostatSystemEditActivity.launchForEditSystem(context, systemId)
                    }
                }
            }
        }


    }

    private fun pinCodeVerified(onPinCodeVerified: () -> Unit) {
        // Launches in the owner's lifecycleScope and suspends on PinCodeHelper; the action runs
        // only when it returns true and is dropped if the scope ends first.
        currentLifecycleOwner?.lifecycleScope?.launch {
            // Check PIN before navigation
            val canProceed = PinCodeHelper.pinCodeUnlockedHandle(context)
            if (canProceed) {
                onPinCodeVerified()
            }
        }
    }

    /**
     * Observe system list updates
     */
    private fun observeSystemList(lifecycleOwner: LifecycleOwner) {
        // Cancelling the old collector keeps two list collectors from writing allSystems and the
        // UI at the same time.
        systemListJob?.cancel()

        Logger.d(TAG, "========== 开始监听温控系统列表 ==========")

        systemListJob = lifecycleOwner.lifecycleScope.launch {
            thermostatSystemRepository.observeAllThermostatSystems()
                .collectLatest { systems ->
                    Logger.d(TAG, "========== 系统列表更新 ==========")
                    Logger.d(TAG, "系统数量: ${systems.size}")
                    systems.forEachIndexed { index, system ->
                        Logger.d(TAG, "系统 ${index + 1}: ID=${system.id}, 名称=${system.name}")
                    }

                    // Updated before any branch, so the ID collector and later clicks always see
                    // the newest list, including an empty one.
                    allSystems = systems

                    // Clearing the stored ID means the next non-empty list starts from its first
                    // system.
                    if (allSystems.isEmpty()) {
                        Logger.d(TAG, "系统列表为空，显示空状态")
                        currentSystem = null
                        saveCurrentSystemId("")
                        showEmptyScreen()
                        return@collectLatest
                    }

                    // When the list is non-empty this returns the saved system if it still exists,
                    // else the first one.
                    val systemToDisplay = determineSystemToDisplay()
                    Logger.d(TAG, "确定要显示的系统: ${systemToDisplay?.name ?: "null"}")

                    if (systemToDisplay == null) {
                        Logger.d(TAG, "没有可显示的系统，显示空状态")
                        showEmptyScreen()
                        return@collectLatest
                    }

                    // 保存当前系统ID，确保下次重建时能恢复
                    saveCurrentSystemId(systemToDisplay.id)
                    Logger.d(TAG, "保存当前系统ID: ${systemToDisplay.id}")

                    // Called on every list emission, even when the same system stays selected, so
                    // the heat-source and room collectors restart each time the list changes.
                    displaySystem(systemToDisplay, lifecycleOwner)

                    // Only show list icon if there are multiple systems
                    updateListIconVisibility()
                }
        }
    }

    /**
     * Observe current system ID changes
     * 当外部切换系统时，确保能响应并更新显示
     */
    private fun observeCurrentSystemId(lifecycleOwner: LifecycleOwner) {
        currentSystemIdJob?.cancel()

        currentSystemIdJob = lifecycleOwner.lifecycleScope.launch {
            // Repeated values are dropped, blank IDs are ignored, and an ID only switches the page
            // when it names a system in allSystems that is not already displayed; this path does
            // not write the ID back.
            SecureConfigManager.getStringFlow("CURRENT_THERMOSTAT_SYSTEM_ID")
                .distinctUntilChanged()
                .collectLatest { systemId ->
                    if (systemId.isNotBlank()) {
                        // 查找对应的系统
                        val targetSystem = allSystems.find { it.id == systemId }
                        // Example: currentSystem "a", stored ID becomes "b" and "b" is in
                        // allSystems, so "b" is displayed; if "b" is missing, or the ID is still
                        // "a", nothing changes.
                        if (targetSystem != null && currentSystem?.id != targetSystem.id) {
                            // 系统ID发生变化，更新显示
                            displaySystem(targetSystem, lifecycleOwner)
                            updateListIconVisibility()
                        }
                    }
                }
        }
    }

    /**
     * Determine which system to display based on saved preferences and available systems
     */
    private fun determineSystemToDisplay(): ThermostatSystemEntity? {
        // Example: saved "b" with systems [a, c] gives a, because "b" no longer exists; saved "c"
        // gives c.
        val savedSystemId = getSavedSystemId()

        return if (savedSystemId.isNotEmpty()) {
            allSystems.find { it.id == savedSystemId }
                ?: allSystems.firstOrNull()
        } else {
            allSystems.firstOrNull()
        }
    }

    /**
     * Display a specific system
     */
    private fun displaySystem(system: ThermostatSystemEntity, lifecycleOwner: LifecycleOwner) {
        Logger.d(TAG, "========== 显示温控系统 ==========")
        Logger.d(TAG, "系统ID: ${system.id}")
        Logger.d(TAG, "系统名称: ${system.name}")
        Logger.d(TAG, "执行设备ID: ${system.executionDevice.deviceId}")

        // 先更新 currentSystem，确保后续观察回调能正确使用
        currentSystem = system

        // Shows the panel again in case the previous state was the empty screen.
        hideEmptyScreen()

        // Update system name
        tvSystemName.text = system.name
        Logger.d(TAG, "已设置系统名称: ${system.name}")

        // Observe heat source (system exec device) status
        Logger.d(TAG, "开始观察热源开关状态")
        // Both observers cancel their previous jobs, so switching systems stops updates from the
        // old system before the new ones arrive.
        observeHeatSourceStatus(system, lifecycleOwner)

        // Observe room list
        Logger.d(TAG, "开始观察房间温控器列表")
        observeRoomList(system, lifecycleOwner)
    }


    /**
     * Show popup menu for system list（优化：复用 popup，避免每次重建）
     */
    private fun showSystemListPopup(anchorView: View) {
        // Guards against an empty list; the caller already requires more than one system.
        if (allSystems.isEmpty()) return

        // 1. 构建 popup 配置
        val config = PopupWindowConfig(
            widthDp = 326, // 可根据实际UI调整
        )
        // 2. 构建 PopupItem 列表（只会这里每次 menu 弹开的时候执行，无需在初始化的时候执行，因为当前系统不一定是第一个）
        val currentSystemId = currentSystem?.id ?: ""
        val systems = allSystems
        // The check mark follows the system displayed when the popup opens, compared by ID.
        val items = systems.map { system ->
            if (system.id == currentSystemId) {
                PopupItem(R.drawable.tc_ic_select, system.name)
            } else {
                PopupItem(R.drawable.tc_ic_un_select, system.name)
            }
        }

        // 3. 动态更新配置和数据
        popupWindow?.also { popupWindowBuilder ->
            popupWindowBuilder.setConfig(config)
            popupWindowBuilder.setItems(items)
            popupWindowBuilder.setOnItemClickListener { position, _ ->
                pinCodeVerified {
                    // position indexes the list shown in the popup; the chosen system is then
                    // looked up by ID in the latest list and ignored if it no longer exists.
                    val system = systems.getOrNull(position)
                        ?.let { shown -> allSystems.find { it.id == shown.id } }
                        ?: return@pinCodeVerified
                    // Choosing the entry already displayed when the popup opened does nothing.
                    if (system.id != currentSystemId) {
                        switchToSystem(system)
                    }
                }
            }
            // Clears the selected state set on the list icon by its click handler.
            popupWindowBuilder.setOnDismissListener {
                ivListIcon.isSelected = false
            }
            // A new popup is built from the reused builder on each show.
            val popupWindow = popupWindowBuilder.build()
            // 4. 显示弹窗
            popupWindow.show(anchorView, 0)
        }
    }

    /**
     * Switch to a different system
     */
    private fun switchToSystem(system: ThermostatSystemEntity) {
        Logger.d(TAG, "Switching to system: ${system.name}")
        // Saving first lets determineSystemToDisplay restore this choice on later list emissions;
        // with no bound owner the ID is still saved but the page is not redrawn here.
        saveCurrentSystemId(system.id)

        currentLifecycleOwner?.let { owner ->
            displaySystem(system, owner)
        }
    }


    /**
     * Observe heat source system exec device and its on-off state
     */
    private fun observeHeatSourceStatus(
        system: ThermostatSystemEntity,
        lifecycleOwner: LifecycleOwner
    ) {
        heatSourceJob?.cancel()

        heatSourceJob = lifecycleOwner.lifecycleScope.launch {
            // One-shot read so execDevice has a value before either flow emits; it does not redraw
            // the row by itself.
            execDevice = deviceRepository.getDeviceById(system.executionDevice.deviceId)
            // Both collectors are children of heatSourceJob, so cancelling that job stops both.
            launch {
                deviceRepository.getDeviceFlowById(system.executionDevice.deviceId)
                    .distinctUntilChanged()
                    .collectLatest { deviceEntity ->
                        execDevice = deviceEntity
                        // Redraws with the newest device and the last known status, since the row
                        // uses both.
                        updateHeatSourceUI()
                    }
            }
            launch {
                ThermostatSystemStatusManager.getInstance(context)
                    .observeSystemExecStatus(system.id)
                    .collectLatest { status ->
                        currentSystemStatus = status
                        // Redraws with the newest status and whatever execDevice currently holds.
                        updateHeatSourceUI()
                    }
            }
        }
    }

    fun updateHeatSourceUI() {
        Log.d(TAG, "更新热源开关状态 ${execDevice}")
        // Chooses a branch by equality with the manager's factory values; a status equal to none
        // of them leaves the row as it was. Unavailable and invalid show the arrow and a fixed
        // message, while the three online or offline cases show the device name, or "--" when
        // execDevice is null.
        if (currentSystemStatus == ThermostatSystemStatusManager.ExecDeviceStatus.unavailable()) {
            ivSystemArrow.visibility = View.VISIBLE
            tvSystemExecStatus.visibility = View.GONE
            tvSystemExecName.text =
                context.getString(R.string.THERMOSTAT_SYSTEM_DEVICE_UNAVAILABLE)
            ivSystemExecStatus.setImageResource(R.drawable.thermostat_system_heat_off)
            systemExecWrap.setBackground(offlineDrawable)
        } else if (currentSystemStatus == ThermostatSystemStatusManager.ExecDeviceStatus.invalid()) {
            ivSystemArrow.visibility = View.VISIBLE
            tvSystemExecStatus.visibility = View.GONE
            tvSystemExecName.text =
                context.getString(R.string.THERMOSTAT_BOILER_ACTUATOR_UNAVAILABLE)
            ivSystemExecStatus.setImageResource(R.drawable.thermostat_system_heat_off)
            systemExecWrap.setBackground(offlineDrawable)
        } else if (currentSystemStatus == ThermostatSystemStatusManager.ExecDeviceStatus.offline()) {
            ivSystemArrow.visibility = View.GONE
            tvSystemExecStatus.visibility = View.VISIBLE
            tvSystemExecName.text = execDevice?.name ?: "--"
            tvSystemExecStatus.text = context.getString(R.string.THERMOSTAT_OFFLINE)
            ivSystemExecStatus.setImageResource(R.drawable.thermostat_system_heat_off)
            systemExecWrap.setBackground(offlineDrawable)
        } else if (currentSystemStatus == ThermostatSystemStatusManager.ExecDeviceStatus.onlineOn()) {
            ivSystemArrow.visibility = View.GONE
            tvSystemExecStatus.visibility = View.VISIBLE
            tvSystemExecName.text = execDevice?.name ?: "--"
            tvSystemExecStatus.text = context.getString(R.string.THERMOSTAT_ON)
            ivSystemExecStatus.setImageResource(R.drawable.thermostat_system_heat)
            systemExecWrap.setBackground(activeDrawable)
        } else if (currentSystemStatus == ThermostatSystemStatusManager.ExecDeviceStatus.onlineOff()) {

            ivSystemArrow.visibility = View.GONE
            tvSystemExecStatus.visibility = View.VISIBLE
            tvSystemExecName.text = execDevice?.name ?: "--"
            tvSystemExecStatus.text = context.getString(R.string.THERMOSTAT_OFF)
            ivSystemExecStatus.setImageResource(R.drawable.thermostat_system_heat_off)
            systemExecWrap.setBackground(onlineDrawable)
        }
    }

    /**
     * Observe room list for current system and render via adapter
     */
    private fun observeRoomList(system: ThermostatSystemEntity, lifecycleOwner: LifecycleOwner) {
        // Cancelling also stops updates from the previous system's rooms after a switch.
        roomListJob?.cancel()

        Logger.d(TAG, "========== 开始观察房间列表 ==========")
        Logger.d(TAG, "系统ID: ${system.id}")

        roomListJob = lifecycleOwner.lifecycleScope.launch {
            thermostatSystemRepository.observeThermostatSystemWithRooms(system.id).collectLatest { systemWithRooms ->
                Logger.d(TAG, "========== 房间列表更新 ==========")
                Logger.d(TAG, "系统数据: ${if (systemWithRooms != null) "存在" else "null"}")

                // 确保系统数据存在
                if (systemWithRooms == null) {
                    Logger.d(TAG, "系统数据为 null，跳过处理")
                    return@collectLatest
                }

                val rooms = systemWithRooms.rooms
                Logger.d(TAG, "房间数量: ${rooms.size}")
                
                rooms.forEachIndexed { index, room ->
                    Logger.d(TAG, "房间 ${index + 1}: ID=${room.id}, type=${room.type}")
                }

                Logger.d(TAG, "提交房间列表到 Adapter")
                // The lifecycle owner is passed along with the list on every emission.
                roomCardAdapter.submitList(rooms, lifecycleOwner)
                Logger.d(TAG, "房间列表已提交")
            }
        }
    }

    /**
     * Update visibility of list icon based on system count
     */
    private fun updateListIconVisibility() {
        // Example: 1 system hides the icon, 2 or more show it.
        ivListIcon.visibility =
            if (allSystems.size > 1) View.VISIBLE
            else View.GONE
    }


    /**
     * Show empty screen when no systems exist
     */
    private fun showEmptyScreen() {
        Log.d(TAG, "Showing empty screen")
        // The system panel and the empty layout are always toggled together, so only one of them
        // is visible.
        panelLayout.visibility = View.GONE
        emptyLayout.visibility = View.VISIBLE

        // Hide all system UI elements
        ivListIcon.visibility = View.GONE
    }

    /**
     * Hide empty screen when system exists
     */
    private fun hideEmptyScreen() {
        Log.d(TAG, "Hiding empty screen")
        panelLayout.visibility = View.VISIBLE
        emptyLayout.visibility = View.GONE
    }

    /**
     * Launch Thermostat System Edit Activity for system creation
     */
    private fun launchThermostatSystemEditActivity() {
        Log.i(TAG, "打开温控器编辑页面")
        // Always opens the editor in create mode; the system limit is only checked by the add
        // button.
        ThermostatSystemEditActivity.launchForCreate(context)
    }

    /**
     * 获取保存的系统ID
     */
    private fun getSavedSystemId(): String {
        // An empty result means no saved choice, and determineSystemToDisplay then falls back to
        // the first system.
        return SecureConfigManager.getString("CURRENT_THERMOSTAT_SYSTEM_ID", "")
    }

    /**
     * 保存当前系统ID
     */
    fun saveCurrentSystemId(systemId: String) {
        // Writes the same key the ID collector watches, so a saved ID can also reach that
        // collector.
        SecureConfigManager.putString("CURRENT_THERMOSTAT_SYSTEM_ID", systemId)
    }

    /**
     * Cleanup when view is recycled
     */
    fun cleanup() {
        Log.d(TAG, "Cleaning up resources")

        // After cleanup no observers remain, so bind() has to run again before this holder shows
        // live data.
        systemListJob?.cancel()
        currentSystemIdJob?.cancel()
        heatSourceJob?.cancel()
        roomListJob?.cancel()

        roomCardAdapter.cleanup()
        popupWindow?.clear()
    }
}
