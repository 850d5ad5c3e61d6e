/*
 * Shows one thermostat room's settings and lets the user open each sub-editor or delete the room,
 * all driven by the activity-scoped edit view model shared with the host activity and sibling
 * fragments. Views are bound first, then click handlers ask the hosting
 * ThermostatSystemEditActivity to switch to a fragment tag, and finally editingRoom is collected
 * while the view is started and each non-null room is drawn by updateUI. Device names for the
 * temperature source and execution device are looked up asynchronously through a separately
 * created validity view model. Deletion goes through a confirmation dialog, then the shared view
 * model's delete-and-save call, and only a successful result leaves the screen.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.nspanelpro.models.ThermostatRoomDraft
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemDeviceValidityViewModel
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.DialogHelper
import com.galrenex.nspanelpro.utils.popBackOrFinish
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * 房间配置编辑 Fragment (RoomEdit)
 */
class ThermostatSystemRoomConfigEditFragment : Fragment(R.layout.fragment_thermostat_room_config_edit) {

    // ✅ 使用共享 ViewModel,与父 Activity 和其他 Fragment 共享
    internal val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    // ✅ Device Validity ViewModel
    internal val deviceValidityViewModel = ThermostatSystemDeviceValidityViewModel()

    private lateinit var navBar: CustomNavBar
    private lateinit var tvTRVTip: TextView

    internal lateinit var tempSourceItem: CKTouchableItem
    private lateinit var roomNameItem: CKTouchableItem
    internal lateinit var radiatorSwitchItem: CKTouchableItem

    private lateinit var scheduleItem: CKTouchableItem
    private lateinit var hysteresisItem: CKTouchableItem
    private lateinit var tempRangeItem: CKTouchableItem

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The order matters because the click handlers and updateUI touch the lateinit views,
        // which throw if used before setupView assigns them.
        setupView(view)
        setupClickListeners()
        observeData()
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        tvTRVTip = view.findViewById(R.id.tvTRVTip)
        tempSourceItem = view.findViewById(R.id.tempSourceItem)
        roomNameItem = view.findViewById(R.id.roomNameItem)
        radiatorSwitchItem = view.findViewById(R.id.radiatorSwitchItem)
        scheduleItem = view.findViewById(R.id.scheduleItem)
        hysteresisItem = view.findViewById(R.id.hysteresisItem)
        tempRangeItem = view.findViewById(R.id.tempRangeItem)
    }

    private fun setupClickListeners() {
        navBar.setOnLeftButtonClickListener { popBackOrFinish() }

        navBar.setOnRightButtonClickListener {
            // 弹出删除确认框
            val title = getString(R.string.THERMOSTAT_DELETE_ROOM_CONFIRM)
            // The lambda runs only when the user confirms; cancelling just closes the dialog and
            // keeps the room.
            DialogHelper.showConfirmDialog(
                context = requireContext(),
                title = title,
                cancelText = getString(R.string.CANCEL),
                confirmText = getString(R.string.THERMOSTAT_CONFIRM),
            ) {
                deleteRoomThermostat()
            }
        }

        tempSourceItem.setOnClickListener {
            // The safe cast makes the tap do nothing when the fragment is hosted by any other
            // activity.
            val currentActivity = activity as? ThermostatSystemEditActivity
            currentActivity?.navigateTo(ThermostatSystemFragmentTag.ROOM_TEMP_SOURCE_EDIT)
        }
        // 前往修改执行设备
        radiatorSwitchItem.setOnClickListener {
            val currentActivity = activity as? ThermostatSystemEditActivity
            currentActivity?.navigateTo(ThermostatSystemFragmentTag.ROOM_EXEC_DEVICE_EDIT)
        }

        scheduleItem.setOnClickListener {
            val currentActivity = activity as? ThermostatSystemEditActivity
            currentActivity?.navigateTo(ThermostatSystemFragmentTag.SCHEDULE_SETTINGS)
        }
        hysteresisItem.setOnClickListener {
            val currentActivity = activity as? ThermostatSystemEditActivity
            currentActivity?.navigateTo(ThermostatSystemFragmentTag.HYSTERESIS_SETTING)
        }
        tempRangeItem.setOnClickListener {
            val currentActivity = activity as? ThermostatSystemEditActivity
            currentActivity?.navigateTo(ThermostatSystemFragmentTag.TEMP_RANGE_SETTING)
        }

        roomNameItem.setOnClickListener {
            val currentActivity = activity as? ThermostatSystemEditActivity
            currentActivity?.navigateTo(ThermostatSystemFragmentTag.ROOM_NAME)
        }
    }

    private fun observeData() {
        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts each time the view reaches STARTED and is cancelled when it drops
            // below, so a room change made in a sub-editor is redrawn on return.
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    // A null room is ignored, leaving whatever was last drawn on screen.
                    viewModel.editingRoom.collectLatest { room ->
                        room?.let {
                            updateUI(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * 删除当前正在编辑的房间
     */
    private fun deleteRoomThermostat() {
        lifecycleScope.launch {
            // A failed result leaves the user on this screen with nothing else changed.
            val result = viewModel.deleteAndSaveThermostatRoom(requireContext())
            if (result.isSuccess) {
                val currentActivity = activity as? ThermostatSystemEditActivity
                // In edit mode a successful delete goes to the main activity. Otherwise, or when
                // the host is not ThermostatSystemEditActivity, only this fragment is popped.
                if (currentActivity?.isEditMode() == true) {
                    currentActivity.navigateToMainActivity()
                } else {
                    parentFragmentManager.popBackStack()
                }
            }
        }
    }

    internal fun updateUI(room: ThermostatRoomDraft) {
        // A null name keeps the previous title and row text instead of clearing them.
        room.name?.let {
            navBar.setTitle(it)
            roomNameItem.setRightDesc(it)
        }

        val tempUnit = viewModel.systemDraft.value.temperatureUnit

        // ✅ 使用异步方式查询设备名称
        lifecycleScope.launch {
            val sourceDeviceId = room.temperatureSourceDeviceId
            // No stored source ID shows the select prompt. A stored ID that the lookup cannot
            // resolve shows the same prompt, so the user is asked to choose again.
            if (sourceDeviceId == null) {
                tempSourceItem.setRightDesc(getString(R.string.THERMOSTAT_SELECT))
            } else {
                val device = deviceValidityViewModel.getRoomTempDevice(requireContext(), sourceDeviceId)
                if (device != null) {
                    tempSourceItem.setRightDesc(device.name)
                } else {
                    // 未查到可用设备，提示用户重新选择
                    tempSourceItem.setRightDesc(getString(R.string.THERMOSTAT_SELECT))
                }
            }
        }

        // Visibility is set in both branches, so a room whose type changes between emissions gets
        // its rows shown or hidden to match.
        if (room.type == ThermostatRoomType.TRV) {
            radiatorSwitchItem.visibility = View.GONE
            scheduleItem.visibility = View.GONE
            hysteresisItem.visibility = View.GONE
            tempRangeItem.visibility = View.GONE
            tvTRVTip.visibility = View.VISIBLE

            // For TRV rooms the temperature-source row is retitled with the TRV type string; other
            // rooms get the thermometer title.
            tempSourceItem.setTitle(getString(R.string.THERMOSTAT_TYPE_TRV))
        } else {
            // 非TRV才需要这些配置
            radiatorSwitchItem.visibility = View.VISIBLE
            scheduleItem.visibility = View.VISIBLE
            hysteresisItem.visibility = View.VISIBLE
            tempRangeItem.visibility = View.VISIBLE
            tvTRVTip.visibility = View.GONE

            tempSourceItem.setTitle(getString(R.string.THERMOSTAT_THERMOMETER_TITLE))

            // ✅ 执行设备名称也需要异步查询
            lifecycleScope.launch {
                val executionDevice = room.executionDevice
                val deviceId = executionDevice?.deviceId
                // A missing execution device or missing ID shows "none", while a configured device
                // the lookup cannot find shows the select prompt, which tells "not set" apart from
                // "no longer available".
                if (executionDevice == null || deviceId == null) {
                    radiatorSwitchItem.setRightDesc(getString(R.string.THERMOSTAT_NONE))
                } else {
                    // The lookup is keyed by both device ID and outlet, so a single device with
                    // several outlets resolves to the chosen outlet.
                    val device = deviceValidityViewModel.getRoomExecDevice(
                        requireContext(),
                        deviceId,
                        executionDevice.outlet
                    )
                    if (device != null) {
                        radiatorSwitchItem.setRightDesc(device.name)
                    } else {
                        // 未查到可用设备，提示用户重新选择
                        radiatorSwitchItem.setRightDesc(getString(R.string.THERMOSTAT_SELECT))
                    }
                }
            }

            // 回差
            val hysteresisV = room.tempHysteresisC
            if (hysteresisV != null) {
                // The stored value is shown with a plus-minus prefix and no unit, so 0.5 appears
                // as "±0.5".
                hysteresisItem.setRightDesc("±$hysteresisV")
            } else {
                // Clearing to an empty string stops a previous room's value from staying visible.
                hysteresisItem.setRightDesc("")
            }

            val tempRangeV = room.targetTempConfig
            if (tempRangeV != null) {
                // Both bounds go through the shared view model's formatter with 0.5f and are
                // joined by a hyphen as "min-max".
                val minDesc = viewModel.formatTemperature(tempRangeV.min, 0.5f)
                val maxDesc = viewModel.formatTemperature(tempRangeV.max, 0.5f)
                tempRangeItem.setRightDesc("$minDesc-$maxDesc")
            } else {
                // A null range clears the row, as the hysteresis row does.
                tempRangeItem.setRightDesc("")
            }
        }
    }
}
