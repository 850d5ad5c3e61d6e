/*
 * Runs the detail screen for a dimmable light. It builds the device protocol from uiid, wires a
 * switch, a colour-temperature picker and a brightness slider, and keeps them in step with the
 * device. Loading fetches the device entity, then merges the cloud and LAN online flows. On every
 * status change it restarts the switch, brightness and CCT observers. User actions go out through
 * the protocol's parameter builders. Two DeviceStatusGuard instances sit between incoming reports
 * and outgoing changes, one for brightness and one for CCT.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.BrightFunction
import com.galrenex.common.protocol.functions.ColorTemperatureFunction
import com.galrenex.common.protocol.functions.SwitchFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.common.utils.OperatorUtil
import com.galrenex.common.utils.UIAdapterMap
import com.galrenex.common.utils.VersionUtils
import com.galrenex.nspanelpro.ui.details.BaseDetailActivity
import com.galrenex.nspanelpro.ui.layout.CKCCTPalletView
import com.galrenex.nspanelpro.ui.layout.CKTouchableItem
import com.galrenex.nspanelpro.ui.layout.CommonMask
import com.galrenex.nspanelpro.ui.layout.CustomSlider
import com.galrenex.nspanelpro.ui.manager.version.VersionViewStyle
import com.galrenex.nspanelpro.ui.manager.version.ViewStyleApplier
import com.galrenex.nspanelpro.utils.DeviceStatusGuard
import com.galrenex.nspanelpro.utils.UICoverUtils
import com.veltaFen.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

class DimmingLightActivity : BaseDetailActivity() {

  companion object {
    private const val TAG = "DimmingLightActivity"
  }

  /**
   * Holds the two adjustable heights by key, converted from dp to pixels when the activity is
   * built. adaptViewToScreen reads them back through VersionUtils.getAdapterKey.
   */
  private val StyleAdapter =
    UIAdapterMap(
      mapOf(
        "cctPickerHeight" to UICoverUtils.dpToIntPx(96f),
        "brightBarHeight" to UICoverUtils.dpToIntPx(65f),
      ),
      emptyMap(),
      emptyMap(),
    )

  private lateinit var protocol: BaseProtocol
  private var deviceEntity: DeviceEntity? = null
  /**
   * Holds every job launched by loadDeviceData, including the per-status observers. loadDeviceData
   * cancels and clears the list before starting again, and onDestroy cancels the jobs.
   */
  val coroutineJobs = mutableListOf<Job>()
  /**
   * Each guard wraps one incoming status flow and the outgoing change for the same property. The
   * slider also marks the start and end of a drag on brightStatusGuard, so the two properties are
   * guarded apart.
   */
  private val brightStatusGuard by lazy { DeviceStatusGuard() }
  private val cctStatusGuard by lazy { DeviceStatusGuard() }


  // View references
  private lateinit var switchItem: CKTouchableItem
  private lateinit var cctPicker: CKCCTPalletView
  private lateinit var brightSliderContainer: CustomSlider
  private lateinit var commonMask: CommonMask

  /**
   * setContentView comes before super.onCreate, and deviceId and uiid are read after it. A blank
   * deviceId finishes the activity before protocol is set. protocol must be assigned before
   * setupViews, which casts it.
   */
  open override fun onCreate(savedInstanceState: Bundle?) {
    setContentView(R.layout.activity_detail_dimming_light)
    super.onCreate(savedInstanceState)
    if (deviceId.isBlank()) {
      Log.e(TAG, "Device ID is empty!")
      finish()
      return
    }
    protocol = UIIDCommonConfig.createProtocol(uiid)
    setupViews()
    adaptViewToScreen()
    loadDeviceData()
    applyVersionStyle()
  }

  private fun setupViews() {
    switchItem = findViewById(R.id.touchable_switch)
    switchItem.setOnClickListener { handleSwitchToggle() }
    switchItem.setRightArrowVisible(false)

    cctPicker = findViewById(R.id.cctPicker)

    brightSliderContainer = findViewById(R.id.brightSliderContainer)
    brightSliderContainer.setOnProgressChangeListener(onProgressChangeListener)
    (protocol as? BrightFunction)?.let {
      val max = it.getBrightMaxValue()
      val min = it.getBrightMinValue()
      brightSliderContainer.maxValue = max
      brightSliderContainer.minValue = min
    }

    commonMask = findViewById(R.id.commonMask)
  }

  /**
   * If a key returns null, the layout height from XML is left unchanged.
   */
  private fun adaptViewToScreen() {
    // 设置色温选择器高度
    VersionUtils.getAdapterKey<Int>(StyleAdapter, "cctPickerHeight")?.let { height ->
      cctPicker.layoutParams.height = height
    }

    // 设置亮度进度条高度
    VersionUtils.getAdapterKey<Int>(StyleAdapter, "brightBarHeight")?.let { height ->
      brightSliderContainer.layoutParams.height = height
    }
  }

  /**
   * Called from the load coroutine only after the device entity is found. If the protocol has no
   * colour-temperature support, the picker's visibility is left untouched.
   */
  private fun setupCCTPicker() {
    if (protocol is ColorTemperatureFunction) {
      cctPicker.visibility = View.VISIBLE
      val ct = protocol as ColorTemperatureFunction
      cctPicker.minValue = ct.getCctMinValue()
      cctPicker.maxValue = ct.getCctMaxValue()
      // isLast is only logged. Every intermediate temperature is passed to handleCCTChange.
      cctPicker.onTemperatureChangeListener = { temperature: Int, isLast: Boolean ->
        Log.d(TAG, "Temperature: $temperature, isLast: $isLast")
        handleCCTChange(temperature)
      }
    }
  }

  private fun loadDeviceData() {
    // Cancelling first means a repeated call can't leave a second set of observers running.
    coroutineJobs.forEach { it.cancel() }
    coroutineJobs.clear()
    coroutineJobs.add(
      lifecycleScope.launch {
        val device = DeviceRepository.getInstance(this@DimmingLightActivity).getDeviceById(deviceId)
        // If the device is null, nothing is observed and the CCT picker is never wired.
        if (device != null) {
          deviceEntity = device
          setupCCTPicker()
          combine(
              DeviceStatusManager.observeOnlineStatus(deviceId),
              DeviceStatusManager.observeLanOnlineStatus(deviceId)
            ) { cloudOnline, lanOnline ->
              when {
                // LAN wins over cloud. For example, cloud true and LAN true gives LanOnline, cloud
                // true and LAN false gives Online, and both false gives Offline.
                lanOnline -> DeviceStatusManager.OnlineStatus.LanOnline
                cloudOnline -> DeviceStatusManager.OnlineStatus.Online
                else -> DeviceStatusManager.OnlineStatus.Offline
              }
            }
            .collectLatest { onlineStatus -> coroutineScope {
              coroutineJobs.add(launch { observeSwitchStatus(onlineStatus) })
              coroutineJobs.add(launch { observeBrightStatus(onlineStatus) })
              coroutineJobs.add(launch { observeCCTStatus(onlineStatus) })
            } }
        }
      })
  }

  private suspend fun observeSwitchStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
    (protocol as? SwitchFunction)?.let {
      // A null flow means nothing is collected for the switch.
      val flow = it.getSwitchFlow(onlineStatus, deviceId)
      flow?.collectLatest { switchStatus ->
        Log.d(TAG, "observeSwitchStatus: $switchStatus")
        // Any value other than the string "on", including null, counts as off and brings up the
        // mask.
        val isOn = switchStatus == "on"
        updateSwitchUI(isOn)
        updateEnabled(isOn)

      }
    }
  }

  private suspend fun observeCCTStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
    if (protocol is ColorTemperatureFunction) {
      // Reports pass through cctStatusGuard.wrap before collection. Values that are not numbers
      // are ignored.
      val flow = cctStatusGuard.wrap((protocol as ColorTemperatureFunction).getCCTFlow(onlineStatus, deviceId))
      flow?.collectLatest { cctStatus ->
        Log.d(TAG, "observeCCTStatus: $cctStatus ")
        if (cctStatus is Number) {
          cctPicker.setTemperature(cctStatus.toInt())
        }
      }
    }
  }

  private suspend fun observeBrightStatus(onlineStatus: DeviceStatusManager.OnlineStatus) {
    if (protocol is BrightFunction) {
      val flow = brightStatusGuard.wrap((protocol as BrightFunction).getBrightFlow(onlineStatus, deviceId))
      // Numbers are applied as floats, so an integer report such as 40 becomes 40.0 on the slider.
      flow?.collectLatest { brightStatus ->
        Log.d(TAG, "observeBrightStatus: $brightStatus")
        if (brightStatus is Number) {
          brightSliderContainer.setValue(brightStatus.toFloat())
        }
      }
    }
  }

  private fun handleSwitchToggle() {
    lifecycleScope.launch {
      // Taps before the device entity has loaded send nothing.
      deviceEntity?.let { entity ->
        if (protocol is SwitchFunction) {
          val params = (protocol as SwitchFunction).getToggleParams(entity.deviceId)
          changeDeviceStatusWithErrorHandle(
            this@DimmingLightActivity,
            entity.deviceId,
            params)
        }
      }
    }
  }

  private fun handleCCTChange(ct: Any) {
    // The change runs inside cctStatusGuard.handleReportStatus. It is skipped if the entity has
    // not loaded yet.
    cctStatusGuard.handleReportStatus {
      val entity = deviceEntity ?: return@handleReportStatus
      if (protocol is ColorTemperatureFunction) {
        val params = (protocol as ColorTemperatureFunction).getChangeCCTParams(entity.deviceId, ct)
        changeDeviceStatusWithErrorHandle(
          this@DimmingLightActivity,
          entity.deviceId,
          params)
      }
    }
  }

  private val onProgressChangeListener =
    object : CustomSlider.OnProgressChangeListener {
      override fun onProgressChanged(progress: Float, fromUser: Boolean) {
        // Only user-driven changes send a request. Other progress changes are just logged.
        if (fromUser) {
          handleBrightChange(progress, false)
        }
        Log.i(TAG, "实时进度: $progress%")
      }

      override fun onStartTrackingTouch() {
        Log.i(TAG, "开始调节")
        brightStatusGuard.startControlling()
      }

      override fun onStopTrackingTouch(progress: Float) {
        Log.i(TAG, "滑动事件结束 当前进度条为 $progress")
        // The final drag value is sent through the error-handling path before the guard's
        // endControlling is called.
        handleBrightChange(progress, true)
        brightStatusGuard.endControlling()
      }
    }

  private fun handleBrightChange(bright: Any?, shouldUpdate: Boolean) {
    brightStatusGuard.handleReportStatus {
      val entity = deviceEntity ?: return@handleReportStatus
      // bright.toInt() truncates, so 42.7 becomes 42.
      if (protocol is BrightFunction && bright is Number) {
        val params = (protocol as BrightFunction).getChangeBrightParams(entity.deviceId, bright.toInt())
        // Intermediate drag values go straight to OperatorUtil.sendRequestToDevice. Only the
        // release value goes through changeDeviceStatusWithErrorHandle.
        if (shouldUpdate) {
          changeDeviceStatusWithErrorHandle(
            this@DimmingLightActivity,
            entity.deviceId,
            params)
        } else {
          OperatorUtil.sendRequestToDevice(
            this@DimmingLightActivity,
            entity.deviceId,
            params)
        }
      }
    }
  }

  private fun updateSwitchUI(isOn: Boolean) {
    switchItem.setTitle(if (isOn) getString(R.string.SWITCH_ON) else getString(R.string.SWITCH_OFF))
    switchItem.setLeftIcon(
      if (isOn) R.drawable.detail_switch_on else R.drawable.detail_switch_off)
  }

  /**
   * The mask covers the controls while the light is off and is hidden when it is on.
   */
  private fun updateEnabled(isOn: Boolean) {
    if (isOn) {
      commonMask.hiddenMask()
    } else {
      commonMask.showMask()
    }
  }

  open override fun onDestroy() {
    super.onDestroy()
    // Cancels the jobs after the base class has torn down. The list itself is not cleared.
    coroutineJobs.forEach { it.cancel() }
    Log.d(TAG, "onDestroy: xxx")
  }

  /**
   * A null result from inchHandler becomes an empty map, and applyVersionStyle then changes
   * nothing.
   */
  private val versionStyles: Map<String, List<VersionViewStyle>> = VersionUtils.inchHandler({
    mapOf(
      "switchContainer" to
        listOf(
          VersionViewStyle.PaddingStyle(leftDp = 20f, topDp = 8f, bottomDp = 8f),
        ),
      "switchItem" to
        listOf(
          VersionViewStyle.MarginStyle(
            leftDp = 10,
            rightDp = 12,
          ),
        ),
      "switchIcon" to
        listOf(
          VersionViewStyle.IconStyle(
            width = 60f,
            height = 60f,
          ),
        ),
    )
  }) ?: emptyMap()

  /**
   * Each key targets a different view: the switch item's container, the item itself, and its left
   * icon.
   */
  private fun applyVersionStyle() {
    versionStyles["switchContainer"]?.let {
      ViewStyleApplier.applyStyles(switchItem.containerView, it)
    }
    versionStyles["switchItem"]?.let { ViewStyleApplier.applyStyles(switchItem as View, it) }
    versionStyles["switchIcon"]?.let { ViewStyleApplier.applyStyles(switchItem.getLeftIcon(), it) }
  }
}
