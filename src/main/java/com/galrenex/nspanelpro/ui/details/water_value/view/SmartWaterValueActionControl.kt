/*
 * Lets the user set up a one-shot irrigation run, either by duration or by water volume, and sends
 * it to the device when the switch is turned on. The constructor inflates the layout and wires up
 * the tabs and the switch. initialize must then set the host activity, protocol and device id,
 * because the send paths read these lateinit fields. Two coroutines collect device flows:
 * irrigation data overwrites the stored time and volume and redraws the row, and switch data sets
 * the switch state. currentTab decides both what the single row shows and which command the switch
 * sends when turned on; turning it off sends the turn-all-off parameters.
 */
package com.galrenex.nspanelpro.ui.details.water_value.view

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.LinearLayout
import androidx.lifecycle.LifecycleCoroutineScope
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.IrrigationFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.protocol.uiids.convertGallonsToL
import com.galrenex.common.protocol.uiids.convertLToGallons
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.water_value.SmartWaterValueActivity
import com.galrenex.nspanelpro.ui.details.water_value.VolumeUnit
import com.galrenex.nspanelpro.ui.layout.CKBottomTimePickerDialog
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabLayoutContainer
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener
import com.galrenex.nspanelpro.utils.OperatorErrorManager
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.collectLatest

/**
 * 灌溉控制视图 - 管理灌溉相关的UI组件和用户交互
 */
class SmartWaterValueActionControl @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    companion object {
        private const val TAG = "SmartWaterValueActionControl"
    }

    /**
     * Assigned only in initialize; the context is cast to SmartWaterValueActivity there, so this
     * view must be hosted by that activity.
     */
    private lateinit var activity: SmartWaterValueActivity
    private lateinit var protocol: IrrigationFunction
    private lateinit var deviceId: String

    /**
     * Held in the current volumeUnit, not always litres; updateUnit converts it when the unit
     * changes, and setIrrigationVolume converts it to litres before sending.
     */
    private var volume = 0

    /**
     * Chooses the row content in updateContent and the command that handleAutoOn sends.
     */
    private var currentTab: TabType = TabType.Time

    /**
     * Hours, minutes and seconds as two-digit strings. The row shows 00:20:00 until device data or
     * the picker replaces it; showTimePicker parses each entry with toInt.
     */
    private var selectedTime = arrayOf("00", "20", "00")

    internal var volumeUnit: VolumeUnit = VolumeUnit.L


    /**
     * Returns early for the same unit so volume is not converted twice; e.g. going from L to GAL
     * calls convertLToGallons on the stored volume once.
     */
    fun updateVolumeUnit(volumeUnit: VolumeUnit) {
        if (this.volumeUnit == volumeUnit) return
        this.volumeUnit = volumeUnit
        updateUnit()
    }

    sealed class TabType {
        object Time : TabType()
        object Volume : TabType()
    }

    /**
     * 根据不同版本存储不同样式
     */
    private val versionStyles = VersionUtils.inchHandler({
        // Only the keys tabTextSize, tabUnderline and timePickerHeight are read; if inchHandler
        // yields null the map is empty and those reads become null.
        mapOf(
            "tabTextSize" to UICoverUtils.spToPxExt(24F),
            "tabUnderline" to listOf(40, 4, 0),
            "timePickerHeight" to UICoverUtils.dpToPxExt(310),
        )
    })
        ?: emptyMap()

    private val tabContainer: TabLayoutContainer
    private val rowSelector: CKTouchableItem
    internal val switchButton: SmartWaterValueSwitchButton

    /**
     * The layout must be inflated before findViewById. setupViews runs with currentTab = Time, so
     * the row first shows the time content.
     */
    init {
        LayoutInflater.from(context)
            .inflate(R.layout.smart_water_value_action_control, this, true)
        tabContainer = findViewById(R.id.tabContainer)
        rowSelector = findViewById(R.id.rowSelector)
        switchButton = findViewById(R.id.switchButton)

        setupViews()
    }

    private fun setupViews() {
        setupSwitchButton()
        setupTabs()
        updateContent()
    }

    private fun setupSwitchButton() {
        // The switch's toggle is the only trigger for sending commands: on sends the current tab's
        // setting, off sends turn-all-off.
        switchButton.onToggleListener = { enabled ->
            if (enabled) {
                handleAutoOn()
            } else {
                handleAutoOff()
            }
        }
    }

    /**
     *  初始化 灌溉控制 UI 数据 & 设备状态监听
     */
    fun initialize(
        jobs: MutableList<Job>,
        protocol: BaseProtocol,
        lifecycleScope: LifecycleCoroutineScope,
        deviceId: String,
        onlineStatus: DeviceStatusManager.OnlineStatus,
        volumeUnit: VolumeUnit
    ) {
        // Both casts throw if the host is not SmartWaterValueActivity or the protocol does not
        // implement IrrigationFunction.
        this.activity = (context as SmartWaterValueActivity)
        this.protocol = protocol as IrrigationFunction
        this.deviceId = deviceId
        // Runs before observing starts, so the first conversion happens on the initial volume and
        // not on device data.
        updateVolumeUnit(volumeUnit)
        observeAutoIrrigationData(jobs, lifecycleScope, onlineStatus)
    }

    private fun observeAutoIrrigationData(
        jobs: MutableList<Job>,
        lifecycleScope: LifecycleCoroutineScope,
        onlineStatus: DeviceStatusManager.OnlineStatus
    ) {
        // Jobs are added to the caller's list so the caller can cancel them. collectLatest ignores
        // non-Map emissions, and a null flow means nothing is collected.
        jobs.add(lifecycleScope.launch {
            protocol.getAutoIrrigationActionFlow(onlineStatus, deviceId)
                ?.collectLatest {
                    if (it is Map<*, *>) {
                        updateFromData(it, volumeUnit)
                    }
                }
        })

        // The protocol must also implement SwitchFunction; any string other than "on" turns the
        // switch off.
        jobs.add(lifecycleScope.launch {
            (protocol as SwitchFunction).getSwitchFlow(onlineStatus, deviceId)?.collectLatest {
                Log.d(TAG, "observeAutoIrrigationData: SwitchFunction $it")
                if (it is String) {
                    switchButton.setState(it == "on")
                }
            }
        })

    }

    /**
     * Converts the stored number in place when the unit changes, whichever tab is showing. The
     * row text is refreshed only while the Volume tab is showing.
     */
    private fun updateUnit() {
        // unitText is read after volumeUnit has changed, so the label matches the new unit; the
        // new unit being L means the old value was gallons, hence convertGallonsToL.
        run {
            val unitText = getUnitText()
            volume = if (volumeUnit == VolumeUnit.L) {
                convertGallonsToL(volume)
            } else {
                convertLToGallons(volume)
            }
            if (currentTab == TabType.Volume) rowSelector.setRightDesc("$volume $unitText")
        }
    }

    /**
     * 设备状态变化时处理
     * {"eventList":[{"name":"ctrlState","value":"on"},{"name":"workStatus","value":"off"},{"name":"time","value":{"clock":{"hour":0,"min":0,"sec":0},"total":"00:00:00"}},{"name":"volume","value":{"valueGal":825824,"value":3000000,"unit":"L","type":2}}]}
     **/
    internal fun updateFromData(
        deviceStatusData: Map<*, *>,
        volumeUnit: VolumeUnit
    ) {
        // Device data replaces both the time and the volume, including values the user picked but
        // has not sent, and then redraws the row.
        selectedTime = parseTime(deviceStatusData)
        volume = parseVolume(deviceStatusData, volumeUnit)
        updateContent()
    }

    private fun parseTime(deviceStatusData: Map<*, *>): Array<String> {
        // A total of "00:20:00" gives ["00","20","00"], and "5:3:x" gives ["05","03","00"]; the
        // array has one entry per colon-separated part. A missing time map or total gives all
        // zeros.
        return ((deviceStatusData["time"] as? Map<*, *>)?.get("total")
            ?.let { total ->
                total.toString().split(':').map { time ->
                    time.toIntOrNull()?.toString()?.padStart(2, '0') ?: "00"
                }.toTypedArray()
            } ?: run {
            arrayOf("00", "00", "00")
        })
    }

    private fun parseVolume(deviceStatusData: Map<*, *>, volumeUnit: VolumeUnit): Int {
        // Reads "value" for litres or "valueGal" otherwise, e.g. 3000000 or 825824 in the sample
        // above. A missing or non-Int entry keeps the current volume.
        val volumeMap = deviceStatusData["volume"] as? Map<*, *>
        return when (volumeUnit) {
            VolumeUnit.L -> volumeMap?.get("value") as? Int ?: volume
            else -> volumeMap?.get("valueGal") as? Int ?: volume
        }
    }


    /**
     * 设置Tab容器
     */
    private fun setupTabs() {
        // List order fixes the position-to-TabType mapping that the selection listener relies on.
        val tabs = listOf(
            context.getString(R.string.IRRIGATION_SET_TIME) to TabType.Time,
            context.getString(R.string.IRRIGATION_SET_VOLUME) to TabType.Volume
        )

        tabs.forEachIndexed { index, (title, _) ->
            val tabView = TabItemView(context).apply {
                setTabText(title)
                setTabIconVisibility(false)
                setTabTextSize(versionStyles["tabTextSize"] as? Float)
                (versionStyles["tabUnderline"] as List<Int>?)?.let {
                    setUnderlineWeightHeight(
                        UICoverUtils.dpToPxExt(it[0]),
                        UICoverUtils.dpToPxExt(it[1]),
                        UICoverUtils.dpToPxExt(it[2])
                    )
                }
            }
            tabContainer.addTab(tabView, index)
        }

        // Tab 0 is Time, which matches the default currentTab.
        tabContainer.setSelectedTab(0)

        // 设置 Tab 点击监听器
        tabContainer.setOnTabSelectedListener(object : TabSelectionListener {
            override fun onTabSelected(position: Int, tab: TabItemView) {
                // The position indexes into tabs, so it must stay within the two entries added
                // above.
                currentTab = tabs[position].second
                updateContent()
            }
        })
    }

    /**
     * 更新Tab容器
     */
    private fun updateContent() {
        // Each refresh also re-binds the row's click handler, so a click opens the picker or the
        // volume dialog for the tab currently shown.
        when (currentTab) {
            TabType.Time -> showTimeContent()
            TabType.Volume -> showVolumeContent()
        }
    }

    /**
     * 显示时间内容
     */
    private fun showTimeContent() {
        rowSelector.apply {
            setTitle(context.getString(R.string.IRRIGATION_TIME))
            setRightArrowVisible(true)
            setRightDesc(selectedTime.joinToString(":"))
            // Replaces any volume-dialog listener set while the Volume tab was shown.
            setOnClickListener { showTimePicker() }
        }

    }

    private fun getUnitText(): String =
        if (volumeUnit == VolumeUnit.L) context.getString(R.string.L)
        else context.getString(R.string.GAL)

    /**
     * 显示水量内容
     */
    private fun showVolumeContent() {
        rowSelector.apply {

            setTitle(context.getString(R.string.IRRIGATION_VOLUME))
            setRightArrowVisible(true)
            val unitText = getUnitText()
            setRightDesc("$volume $unitText")
            setOnClickListener { showVolumeInputDialog() }
        }

    }

    /**
     * 显示时间选择器
     */
    private fun showTimePicker() {
        // The picker opens preset to the stored time. A pick of 7, 5, 0 is stored as
        // "07","05","00" and redrawn.
        val dialog = CKBottomTimePickerDialog(
            context,
            selectedTime[0].toInt(),
            selectedTime[1].toInt(),
            selectedTime[2].toInt(),
        ) { h, m, s ->
            Log.d(TAG, "选择的时间: $h:$m:$s")
            selectedTime = arrayOf(
                h.toString().padStart(2, '0'),
                m.toString().padStart(2, '0'),
                s.toString().padStart(2, '0')
            )
            updateContent()
        }
        // Passes null when timePickerHeight is absent from versionStyles.
        dialog.setHeight(versionStyles["timePickerHeight"] as? Int)
        dialog.show()
    }

    private fun getMaxVolume(): Int {
        // The limit follows the unit in use: 6500 for L, otherwise 1717.
        return if (volumeUnit == VolumeUnit.L) 6500 else 1717
    }

    /**
     * 显示水量输入对话框
     */
    private fun showVolumeInputDialog() {
        val maxValue = getMaxVolume()
        // The warning text follows the current unit and is shown for both non-numeric and
        // over-limit input.
        val warning = if (volumeUnit == VolumeUnit.L) {
            "* " + context.getString(R.string.L_ILLEGAL)
        } else {
            "* " + context.getString(R.string.GAL_ILLEGAL)
        }

        SmartWaterInputDialog.show(
            context,
            context.getString(R.string.IRRIGATION_VOLUME),
            getUnitText(),
            volume.toString(),
            object : SmartWaterInputInputValidator {
                // Non-integer input such as "12.5" or "" fails toInt and returns the warning; for
                // example, 7000 in litres exceeds 6500 and is also rejected.
                override fun validate(input: String): Pair<Boolean, String?> {
                    return try {
                        val numericValue = input.toInt()
                        if (numericValue > maxValue) {
                            false to warning
                        } else {
                            true to null
                        }
                    } catch (e: NumberFormatException) {
                        return false to warning
                    }
                }
            }
        ) { result ->
            Log.d(TAG, "输入结果: $result")
            // Empty input becomes 0. Otherwise the value is parsed as Float, truncated, and capped
            // at maxValue, so "7000" in L is stored as 6500.
            volume = (if (result.isEmpty()) 0 else result.toFloat().toInt()).coerceAtMost(maxValue)
            updateVolumeFromInput()
        }
    }

    /**
     * Builds a numeric-only EditText prefilled with the current volume.
     */
    private fun createVolumeEditText(): EditText {
        return EditText(context).apply {
            inputType = InputType.TYPE_CLASS_NUMBER
            setText(volume.toString())
        }
    }

    /**
     * 从输入更新水量
     */
    private fun updateVolumeFromInput() {
        Log.d(TAG, "updateVolumeFromInput: $volume")
        updateContent()
    }

    /**
     * Sends the setting from the tab currently shown; the other tab's value is ignored.
     */
    private fun handleAutoOn() {
        when (currentTab) {
            TabType.Time -> setIrrigationTime()
            TabType.Volume -> setIrrigationVolume()
        }
    }

    private fun setIrrigationTime() {
        // Launched on the main dispatcher in a new scope. The switch is set on only if
        // changeDeviceStatusWithErrorHandle returns without throwing; failures are only logged.
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                val timeString = selectedTime.joinToString(":")
                // A zero duration is rejected with an argument error, and return@launch ends the
                // coroutine before anything is sent.
                if (timeString == "00:00:00") {
                    OperatorErrorManager.interceptResponse(context, OperatorUtil.ARGUMENT_EXCEPTION)
                    return@launch
                }
                val controllerTimeOnceParams =
                    protocol.getControllerTimeOnceParams(deviceId, timeString)
                activity.changeDeviceStatusWithErrorHandle(activity, deviceId, controllerTimeOnceParams)
                switchButton.setState(true)
            }.onFailure {
                Log.e(TAG, "Failed to set irrigation time", it)
            }
        }
    }

    private fun setIrrigationVolume() {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                // A zero volume is rejected the same way as a zero duration.
                if (volume == 0) {
                    OperatorErrorManager.interceptResponse(context, OperatorUtil.ARGUMENT_EXCEPTION)
                    return@launch
                }
                // The command takes litres, so a gallon value is converted first.
                val volumeLiters = if (volumeUnit == VolumeUnit.L) {
                    volume
                } else {
                    convertGallonsToL(volume)
                }

                val controllerVolumeOnceParams =
                    protocol.getControllerVolumeOnceParams(deviceId, volumeLiters)
                activity.changeDeviceStatusWithErrorHandle(activity, deviceId, controllerVolumeOnceParams)
                switchButton.setState(true)
            }.onFailure {
                Log.e(TAG, "Failed to set irrigation volume", it)
            }

        }
    }

    /**
     * Sends the protocol's turn-all-off parameters regardless of the current tab.
     */
    private fun handleAutoOff() {
        CoroutineScope(Dispatchers.Main).launch {
            runCatching {
                (protocol as SwitchFunction).getTurnAllOffParams(deviceId).let {
                    activity.changeDeviceStatusWithErrorHandle(
                        activity,
                        deviceId,
                        it
                    )
                }
                // Reached only when the send did not throw; a failure is logged at debug level and
                // the switch state is left as it was.
                switchButton.setState(false)
            }.onFailure {
                Log.d(TAG, "handleAutoOff status change fail : $it")
            }
        }
    }
}
