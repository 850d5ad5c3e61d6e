/*
 * Shows a summary of the thermostat system draft held in a ViewModel shared with the host
 * activity, and refreshes every row whenever that draft emits. Each row opens an editor screen
 * through the host activity. The nav bar's right button deletes in edit mode and saves in create
 * mode. In create mode the button is enabled only while the draft can be submitted. Navigation,
 * saving and deleting act only when the host is ThermostatSystemEditActivity; under any other
 * host, those clicks do nothing.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.galrenex.common.model.TemperatureUnit
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.common.GlobalDialog
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemDeviceValidityViewModel
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.veltaFen.R
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class ThermostatSystemOverviewFragment : Fragment(R.layout.fragment_thermostat_system_overview) {

    private val TAG = "ThermostatSystemOverviewFragment"

    /**
     * Scoped to the activity, so changes made by the sibling editor fragments reach this screen
     * through systemDraft.
     */
    internal val viewModel: ThermostatSystemEditViewModel by activityViewModels()
    /**
     * Built directly with the fragment instead of through a ViewModel provider, and used only to
     * resolve the execution device's display name.
     */
    private val deviceValidityViewModel = ThermostatSystemDeviceValidityViewModel()

    private lateinit var navBar: CustomNavBar
    /**
     * These rows are assigned in setupView, so reading them before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    lateinit var systemNameItem: CKTouchableItem
    lateinit var tempUnitItem: CKTouchableItem
    lateinit var execDeviceItem: CKTouchableItem
    lateinit var roomTempControllerItem: CKTouchableItem
    lateinit var antifrostTempItem: CKTouchableItem

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupView(view)
        setupClickListeners()

        // repeatOnLifecycle stops collecting when the view drops below STARTED and resubscribes on
        // restart. collectLatest cancels an unfinished update when a newer draft arrives.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.systemDraft.collectLatest { state ->
                    // 更新各项 UI
                    systemNameItem.setRightDesc(state.name)

                    // A null unit leaves the row blank.
                    tempUnitItem.setRightDesc(
                        state.temperatureUnit?.let {
                            when (it) {
                                TemperatureUnit.Celsius -> "°C"
                                TemperatureUnit.Fahrenheit -> "°F"
                            }
                        } ?: ""
                    )

                    // The device name is shown only when the id resolves to a device. A missing id
                    // and an unresolved one both fall back to the select prompt.
                    val deviceId = state.executionDevice?.deviceId
                    if (deviceId == null) {
                        execDeviceItem.setRightDesc(getString(R.string.THERMOSTAT_SELECT))
                    } else {
                        // The outlet is passed along with the id, so the same device can resolve
                        // differently per outlet.
                        val systemDevice = deviceValidityViewModel.getSystemDevice(
                            requireContext(),
                            deviceId,
                            state.executionDevice?.outlet
                        )
                        if (systemDevice != null) {
                            execDeviceItem.setRightDesc(systemDevice.name)
                        } else {
                            execDeviceItem.setRightDesc(getString(R.string.THERMOSTAT_SELECT))
                        }
                    }

                    // An empty room list shows a blank row, not "0". For example, three rooms show
                    // "3".
                    val count = state.thermostatRooms.size
                    roomTempControllerItem.setRightDesc(if (count > 0) count.toString() else "")

                    // The temperature is formatted with a step of 0.5. With no anti-frost setting,
                    // the row is blank.
                    val af = state.antiFrost?.targetTempC
                    antifrostTempItem.setRightDesc(
                        if (af != null) viewModel.formatTemperature(af, 0.5f) else ""
                    )

                    // ✅ 根据 canSubmit 更新保存按钮状态
                    if (!isEditMode()) {
                        // In edit mode the right button deletes, so its enabled state is left
                        // alone.
                        updateSaveButtonState()
                    }
                }
            }
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)
        systemNameItem = view.findViewById(R.id.systemNameItem)
        tempUnitItem = view.findViewById(R.id.tempUnitItem)
        execDeviceItem = view.findViewById(R.id.execDeviceItem)
        roomTempControllerItem = view.findViewById(R.id.roomTempControllerItem)
        antifrostTempItem = view.findViewById(R.id.antifrostTempItem)

        // 编辑模式：右侧按钮显示为"删除"
        if (isEditMode()) {
            Log.d(TAG, "编辑模式，更新按钮显示")
            // The mode is checked once, when the view is created, to relabel the right button and
            // colour it for deleting.
            val deleteText = getString(R.string.DELETE_BTN)
            navBar.setRightText(deleteText)
            navBar.setRightTextColor(requireContext().getColor(R.color.deleteColor))
        }
    }

    private fun setupClickListeners() {
        systemNameItem.setOnClickListener {
            navigateTo(ThermostatSystemFragmentTag.SYSTEM_NAME)
        }

        tempUnitItem.setOnClickListener {
            navigateTo(ThermostatSystemFragmentTag.TEMPERATURE_UNIT)
        }

        execDeviceItem.setOnClickListener {
            navigateTo(ThermostatSystemFragmentTag.EXEC_DEVICE)
        }

        roomTempControllerItem.setOnClickListener {
            navigateTo(ThermostatSystemFragmentTag.ROOM_LIST)
        }

        antifrostTempItem.setOnClickListener {
            navigateTo(ThermostatSystemFragmentTag.ANTI_FROST)
        }

        navBar.setOnLeftButtonClickListener {
            // Closes the host activity without submitting the draft.
            activity?.finish()
        }

        // 右侧按钮：编辑模式显示删除，新增模式显示保存
        navBar.setOnRightButtonClickListener {
            // The mode is read again at click time, not captured when the listener is set.
            if (isEditMode()) {
                showDeleteDialog()
            } else {
                // The safe cast returns null under another host, so the click is ignored.
                val activity = activity as? ThermostatSystemEditActivity
                activity?.submitThermostatSystem()
            }
        }
    }

    private fun isEditMode(): Boolean {
        val activity = activity as? ThermostatSystemEditActivity
        // The comparison with true maps a detached fragment (null activity) to false, meaning
        // create mode.
        return activity?.isEditMode() == true
    }

    /**
     * ✅ 更新保存按钮的启用/禁用状态
     */
    private fun updateSaveButtonState() {
        // Runs on every draft emission in create mode. Enabled state and text colour are always
        // updated together, so the button's look matches whether it responds.
        val canSubmit = viewModel.canSubmit()

        if (canSubmit) {
            navBar.setRightButtonDisabled(false)
            navBar.setRightTextColor(requireContext().getColor(R.color.colorPrimary))
        } else {
            navBar.setRightButtonDisabled(true)
            navBar.setRightTextColor(requireContext().getColor(R.color.disableColor))
        }

        Log.d(TAG, "Save button enabled: $canSubmit")
    }

    private fun navigateTo(fragmentTag: ThermostatSystemFragmentTag) {
        // Every row click goes through here, so the host activity decides how each editor tag is
        // shown.
        val activity = activity as? ThermostatSystemEditActivity
        activity?.navigateTo(fragmentTag)
    }

    private fun showDeleteDialog() {
        // Only the confirm action deletes; cancel just closes the dialog. It is shown on the
        // activity's fragment manager under the tag "delete_thermostat_system".
        GlobalDialog.NormalDialogFragment(
            dialogConfig = GlobalDialog.NormalDialogConfigInfo(
                title = getString(R.string.THERMOSTAT_DELETE_ROOM_CONFIRM),
                headerImageId = R.drawable.dialog_warn_origin,
                confirmText = getString(R.string.CONFIRM),
                cancelText = getString(R.string.CANCEL)
            ),
            eventListener = GlobalDialog.NormalDialogEvent(
                cancelEventListener = { /* 取消 */ },
                confirmEventListener = {
                    val activity = activity as? ThermostatSystemEditActivity
                    activity?.deleteThermostatSystem()
                }
            )
        ).show(requireActivity().supportFragmentManager, "delete_thermostat_system")
    }
}
