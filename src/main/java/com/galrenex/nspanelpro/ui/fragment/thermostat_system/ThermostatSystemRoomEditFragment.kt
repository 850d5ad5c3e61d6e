/*
 * Runs a step-by-step wizard for creating or editing one room of a thermostat system. The steps
 * are name, room type, temperature source and, for the SensorSwitch type only, an execution
 * device. Local selection state lives in fragment fields. It is mirrored into three list adapters
 * and the nav bar, and it is overwritten from the shared activity view model's editingRoom flow.
 * Every step move re-runs the same refresh calls (title, visible panel, right button text, step
 * indicator, button enablement) so they stay consistent. On finish, the selections are written
 * back into the view model draft, optionally saved, and the fragment pops itself.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.ThermostatRules
import com.galrenex.nspanelpro.models.ExecutionDeviceDraft
import com.galrenex.nspanelpro.models.ThermostatSystemExecDeviceItem
import com.galrenex.nspanelpro.models.ThermostatSystemRoomConfigStep
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemExecDeviceAdapter
import com.galrenex.nspanelpro.ui.adapter.thermostat_system.ThermostatSystemSelectionAdapter
import com.galrenex.nspanelpro.ui.layout.CKStepView
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.addSpacing
import com.veltaFen.R
import kotlinx.coroutines.launch

/**
 * @description: 热恒系统创建/编辑Room的Fragment
 */
class ThermostatSystemRoomEditFragment :
    Fragment(R.layout.fragment_thermostat_system_room_edit) {

    /**
     * Log tag used by completeRoomConfig when it reports the edited room and save results.
     */
    private val TAG = "ThermostatSystemRoomEditFragment"
    
    // UI Views
    private lateinit var navBar: CustomNavBar
    /**
     * Step indicator. It is hidden on the name step, and its step count depends on the room type
     * (see updateCKStepView).
     */
    private lateinit var arrowStepView: CKStepView
    /**
     * One container per wizard step; updateStepUI keeps exactly one of these four visible.
     */
    private lateinit var stepSelectRoom: ConstraintLayout
    private lateinit var stepSelectType: ConstraintLayout
    private lateinit var stepSelectTempSource: ConstraintLayout
    private lateinit var stepSelectExecution: ConstraintLayout

    /**
     * A tap opens a separate name screen, and the chosen name comes back here only through the
     * editingRoom flow.
     */
    private lateinit var roomNameItem: CKTouchableItem
    private lateinit var rvTypeList: RecyclerView
    private lateinit var rvTempSourceList: RecyclerView
    private lateinit var rvExecDeviceList: RecyclerView

    // State
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()

    // Editing state
    private var currentSelectedRoomType: ThermostatRoomType? = null
    /**
     * A null value means nothing has been picked yet, which blocks the execution step.
     * SelectedTarget.None counts as a valid choice.
     */
    private var currentSelectedExecDevice: ThermostatSystemExecDeviceAdapter.SelectedTarget? = null
    /**
     * Set only from the view model draft. The name step and the final check both validate it with
     * ThermostatRules.isValidName.
     */
    private var currentRoomName: String = ""
    private var currentSelectedTempSourceId: String? = null
    /**
     * Kept locally so onToggle can rebuild the list with one MultiChannel entry's expanded flag
     * flipped.
     */
    private var execDevices: List<ThermostatSystemExecDeviceItem> = emptyList()
    private var tempSourceDevices: List<DeviceEntity> = emptyList()
    /**
     * The wizard starts at the name step each time the view is created; the step is not written to
     * the saved-state bundle.
     */
    private var currentStep: ThermostatSystemRoomConfigStep = ThermostatSystemRoomConfigStep.EnterName

    // Adapters
    private lateinit var typeAdapter: ThermostatSystemSelectionAdapter<ThermostatRoomTypeOption>
    /**
     * Keyed by deviceId, so setSelectedId takes a device id.
     */
    private lateinit var tempSourceAdapter: ThermostatSystemSelectionAdapter<DeviceEntity>
    private lateinit var execDeviceAdapter: ThermostatSystemExecDeviceAdapter

    /**
     * The order matters. Views must be bound before adapters are attached, and adapters must exist
     * before loadData submits lists or observeData pushes selections into them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupView(view)
        initAdapters()
        setupRecyclerViews()
        setupButtons()
        setupNameClickListener()

        // Force initial UI update
        updateTitle()
        // Runs before the update calls below because it sets the default room type, which
        // isLastStep and updateCKStepView read.
        loadData()
        updateStepUI(currentStep)
        updateButtonVisibility()
        updateCKStepView(currentStep)
        updateNextButtonState()

        // Observe ViewModel
        observeData()
    }

    /**
     * Finish replaces Next on the last step for the chosen type. TRV and SensorVirtualSwitch end
     * at the temperature source, and SensorSwitch ends at the execution device. With no type set,
     * the temperature source step is not treated as last.
     */
    private fun isLastStep(): Boolean {
        return when (currentStep) {
            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> {
                // TRV and Sensor Only (SensorVirtualSwitch) do not need the 3rd step
                currentSelectedRoomType == ThermostatRoomType.TRV ||
                        currentSelectedRoomType == ThermostatRoomType.SensorVirtualSwitch
            }

            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> true // Sensor+Switch
            else -> false
        }
    }

    /**
     * Fills the type list with three fixed options and picks the initial type: the draft's type if
     * it has one, otherwise SensorSwitch. Only the SensorSwitch default is highlighted here; a
     * draft type is highlighted when observeData receives the draft.
     */
    private fun loadData() {
        // Type load
        val typeOptions = listOf(
            ThermostatRoomTypeOption(ThermostatRoomType.TRV, R.string.THERMOSTAT_TYPE_TRV),
            ThermostatRoomTypeOption(
                ThermostatRoomType.SensorVirtualSwitch,
                R.string.THERMOSTAT_TYPE_THERMOMETER_ONLY
            ),
            ThermostatRoomTypeOption(
                ThermostatRoomType.SensorSwitch,
                R.string.THERMOSTAT_TYPE_THERMOMETER_ACTUATOR
            )
        )
        typeAdapter.submitList(typeOptions)

        if (viewModel.editingRoom.value?.type == null) {
            currentSelectedRoomType = ThermostatRoomType.SensorSwitch
            typeAdapter.setSelectedId(ThermostatRoomType.SensorSwitch.name)
        } else {
            currentSelectedRoomType = viewModel.editingRoom.value?.type
        }
        // Trigger data load
        viewLifecycleOwner.lifecycleScope.launch {
            // Runs after onViewCreated has returned, so the device lists start empty and fill in
            // once the view model calls complete.
            loadRoomDeviceData()
        }
    }

    private fun initAdapters() {
        // Options are keyed by enum name and labelled from their string resource. Picking a type
        // reloads the device lists and refreshes the button and indicator, because the step count
        // and last step depend on the type. For example, switching from SensorSwitch to TRV on the
        // temperature source step turns Next into Finish and shrinks the indicator from 3 steps to
        // 2.
        typeAdapter = ThermostatSystemSelectionAdapter(
            requireContext(),
            { it.type.name },
            { getString(it.titleResId) }
        ) { option ->
            currentSelectedRoomType = option.type
            typeAdapter.setSelectedId(option.type.name)
            
            // Reload related data
            viewLifecycleOwner.lifecycleScope.launch {
                loadRoomDeviceData()
            }
            
            updateButtonVisibility()
            updateCKStepView(currentStep)
            updateNextButtonState()
        }

        // A pick stores the deviceId and refreshes. On the temperature source step, this is what
        // enables Next or Finish.
        tempSourceAdapter = ThermostatSystemSelectionAdapter(
            requireContext(),
            { it.deviceId },
            { it.name }
        ) { device ->
            currentSelectedTempSourceId = device.deviceId
            tempSourceAdapter.setSelectedId(device.deviceId)
            updateButtonVisibility()
            updateCKStepView(currentStep)
            updateNextButtonState()
        }

        // The three selection callbacks store None, Single(deviceId) or Child(deviceId, channelId)
        // and pass it back so the adapter highlights it. onToggle only changes which multi-channel
        // device is expanded and leaves the selection untouched.
        execDeviceAdapter = ThermostatSystemExecDeviceAdapter(
            requireContext(),
            onNoneClick = {
                currentSelectedExecDevice = ThermostatSystemExecDeviceAdapter.SelectedTarget.None
                execDeviceAdapter.setSelected(currentSelectedExecDevice)
                updateNextButtonState()
            },
            onSingleClick = { deviceId ->
                currentSelectedExecDevice = ThermostatSystemExecDeviceAdapter.SelectedTarget.Single(deviceId)
                execDeviceAdapter.setSelected(currentSelectedExecDevice)
                updateNextButtonState()
            },
            onToggle = { deviceId ->
                execDevices = execDevices.map { device ->
                    if (device is ThermostatSystemExecDeviceItem.MultiChannel && device.id == deviceId) {
                        // Only the matching MultiChannel entry is replaced by a copy; every other
                        // entry is kept as the same instance.
                        device.copy(expanded = !device.expanded)
                    } else device
                }
                execDeviceAdapter.submitList(execDevices)
            },
            onChannelClick = { deviceId, channelId ->
                currentSelectedExecDevice = ThermostatSystemExecDeviceAdapter.SelectedTarget.Child(deviceId, channelId)
                execDeviceAdapter.setSelected(currentSelectedExecDevice)
                updateNextButtonState()
            }
        )
    }

    /**
     * Collects editingRoom while the view is at least STARTED, so collection restarts each time
     * the view returns, for example after the name screen. Each non-null draft overwrites the
     * local name, type and temperature source and re-highlights the adapters. Null emissions are
     * ignored.
     */
    private fun observeData() {
        // Observe ViewModel editingRoom
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewModel.editingRoom.collect { room ->
                        room?.let {
                            // Sync local cache
                            currentSelectedTempSourceId = it.temperatureSourceDeviceId
                            // A draft without a type falls back to SensorSwitch, the same default
                            // that loadData uses.
                            currentSelectedRoomType = it.type ?: ThermostatRoomType.SensorSwitch
                            currentRoomName = it.name ?: ""

                            // Update UI
                            roomNameItem.setRightDesc(currentRoomName)
                            typeAdapter.setSelectedId(currentSelectedRoomType?.name)
                            tempSourceAdapter.setSelectedId(it.temperatureSourceDeviceId)

                            // Sync Execution Device selection
                            val targetDeviceId = it.executionDevice?.deviceId
                            val targetOutlet = it.executionDevice?.outlet

                            // Maps the stored execution device to an adapter selection. A deviceId
                            // plus an outlet gives Child, and a deviceId alone gives Single. No
                            // device on a SensorVirtualSwitch room gives None, and any other case
                            // gives null, which keeps the execution step blocked.
                            currentSelectedExecDevice = when {
                                targetDeviceId != null && targetOutlet != null -> {
                                    ThermostatSystemExecDeviceAdapter.SelectedTarget.Child(targetDeviceId, targetOutlet)
                                }
                                targetDeviceId != null -> {
                                    ThermostatSystemExecDeviceAdapter.SelectedTarget.Single(targetDeviceId)
                                }
                                it.type == ThermostatRoomType.SensorVirtualSwitch -> {
                                    ThermostatSystemExecDeviceAdapter.SelectedTarget.None
                                }
                                else -> null
                            }

                            execDeviceAdapter.setSelected(currentSelectedExecDevice)
                            // Only the button enablement is refreshed here; title, visible panel
                            // and indicator keep reflecting the current step.
                            updateNextButtonState()
                        }
                    }
                }
            }
        }
    }

    /**
     * All three lists scroll vertically with addSpacing(8) between items, and each is bound to the
     * adapter built in initAdapters.
     */
    private fun setupRecyclerViews() {
        rvTypeList.layoutManager = LinearLayoutManager(requireContext())
        rvTypeList.adapter = typeAdapter
        rvTypeList.addSpacing(8)

        rvTempSourceList.layoutManager = LinearLayoutManager(requireContext())
        rvTempSourceList.adapter = tempSourceAdapter
        rvTempSourceList.addSpacing(8)

        rvExecDeviceList.layoutManager = LinearLayoutManager(requireContext())
        rvExecDeviceList.addSpacing(8)
        rvExecDeviceList.adapter = execDeviceAdapter
    }

    /**
     * On the first step, the left button abandons the session with finishEditRoom(false) and pops
     * this fragment; on later steps it moves back one step. The right button finishes on the last
     * step and otherwise advances.
     */
    private fun setupButtons() {
        navBar.setOnLeftButtonClickListener {
            if (currentStep == ThermostatSystemRoomConfigStep.EnterName) {
                viewModel.finishEditRoom(false)
                parentFragmentManager.popBackStack()
            } else {
                backStep()
            }
        }
        navBar.setOnRightButtonClickListener {
            if (isLastStep()) {
                completeRoomConfig()
            } else nextStep()
        }
    }

    /**
     * If the host is not ThermostatSystemEditActivity, the safe cast yields null and the tap does
     * nothing.
     */
    private fun setupNameClickListener() {
        roomNameItem.setOnClickListener {
            (activity as? ThermostatSystemEditActivity)?.navigateTo(
                ThermostatSystemFragmentTag.ROOM_NAME
            )
        }
    }

    /**
     * From SelectTemperatureSource the wizard advances only for SensorSwitch, and
     * SelectExecutionDevice never advances. In those cases the right button calls
     * completeRoomConfig instead. The five refresh calls run after every move.
     */
    private fun nextStep() {
        currentStep = when (currentStep) {
            ThermostatSystemRoomConfigStep.EnterName -> ThermostatSystemRoomConfigStep.SelectType
            ThermostatSystemRoomConfigStep.SelectType -> ThermostatSystemRoomConfigStep.SelectTemperatureSource
            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> {
                if (currentSelectedRoomType == ThermostatRoomType.SensorSwitch)
                    ThermostatSystemRoomConfigStep.SelectExecutionDevice
                else currentStep
            }

            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> currentStep
        }
        updateTitle()
        updateStepUI(currentStep)
        updateButtonVisibility()
        updateCKStepView(currentStep)
        updateNextButtonState()
    }

    /**
     * Leaving the temperature source or execution step first clears that step's selection, so the
     * user must pick again when moving forward. Name and type are kept.
     */
    private fun backStep() {
        when (currentStep) {
            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> {
                // Reset temp source selection when going back from SelectTemperatureSource
                currentSelectedTempSourceId = null
                tempSourceAdapter.setSelectedId(null)
            }

            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> {
                // Reset execution device selection when going back from SelectExecutionDevice
                currentSelectedExecDevice = null
                execDeviceAdapter.setSelected(null)
            }

            else -> {
                // No reset needed for other steps
            }
        }
        currentStep = when (currentStep) {
            ThermostatSystemRoomConfigStep.EnterName -> currentStep
            ThermostatSystemRoomConfigStep.SelectType -> ThermostatSystemRoomConfigStep.EnterName
            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> ThermostatSystemRoomConfigStep.SelectType
            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> ThermostatSystemRoomConfigStep.SelectTemperatureSource
        }
        updateTitle()
        updateStepUI(currentStep)
        updateButtonVisibility()
        updateCKStepView(currentStep)
        updateNextButtonState()
    }


    /**
     * Temperature source candidates are reloaded for the current type on every call. Execution
     * devices load only for SensorSwitch; for other types the previous execDevices list is left as
     * it was.
     */
    private suspend fun loadRoomDeviceData() {
        val context = requireContext()

        tempSourceDevices = viewModel.loadTempSourceDevices(context, currentSelectedRoomType)
        tempSourceAdapter.submitList(tempSourceDevices)
        if (currentSelectedRoomType != ThermostatRoomType.SensorSwitch) return

        // Pass the current room ID along with the load
        execDevices = viewModel.loadExecDevices(
            context, false, { true }, viewModel.editingRoom.value?.id, null, false
        )
        execDeviceAdapter.submitList(execDevices)
    }


    /**
     * Final validation, independent of the current step. Every type needs a valid name plus a
     * temperature source, and SensorSwitch also needs a non-null execution selection (None
     * included). An unset type returns false.
     */
    private fun canCompleteRoomConfig(): Boolean {
        if (!isValidName(currentRoomName)) return false

        return when (currentSelectedRoomType) {
            ThermostatRoomType.TRV ->{ currentSelectedTempSourceId != null }
            ThermostatRoomType.SensorVirtualSwitch -> currentSelectedTempSourceId != null
            ThermostatRoomType.SensorSwitch -> currentSelectedTempSourceId != null && currentSelectedExecDevice != null
            else -> false
        }
    }

    /**
     * Updates the next/finish button state based on current step and data validity.
     */
    private fun updateNextButtonState() {
        // On the last step the whole room is checked; earlier steps check only what that step
        // needs.
        val canProceed = if (isLastStep()) {
            canCompleteRoomConfig()
        } else canProceedToNextStep()


        // The disabled state is shown both by the disabled flag and by greyed text from
        // disableColor.
        if (canProceed) {
            navBar.setRightButtonDisabled(false)
            navBar.setRightTextColor(requireContext().getColor(R.color.colorPrimary))
        } else {
            navBar.setRightButtonDisabled(true)
            navBar.setRightTextColor(requireContext().getColor(R.color.disableColor))
        }
    }

    /**
     * Per-step gate used before the last step. On the temperature source step it also returns
     * false when that step is last, because updateNextButtonState sends that case to
     * canCompleteRoomConfig.
     */
    private fun canProceedToNextStep(): Boolean {
        return when (currentStep) {
            ThermostatSystemRoomConfigStep.EnterName -> isValidName(currentRoomName)
            ThermostatSystemRoomConfigStep.SelectType -> currentSelectedRoomType != null
            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> {
                currentSelectedTempSourceId != null && !isLastStep()
            }
            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> {
                // Execution device must be selected (None is allowed)
                currentSelectedExecDevice != null
            }
        }
    }

    /**
     * Single and Child become drafts, with a null outlet for Single. None and no selection both
     * become a null executionDevice.
     */
    private fun completeRoomConfig() {
        // Convert selection to ExecutionDeviceDraft
        val executionDevice: ExecutionDeviceDraft? = when (val sel = currentSelectedExecDevice) {
            is ThermostatSystemExecDeviceAdapter.SelectedTarget.Single -> ExecutionDeviceDraft(sel.deviceId, null)
            is ThermostatSystemExecDeviceAdapter.SelectedTarget.Child -> ExecutionDeviceDraft(sel.deviceId, sel.outlet)
            else -> null
        }

        // Inside one coroutine, the steps run in order: update the draft, update the temperature
        // source, save in edit mode, then close the session and pop. The fragment stays on screen
        // until these suspending calls return.
        viewLifecycleOwner.lifecycleScope.launch {
            val updatedRoomName = currentRoomName.trim()
            // Edit mode is read from the host activity, and is false when any other activity hosts
            // this fragment.
            val isEditMode = (activity as? ThermostatSystemEditActivity)?.isEditMode() == true
            
            // 1. Update current editing room state
            viewModel.updateEditingRoom { draft ->
                 draft.copy(
                     id = if (isEditMode) draft.id?.removePrefix("temp_") else draft.id,
                     name = updatedRoomName,
                     type = currentSelectedRoomType,
                     temperatureSourceDeviceId = currentSelectedTempSourceId,
                     executionDevice = executionDevice
                 )
            }

            // 2. Update the room's temperature source
            viewModel.updateRoomTempSource(
                context = requireContext(),
                deviceId = currentSelectedTempSourceId,
                type = currentSelectedRoomType
            )
            
            Log.i(TAG, "修改后的房间: ${viewModel.editingRoom.value}")
            
            // Save to database in edit mode
            if (isEditMode) {
                // A save failure is only logged. The session is still closed with true and the
                // fragment is popped.
                try {
                    val context = requireContext()
                    viewModel.saveEditingRoomToDatabase(context)
                    Log.d(TAG, "Room saved to database in edit mode")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to save room to database: ${e.message}")
                }
            }

            // Close Edit Session
            viewModel.finishEditRoom(true)
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * The temperature source step's title depends on the type: TRV shows the TRV type label, and
     * every other type shows the thermometer prompt.
     */
    private fun updateTitle() {
        val titleRes = when (currentStep) {
            ThermostatSystemRoomConfigStep.EnterName -> getString(R.string.THERMOSTAT_ROOM_NAME)
            ThermostatSystemRoomConfigStep.SelectType -> getString(R.string.THERMOSTAT_ROOM_TYPE)
            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> {
                if (currentSelectedRoomType == ThermostatRoomType.TRV) {
                    getString(R.string.THERMOSTAT_TYPE_TRV)
                } else {
                    getString(R.string.THERMOSTAT_SELECT_THERMOMETER)
                }
            }

            ThermostatSystemRoomConfigStep.SelectExecutionDevice ->
                getString(R.string.THERMOSTAT_SELECT_VALVE_ACTUATOR)
        }
        navBar.setTitle(titleRes)
    }

    /**
     * Each branch shows exactly one step container and hides the other three.
     */
    private fun updateStepUI(step: ThermostatSystemRoomConfigStep) {
        when (step) {
            ThermostatSystemRoomConfigStep.EnterName -> {
                stepSelectRoom.visibility = View.VISIBLE
                stepSelectType.visibility = View.GONE
                stepSelectTempSource.visibility = View.GONE
                stepSelectExecution.visibility = View.GONE
            }

            ThermostatSystemRoomConfigStep.SelectType -> {
                stepSelectRoom.visibility = View.GONE
                stepSelectType.visibility = View.VISIBLE
                stepSelectTempSource.visibility = View.GONE
                stepSelectExecution.visibility = View.GONE
            }

            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> {
                stepSelectRoom.visibility = View.GONE
                stepSelectType.visibility = View.GONE
                stepSelectTempSource.visibility = View.VISIBLE
                stepSelectExecution.visibility = View.GONE
            }

            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> {
                stepSelectRoom.visibility = View.GONE
                stepSelectType.visibility = View.GONE
                stepSelectTempSource.visibility = View.GONE
                stepSelectExecution.visibility = View.VISIBLE
            }
        }
        // The indicator covers only the steps after naming, so it is hidden on EnterName.
        arrowStepView.visibility =
            if (step == ThermostatSystemRoomConfigStep.EnterName) View.GONE else View.VISIBLE
    }

    private fun updateButtonVisibility() {
        if (isLastStep()) {
            navBar.setRightText(getString(R.string.THERMOSTAT_FINISH))
        } else navBar.setRightText(getString(R.string.THERMOSTAT_NEXT))
    }

    /**
     * The total is 3 for SensorSwitch and 2 for every other type, including an unset one.
     * EnterName and SelectType share index 0, so SensorSwitch on SelectExecutionDevice shows index
     * 2 of 3 and TRV on SelectTemperatureSource shows index 1 of 2.
     */
    private fun updateCKStepView(step: ThermostatSystemRoomConfigStep) {
        val totalSteps = when (currentSelectedRoomType) {
            ThermostatRoomType.TRV -> 2
            ThermostatRoomType.SensorSwitch -> 3
            else -> 2
        }
        val stepIndex = when (step) {
            ThermostatSystemRoomConfigStep.EnterName,
            ThermostatSystemRoomConfigStep.SelectType -> 0

            ThermostatSystemRoomConfigStep.SelectTemperatureSource -> 1
            ThermostatSystemRoomConfigStep.SelectExecutionDevice -> 2
        }
        arrowStepView.setStepCount(totalSteps)
        arrowStepView.setCurrentStep(stepIndex)
    }

    /**
     * Step-specific views are looked up inside their own step container, not the root view.
     */
    private fun setupView(view: View) {
        // Init View References
        navBar = view.findViewById(R.id.navBar)
        arrowStepView = view.findViewById(R.id.arrowStepView)
        stepSelectRoom = view.findViewById(R.id.stepSelectRoom)
        stepSelectType = view.findViewById(R.id.stepSelectType)
        stepSelectTempSource = view.findViewById(R.id.stepSelectTempSource)
        stepSelectExecution = view.findViewById(R.id.stepSelectExecution)

        roomNameItem = stepSelectRoom.findViewById(R.id.roomNameItem)

        rvTypeList = stepSelectType.findViewById(R.id.rvTypeList)
        rvTempSourceList = stepSelectTempSource.findViewById(R.id.rvTempSourceList)
        rvExecDeviceList = stepSelectExecution.findViewById(R.id.rvExecDeviceList)
    }

    /**
     * Delegates to ThermostatRules so this screen applies the shared name rule.
     */
    private fun isValidName(value: String): Boolean = ThermostatRules.isValidName(value)

    /**
     * Item of the type list: a room type paired with its label resource. The type's enum name
     * serves as the adapter's selection key.
     */
    data class ThermostatRoomTypeOption(
        val type: ThermostatRoomType,
        @param:StringRes val titleResId: Int
    )
}
