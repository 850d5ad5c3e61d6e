/*
 * Edits a thermostat room's boost settings (target temperature and duration) held as a draft in
 * the ViewModel shared with the host activity, and saves them. When the view is created, the
 * fragment waits for the first non-null editing room, initializes the draft once, and then redraws
 * both rows on every draft emission. Temperature is edited in another fragment, and duration is
 * edited in a bottom dialog with hour and minute wheels. On save, TRV rooms send the boost
 * duration and work mode straight to their temperature-source device; other room types go through
 * the ViewModel.
 */
package com.galrenex.nspanelpro.ui.fragment.thermostat_system

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.model.ThermostatRoomType
import com.galrenex.common.model.WorkMode
import com.galrenex.common.protocol.functions.WorkModeFunction
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemEditActivity
import com.galrenex.nspanelpro.ui.activity.thermostat_system.ThermostatSystemFragmentTag
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CustomNavBar
import com.galrenex.nspanelpro.ui.viewmodel.thermostat_system.ThermostatSystemEditViewModel
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.veltaFen.R
import com.github.gzuliyujiang.wheelview.contract.OnWheelChangedListener
import com.github.gzuliyujiang.wheelview.widget.WheelView
import com.google.android.material.button.MaterialButton
import kotlinx.coroutines.launch

class ThermostatSystemBoostConfigFragment : Fragment(R.layout.fragment_thermostat_system_boost_config) {
    val TAG = "ThermostatSystemBoostConfigFragment"

    private lateinit var navBar: CustomNavBar

    private lateinit var targetTempItem: CKTouchableItem
    private lateinit var durationItem: CKTouchableItem

    /**
     * Scoped to the host activity, so every fragment of that activity that requests it gets this
     * same instance and draft.
     */
    private val viewModel: ThermostatSystemEditViewModel by activityViewModels()
    /**
     * Makes initBoostConfig run once per fragment instance, even if editingRoom emits again later.
     */
    private var isBoostConfigInitialized = false
    /**
     * Blocks repeated save taps while a save is running; it is cleared only by the second callback
     * passed to launchThermostatOperation.
     */
    private var isInSave = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must run first: the lateinit rows used by the listeners and collectors below are
        // assigned here.
        setupView(view)
        setupClickListeners()
        
        val currentRoom = viewModel.editingRoom.value
        // The TRV save path sends only duration and work mode, so its temperature row is hidden;
        // this checks only the room present at this moment.
        if (currentRoom?.type == ThermostatRoomType.TRV){
            targetTempItem.visibility = View.GONE
        }

        // 关键：监听 editingRoom 变化，确保 BoostConfigDraft 已经被初始化
        lifecycleScope.launch {
            viewModel.editingRoom.collect { room ->
                Log.d(TAG,"当前房间： $room")
                // Only the first non-null room triggers initialization; later rooms are just
                // logged.
                if (room != null && !isBoostConfigInitialized) {
                    // editingRoom 已经设置好了
                    viewModel.initBoostConfig(requireContext())
                    isBoostConfigInitialized = true
                }
            }
        }

        // 监听 BoostConfigDraft 变化，更新 UI
        lifecycleScope.launch {
            // Each draft emission rewrites both rows, e.g. durationMinutes 90 shows as "1h 30m".
            viewModel.boostConfigDraft.collect { config ->
                // 更新目标温度显示
                targetTempItem.setRightDesc(viewModel.formatTemperature(config.targetTempC,0.5f))

                // 更新时长显示
                durationItem.setRightDesc(formatMinutes(config.durationMinutes))
            }
        }
    }

    /**
     * Examples: 0 or a negative value gives "0m", 60 gives "1h", 30 gives "30m", 150 gives "2h
     * 30m".
     */
    private fun formatMinutes(totalMinutes: Int): String {
        if (totalMinutes <= 0) return "0m"
        val hours = totalMinutes / 60
        val mins = totalMinutes % 60

        return buildString {
            if (hours > 0) append("${hours}h")
            if (mins > 0) {
                // The space is added only when an hour part was written before the minutes.
                if (isNotEmpty()) append(" ")
                append("${mins}m")
            }
        }
    }

    private fun setupView(view: View) {
        navBar = view.findViewById(R.id.navBar)

        targetTempItem = view.findViewById(R.id.targetTempItem)
        durationItem = view.findViewById(R.id.durationItem)
    }

    private fun setupClickListeners() {
        // Navigation bar
        navBar.setOnLeftButtonClickListener {
            requireActivity().finish()
        }
        navBar.setOnRightButtonClickListener {
            if (isInSave) return@setOnRightButtonClickListener
            isInSave = true
            // The first lambda closes the activity and the second re-enables saving; the trailing
            // suspend block does the actual save.
            launchThermostatOperation(
                {
                    requireActivity().finish()
                },
                {
                    isInSave = false
                }
            ) {
                Log.d(TAG,"房间类型：${viewModel.editingRoom.value?.type.toString()} ")
                // The room type is read at tap time, so it follows the current editingRoom rather
                // than the one seen at creation.
                if (viewModel.editingRoom.value?.type == ThermostatRoomType.TRV){
                    // TRV 设备走单独的处理流程
                    handleTRVBoost()
                }else{
                    viewModel.saveBoostConfig(requireContext())
                }
            }
        }

        // Target temperature
        targetTempItem.setOnClickListener {
            (activity as? ThermostatSystemEditActivity)?.navigateTo(
                ThermostatSystemFragmentTag.TEMP_SETTING(
                    ThermostatSystemTempSettingFragment.TempSettingType.BOOST_CONFIG
                )
            )
        }

        // Duration (show TimePickerDialog)
        durationItem.setOnClickListener {
            showTimePickerDialog()
        }
    }

    private suspend fun handleTRVBoost() {
        // TRV 设备处理流程
        Log.d(TAG,"开始处理TRV boost")
        // Requires both the editing room and its temperature source device id to be non-null;
        // otherwise this throws.
        val deviceid = viewModel.editingRoom.value!!.temperatureSourceDeviceId!!
        val context = requireContext()

        // 获取设备信息
        val device = DeviceRepository.getInstance(context).getDeviceById(deviceid) ?: return
        val functionSupport = UIIDCommonConfig.createProtocol(device.uiId) as? WorkModeFunction
        if (functionSupport == null) return

        val newParam = mutableMapOf<String, Any>()
        // Converts minutes to seconds as a Long, e.g. 90 minutes becomes 5400.
        val duration = (viewModel.boostConfigDraft.value.durationMinutes * 60L)
        newParam.putAll(functionSupport.setBoostDurationParams(deviceid, duration))
        // Both parameter sets are merged into one map and sent as a single status change; a key
        // present in both keeps the work-mode value.
        newParam.putAll(functionSupport.getChangeWorkModeParams(
            WorkMode.Boost.value
        ))

        // The returned error code is ignored here, because errors are already reported inside the
        // call.
        changeDeviceStatusWithErrorHandle(requireContext(),deviceid, newParam)
    }

    /**
     * Returns null when the device is offline or the call throws, and the device's error code
     * otherwise; any non-zero code is passed to OperatorErrorManager.
     */
    private suspend fun changeDeviceStatusWithErrorHandle(
        context: Context,
        deviceid: String,
        newStatus: Map<String, Any?>,
    ): Int? {
        try {
            // Comparing with false lets a null online state go on to the status change instead of
            // being treated as offline.
            if (DeviceStatusManager.isDeviceAllOnline(deviceid) == false) {
                OperatorErrorManager.interceptResponse(requireContext(), OperatorUtil.DEVICE_IS_OFFLINE)
                return null
            }
            val errorCode = OperatorUtil.changeDeviceStatus(context, deviceid, newStatus)
            if(errorCode != 0) {
                OperatorErrorManager.interceptResponse(requireContext(),errorCode)
            }
            return errorCode
        } catch (e: Exception) {
            Log.e("changeDeviceStatusWithErrorHandle", "changeDeviceStatus error: $e")
            OperatorErrorManager.interceptResponse(requireContext(), 4007)
            return null
        }
    }

    private fun showTimePickerDialog() {
        val dialog = Dialog(requireContext())
        dialog.setContentView(R.layout.dialog_time_picker)

        // 设置 Dialog 位置为底部
        dialog.window?.apply {
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setGravity(Gravity.BOTTOM)
        }

        val hourPicker = dialog.findViewById<WheelView>(R.id.hourPicker)
        val minutePicker = dialog.findViewById<WheelView>(R.id.minutePicker)
        val btnCancel = dialog.findViewById<MaterialButton>(R.id.btnCancel)
        val btnConfirm = dialog.findViewById<MaterialButton>(R.id.btnConfirm)
        // 获取当前草稿的时长（分钟）
        val currentDurationMinutes = viewModel.boostConfigDraft.value.durationMinutes
        // Splits the draft duration, e.g. 90 minutes into hour 1 and minute 30.
        val currentHour = currentDurationMinutes / 60
        val currentMinute = currentDurationMinutes % 60

        // 小时数据：0~6
        val hourItems = viewModel.buildTimePickerItems(0, 6, 1, "h")

        hourPicker.setData(hourItems.map { it.displayValue })
        // An hour not in the list, such as 7, gives -1, which is clamped to position 0.
        hourPicker.setDefaultPosition(
            hourItems.indexOfFirst { it.rawValue == currentHour }.coerceAtLeast(0)
        )

        // 分钟数据：0~30，步进 30
        val minuteItems = viewModel.buildTimePickerItems(0, 30, 30, "min")

        minutePicker.setData(minuteItems.map { it.displayValue })
        minutePicker.setDefaultPosition(
            minuteItems.indexOfFirst { it.rawValue == currentMinute }.takeIf { it >= 0 } ?: 0
        )

        // 记录选中的值
        var selectedHour = currentHour
        var selectedMinute = currentMinute

        hourPicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(view: WheelView?, position: Int) {
                // Position indexes the same list passed to setData, so it maps back to the raw
                // hour.
                selectedHour = hourItems[position].rawValue
            }
            override fun onWheelScrolled(view: WheelView?, offset: Int) {}
            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {}
            override fun onWheelLoopFinished(view: WheelView?) {}
        })

        minutePicker.setOnWheelChangedListener(object : OnWheelChangedListener {
            override fun onWheelSelected(view: WheelView?, position: Int) {
                selectedMinute = minuteItems[position].rawValue
            }
            override fun onWheelScrolled(view: WheelView?, offset: Int) {}
            override fun onWheelScrollStateChanged(view: WheelView?, state: Int) {}
            override fun onWheelLoopFinished(view: WheelView?) {}
        })

        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            // E.g. 2 hours and 30 minutes give 150.
            val totalMinutes = selectedHour * 60 + selectedMinute
            // Nothing here writes the duration row; it changes only through the boostConfigDraft
            // collector.
            viewModel.updateBoostDuration(totalMinutes)
            dialog.dismiss()
        }

        dialog.show()
    }
}
