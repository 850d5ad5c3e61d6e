/*
 * Runs a multi-screen thermostat system editor in one activity, swapping one fragment at a time
 * into a single container while an activity-scoped ThermostatSystemEditViewModel holds the draft
 * being edited. The companion launchers put a mode name and optional system and room ids into the
 * intent. onCreate parses them, loads the system into the view model when editing, and then opens
 * the first screen for that mode. Fragments call back into navigateTo, submitThermostatSystem,
 * deleteThermostatSystem and navigateToMainActivity. Saving turns the draft into system and room
 * inputs and either creates everything in one call or updates the system and reconciles rooms
 * against the server snapshot.
 */
package com.galrenex.nspanelpro.ui.activity.thermostat_system

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.log.Logger
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatSystem
import com.galrenex.common.service_manager.ThermostatRoomInput
import com.galrenex.common.service_manager.ThermostatSystemInput
import com.galrenex.nspanelpro.ui.activity.MainActivity
import com.galrenex.nspanelpro.ui.base.BaseActivity
import com.galrenex.nspanelpro.ui.common.GlobalToasty
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemAntiFrostFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemBoostConfigFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemExecDeviceFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemHysteresisSettingFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemNameFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemOverviewFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemPreferenceSelectionFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemRoomConfigEditFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemRoomEditFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemRoomExecDeviceEditFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemRoomListFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemRoomNameFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemRoomTempSourceEditFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemScheduleEditFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemScheduleImportFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemScheduleSelectRoomFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemScheduleSettingsFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemTempRangeSettingFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemTempSettingFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.ThermostatSystemTempUnitFragment
import com.galrenex.nspanelpro.ui.fragment.thermostat_system.launchThermostatOperation
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.ThermostatSystemTempUtil
import com.galrenex.nspanelpro.utils.requireThermostatSystemService
import com.veltaFen.R
import kotlinx.coroutines.launch

/**
 * Fragments reach this activity to navigate, submit or delete, and the draft state they work on
 * lives in the view model rather than in the activity.
 */
class ThermostatSystemEditActivity : BaseActivity() {
    
    private val TAG = "ThermostatSystemEditActivity"
    /**
     * Created lazily on first access and scoped to this activity, so the draft survives each
     * fragment replace and configuration changes.
     */
    private val viewModel: ThermostatSystemEditViewModel by viewModels()
    
    // 启动模式
    var launchMode: LaunchMode = LaunchMode.CREATE_SYSTEM
        /**
         * Only initLaunchFragment assigns it, and fragments can read it; isEditMode and
         * saveThermostatSystem both depend on its value.
         */
        private set
    
    // ----------------- 提交并发控制 -----------------
    /**
     * 是否已经发起过一次保存/更新请求。
     * 标记为 @Volatile，避免多线程下可见性问题。
     * 当值为 true 时，后续所有重复的提交动作都会被直接忽略。
     */
    @Volatile
    private var hasSubmitted = false

    companion object {
        /**
         * Stores LaunchMode.name, which initLaunchFragment turns back into the enum with valueOf,
         * so renaming an enum constant changes what the extra must contain.
         */
        private const val EXTRA_MODE = "extra_mode"
        private const val EXTRA_SYSTEM_ID = "extra_system_id"
        private const val EXTRA_ROOM_ID = "extra_room_id"
        
        /**
         * 启动新增温控系统模式
         */
        fun launchForCreate(context: Context) {
            // Only the mode is set, so both ids read back as null; CREATE_SYSTEM never uses them.
            val intent = Intent(context, ThermostatSystemEditActivity::class.java).apply {
                putExtra(EXTRA_MODE, LaunchMode.CREATE_SYSTEM.name)
            }
            context.startActivity(intent)
        }
        
        /**
         * 启动编辑温控系统模式
         */
        fun launchForEditSystem(context: Context, systemId: String) {
            // EDIT_SYSTEM needs only the system id; if it is null, initLaunchFragment logs an
            // error and finishes.
            val intent = Intent(context, ThermostatSystemEditActivity::class.java).apply {
                putExtra(EXTRA_MODE, LaunchMode.EDIT_SYSTEM.name)
                putExtra(EXTRA_SYSTEM_ID, systemId)
            }
            context.startActivity(intent)
        }
        
        /**
         * 启动编辑房间配置模式
         */
        fun launchForEditRoom(context: Context, systemId: String, roomId: String) {
            // The room, boost and schedule launchers put the same three extras, so only the mode
            // chooses which fragment opens after loading.
            val intent = Intent(context, ThermostatSystemEditActivity::class.java).apply {
                putExtra(EXTRA_MODE, LaunchMode.EDIT_ROOM_CONFIG.name)
                putExtra(EXTRA_SYSTEM_ID, systemId)
                putExtra(EXTRA_ROOM_ID, roomId)
            }
            context.startActivity(intent)
        }
        
        /**
         * 启动编辑提升配置模式
         */
        fun launchForBoostConfig(context: Context, systemId: String, roomId: String) {
            val intent = Intent(context, ThermostatSystemEditActivity::class.java).apply {
                putExtra(EXTRA_MODE, LaunchMode.EDIT_BOOST_CONFIG.name)
                putExtra(EXTRA_SYSTEM_ID, systemId)
                putExtra(EXTRA_ROOM_ID, roomId)
            }
            context.startActivity(intent)
        }
        
        /**
         * 启动编辑时间表模式
         */
        fun launchForScheduleConfig(context: Context, systemId: String, roomId: String) {
            val intent = Intent(context, ThermostatSystemEditActivity::class.java).apply {
                putExtra(EXTRA_MODE, LaunchMode.SCHEDULE_CONFIG.name)
                putExtra(EXTRA_SYSTEM_ID, systemId)
                putExtra(EXTRA_ROOM_ID, roomId)
            }
            context.startActivity(intent)
        }

        // 启动模式枚举（不含必要参数）
        enum class LaunchMode {
            /**
             * Every constant except CREATE_SYSTEM counts as an edit mode, which makes saving send
             * existing ids and follow the update path.
             */
            CREATE_SYSTEM,           // 新增温控系统
            EDIT_SYSTEM,             // 编辑温控系统（直接进入概览）
            EDIT_ROOM_CONFIG,        // 编辑房间配置设置
            EDIT_BOOST_CONFIG,       // 编辑提升配置
            SCHEDULE_CONFIG          // 编辑时间表配置
        }
    }

    /**
     * setContentView must run before initLaunchFragment, because navigateTo replaces content
     * inside R.id.fragment_container from that layout.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_thermostat_system_edit)
        
        // 根据启动模式加载对应Fragment
        initLaunchFragment(savedInstanceState)
        
        // 测试温度显示一致性
        ThermostatSystemTempUtil.testTemperatureDisplayConsistency()

    }

    /**
     * 提供给子 Fragment 判断当前模式是否为 EDIT_* 系列模式
     */
    fun isEditMode(): Boolean {
        // True for EDIT_SYSTEM, EDIT_ROOM_CONFIG, EDIT_BOOST_CONFIG and SCHEDULE_CONFIG, so any of
        // them saves by updating the existing system.
        return launchMode != LaunchMode.CREATE_SYSTEM
    }


    /**
     * 导航到指定Fragment
     * @param fragmentTag Fragment推出的tag常量
     */
    fun navigateTo(fragmentTag: ThermostatSystemFragmentTag) {
        // Each call creates a new fragment instance, so a screen gets its data from the view model
        // or from newInstance arguments, not from earlier fragment fields.
        Log.i(TAG, "navigateTo: ${fragmentTag.tag}")
        // 根据fragmentTag类型创建对应的Fragment
        val fragment = when (fragmentTag) {
            ThermostatSystemFragmentTag.OVERVIEW_SYSTEM -> ThermostatSystemOverviewFragment()
            ThermostatSystemFragmentTag.SYSTEM_NAME -> ThermostatSystemNameFragment()
            ThermostatSystemFragmentTag.TEMPERATURE_UNIT -> ThermostatSystemTempUnitFragment()
            ThermostatSystemFragmentTag.ANTI_FROST -> ThermostatSystemAntiFrostFragment()
            ThermostatSystemFragmentTag.EXEC_DEVICE -> ThermostatSystemExecDeviceFragment()
            ThermostatSystemFragmentTag.ROOM_LIST -> ThermostatSystemRoomListFragment()
            ThermostatSystemFragmentTag.ROOM_NAME -> ThermostatSystemRoomNameFragment()
            ThermostatSystemFragmentTag.ROOM_EDIT -> ThermostatSystemRoomEditFragment()
            ThermostatSystemFragmentTag.ROOM_CONFIG_EDIT -> ThermostatSystemRoomConfigEditFragment()
            ThermostatSystemFragmentTag.ROOM_TEMP_SOURCE_EDIT -> ThermostatSystemRoomTempSourceEditFragment()
            ThermostatSystemFragmentTag.ROOM_EXEC_DEVICE_EDIT -> ThermostatSystemRoomExecDeviceEditFragment()
            ThermostatSystemFragmentTag.HYSTERESIS_SETTING -> ThermostatSystemHysteresisSettingFragment()
            ThermostatSystemFragmentTag.TEMP_RANGE_SETTING -> ThermostatSystemTempRangeSettingFragment()
            is ThermostatSystemFragmentTag.TEMP_SETTING -> ThermostatSystemTempSettingFragment.newInstance(fragmentTag.type, fragmentTag.preferenceId)
            ThermostatSystemFragmentTag.SCHEDULE_SETTINGS -> ThermostatSystemScheduleSettingsFragment()
            ThermostatSystemFragmentTag.SCHEDULE_EDIT -> ThermostatSystemScheduleEditFragment()
            ThermostatSystemFragmentTag.PREFERENCE_SELECTION -> ThermostatSystemPreferenceSelectionFragment()
            ThermostatSystemFragmentTag.BOOST_CONFIG -> ThermostatSystemBoostConfigFragment()
            ThermostatSystemFragmentTag.SCHEDULE_SELECT_ROOM -> ThermostatSystemScheduleSelectRoomFragment()
            ThermostatSystemFragmentTag.SCHEDULE_IMPORT -> ThermostatSystemScheduleImportFragment()
        }
        // Every navigation, including the first screen, is added to the back stack under its tag,
        // so the stack count is at least 1 once a screen is shown.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.fragment_container, fragment)
        transaction.addToBackStack(fragmentTag.tag)
        transaction.commit()
    }

    /**
     * Example: after OVERVIEW_SYSTEM then ROOM_LIST the count is 2, so Back pops to the overview,
     * and a second Back sees 1 and finishes.
     */
    override fun onBackPressed() {
        // Popping the first fragment would leave a blank container, so Back closes the activity.
        if (supportFragmentManager.backStackEntryCount <= 1) finish() else super.onBackPressed()
    }

    /**
     * 提交温控系统配置
     * 从ViewModel获取当前温控系统配置并保存到仓库
     */
    fun submitThermostatSystem() {
        // 如果已经触发过一次保存/更新，则直接忽略后续调用，避免重复提交
        if (hasSubmitted) {
            // A second tap while a save is running, or after a save has succeeded, ends here
            // without a message.
            Logger.d(TAG, "submitThermostatSystem: already hasSubmitted, ignore")
            return
        }
        // The outer catches cover only the synchronous canSubmit and submit calls; failures inside
        // the coroutine are caught by its own try.
        try {
            // 校验不通过时可能抛出异常，直接进入 catch
            if (viewModel.canSubmit()) {
                // The flag is set before the coroutine starts, so a repeat call made while saving
                // is still in progress is ignored.
                hasSubmitted = true
                // If canSubmit returns false, nothing is saved, the flag stays false and no
                // message is shown here.
                val system = viewModel.submit()
                // The coroutine is tied to this activity's lifecycle, so saving stops if the
                // activity is destroyed while it runs.
                lifecycleScope.launch {
                    try {
                        // The activity finishes only if saveThermostatSystem returns without
                        // throwing.
                        saveThermostatSystem(system)
                        // 保存成功后立即关闭当前页面
                        finish()
                    } catch (e: Exception) {
                        // 保存失败，允许用户重新尝试
                        hasSubmitted = false
                        Logger.e(TAG, "Save thermostat system error: $e")
                        // Any exception from the service calls ends here, and the reset flag lets
                        // the user press save again.
                        GlobalToasty.getInstance(this@ThermostatSystemEditActivity).showError(getString(R.string.OPERATE_FAILED))
                    }
                }
            }
        } catch (e: IllegalArgumentException) {
            // IllegalArgumentException from validation is logged with its message only, and no
            // toast is shown.
            Logger.e(TAG, "submitThermostatSystem validation error: ${e.message}")
            // 发生异常时允许用户再次重试
            hasSubmitted = false
        } catch (e: Exception) {
            Logger.e(TAG, "submitThermostatSystem error: $e")
            // 发生异常时允许用户再次重试
            hasSubmitted = false
        }
    }

    /**
     * 删除当前正在编辑的温控系统
     */
    fun deleteThermostatSystem() {
        // Passes finish as the onSuccess callback and the delete call as the operation block.
        launchThermostatOperation(
            onSuccess = {
                finish()
            }
        ) {
            // A draft without an id, meaning one never saved, skips the delete call.
            viewModel.systemDraft.value.id?.let {
                viewModel.deleteThermostatSystem(this@ThermostatSystemEditActivity, it)
            }
        }
    }

    /**
     * 导航到MainActivity
     */
    fun navigateToMainActivity() {
        // Finishing after starting MainActivity keeps this editor from staying on the back stack.
        MainActivity.start(this, true)
        finish()
    }

    /**
     * 初始化启动Fragment
     */
    private fun initLaunchFragment(savedInstanceState: Bundle?) {
        // 解析启动参数
        val modeString = intent.getStringExtra(EXTRA_MODE)
        // A missing extra or an unknown name, for which valueOf throws, both fall back to
        // CREATE_SYSTEM. The mode is parsed before the restore check so that isEditMode stays
        // correct after the activity is recreated.
        launchMode = try {
            LaunchMode.valueOf(modeString ?: LaunchMode.CREATE_SYSTEM.name)
        } catch (e: Exception) {
            LaunchMode.CREATE_SYSTEM
        }
        
        // In create mode both ids are read and logged but never used.
        val systemId = intent.getStringExtra(EXTRA_SYSTEM_ID)
        val roomId = intent.getStringExtra(EXTRA_ROOM_ID)
        
        Logger.d(TAG, "Launch mode: $launchMode, systemId: $systemId, roomId: $roomId")
        
        // 恢复时Fragment与返回栈已由系统重建
        if (savedInstanceState != null) return

        // 根据启动模式进行相应的初始化
        when (launchMode) {
            // This branch navigates synchronously, while the edit modes navigate only after an
            // asynchronous load.
            LaunchMode.CREATE_SYSTEM -> {
                navigateTo(ThermostatSystemFragmentTag.OVERVIEW_SYSTEM)
                // 新增模式不需要额外初始化，直接使用默认草稿
            }
            LaunchMode.EDIT_SYSTEM -> {
                if (systemId != null) {
                    // Navigating only after loadThermostatSystem returns means the overview never
                    // opens on an empty default draft.
                    lifecycleScope.launch {
                        try {
                            // 先加载数据
                            viewModel.loadThermostatSystem(this@ThermostatSystemEditActivity, systemId)
                            Logger.d(TAG, "Loaded thermostat system: $systemId")
                            
                            // 数据加载完成后再切换Fragment
                            navigateTo(ThermostatSystemFragmentTag.OVERVIEW_SYSTEM)
                        } catch (e: Exception) {
                            Logger.e(TAG, "Failed to load thermostat system: ${e.message}")
                            // A load failure closes the editor instead of showing an empty form.
                            finish()
                        }
                    }
                } else {
                    Logger.e(TAG, "Edit mode but systemId is null")
                    finish()
                }
            }
            LaunchMode.EDIT_ROOM_CONFIG -> {
                if (systemId != null && roomId != null) {
                    lifecycleScope.launch {
                        try {
                            // 先加载数据
                            viewModel.loadThermostatSystem(this@ThermostatSystemEditActivity, systemId)
                            Logger.d(TAG, "Loaded thermostat system for room edit: $systemId")
                            
                            // 再设置当前编辑的房间
                            viewModel.startEditRoom(roomId)

                            // 最后切换到房间配置Fragment
                            navigateTo(ThermostatSystemFragmentTag.ROOM_CONFIG_EDIT)
                        } catch (e: Exception) {
                            Logger.e(TAG, "Failed to load thermostat system for room edit: ${e.message}")
                            finish()
                        }
                    }
                } else {
                    Logger.e(TAG, "Edit room mode but systemId or roomId is null")
                    finish()
                }
            }
            LaunchMode.EDIT_BOOST_CONFIG -> {
                if (systemId != null && roomId != null) {
                    lifecycleScope.launch {
                        try {
                            // 先加载数据
                            viewModel.loadThermostatSystem(this@ThermostatSystemEditActivity, systemId)
                            Logger.d(TAG, "Loaded thermostat system for room edit: $systemId")
                            
                            // 再设置当前编辑的房间
                            viewModel.startEditRoom(roomId)

                            // 最后切换到提升配置Fragment
                            navigateTo(ThermostatSystemFragmentTag.BOOST_CONFIG)
                        } catch (e: Exception) {
                            Logger.e(TAG, "Failed to load thermostat system for room edit: ${e.message}")
                            finish()
                        }
                    }
                }
            }
            LaunchMode.SCHEDULE_CONFIG -> {
                if (systemId != null && roomId != null) {
                    lifecycleScope.launch {
                        try {
                            // 先加载数据
                            viewModel.loadThermostatSystem(this@ThermostatSystemEditActivity, systemId)
                            Logger.d(TAG, "Loaded thermostat system for room edit: $systemId")
                            
                            // 再设置当前编辑的房间
                            viewModel.startEditRoom(roomId)

                            // 最后切换到时间表配置Fragment
                            navigateTo(ThermostatSystemFragmentTag.SCHEDULE_SETTINGS)
                        } catch (e: Exception) {
                            Logger.e(TAG, "Failed to load thermostat system for room edit: ${e.message}")
                            finish()
                        }
                    }
                }
            }
        }
    }

    /**
     * 保存温控系统配置到服务端
     * @param system 要保存的温控系统配置
     */
    private suspend fun saveThermostatSystem(system: ThermostatSystem) {
        Logger.d(TAG, "========== 开始保存温控系统 ==========")
        // The service is fetched once and reused for every system and room call below.
        val service = requireThermostatSystemService()
        
        // 构建系统输入
        val systemInput = ThermostatSystemInput(
            id = if (isEditMode()) system.id else null,
            name = system.name,
            temperatureUnit = system.temperatureUnit,
            antifrost = system.antiFrost,
            executionDevice = system.executionDevice
        )

        // Room inputs are built once and used by both the create and update paths.
        val targetRoomInputs = system.thermostatRooms.map { roomConfig ->
            val isTrv = ThermostatRoomType.TRV == roomConfig.type
            ThermostatRoomInput(
                id = if (isEditMode()) roomConfig.id.takeIf { !it.startsWith("temp_") } else null,
                systemId = system.id,
                name = roomConfig.name,
                type = roomConfig.type,
                temperatureSourceDeviceId = roomConfig.temperatureSourceDeviceId,
                executionDevice = roomConfig.executionDevice,
                tempHysteresisC = roomConfig.tempHysteresisC,
                targetTempConfig = roomConfig.targetTempConfig,
                preferences = if (isTrv) emptyList() else roomConfig.preferences,
                schedules = if (isTrv) emptyList() else roomConfig.schedules,
            )
        }

        // Order on update: update the system, read the server's current rooms, delete rooms
        // missing from the draft, then update or create each draft room.
        if (isEditMode()) {
            service.updateSystem(systemInput)
            // Picks the snapshot entry for this system and keys its rooms by id; if the entry is
            // missing the map is empty, so every draft room is created.
            val existingRooms = service.getConfigSnapshot(system.id)
                .firstOrNull { it.system.id == system.id }
                ?.rooms
                ?.associateBy { it.room.id }
                ?: emptyMap()
            // Null ids are dropped, so new rooms never match an existing room and never protect
            // one from deletion.
            val targetRoomIds = targetRoomInputs.mapNotNull { it.id }.toSet()
            // Example: the server has rooms a and b and the draft has a and temp_3; b is deleted,
            // a is updated and temp_3 is created.
            existingRooms.keys.filterNot { targetRoomIds.contains(it) }.forEach { roomId ->
                service.deleteRoom(system.id, roomId)
            }
            targetRoomInputs.forEach { roomInput ->
                if (roomInput.id != null && existingRooms.containsKey(roomInput.id)) {
                    service.updateRoom(roomInput)
                } else {
                    // A non-null id the server no longer knows is cleared, so the room is created
                    // as new rather than updated.
                    service.createRoom(roomInput.copy(id = null))
                }
            }
            Logger.d(TAG, "温控系统更新成功，系统ID: ${system.id}")
        } else {
            // In create mode the system id is null and so is every room id, so the system and all
            // its rooms are sent in one createSystem call. The id the server returns is only
            // logged.
            service.createSystem(systemInput, targetRoomInputs).also { createdSystem ->
                Logger.d(TAG, "温控系统创建成功，服务端系统ID: ${createdSystem.id}")
            }
        }
    }
}
