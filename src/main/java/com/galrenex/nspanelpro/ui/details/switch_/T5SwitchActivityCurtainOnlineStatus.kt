/*
 * Starts two separate coroutines in the given scope that follow a curtain's reported position and
 * motion state for the activity's device, and push each update into the activity's slider and
 * curtain buttons.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.CurtainFunction
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal fun CoroutineScope.observeCurtainStatus(
  curtainProtocol: CurtainFunction,
  status: DeviceStatusManager.OnlineStatus,
  activity: T5SwitchActivity
) {
  launch {
    // If no flow is returned, nothing is collected; collectLatest abandons work on an older value
    // once a newer one arrives.
    curtainProtocol.getPercentFlow(
        status,
        activity.deviceId)
      ?.collectLatest {
        // Null percent values are skipped, so the slider keeps its last position.
        it?.let { percent ->
        activity.customSlider.setValue(percent.toFloat())
      }
    }
  }

  launch {
    curtainProtocol.getCurtainStatusFlow(
        status,
        activity.deviceId)
      ?.collectLatest {
        // Map the reported curtain state code to the button state name
        val stateString = when (it) {
          0 -> "open"
          1 -> "pause"
          2 -> "close"
          else -> null
        }
        // Codes other than 0, 1 or 2 give null, which is still passed on.
        activity.updateCurtainButtonState(stateString)
      }
  }
}
