/*
 * Renders the light screen's switch icon, label and mask from one status value.
 */
package com.galrenex.nspanelpro.ui.details.matter

import com.veltaFen.R

internal fun updateUi(activity: MatterLightActivity, status: Any?) {
    // The mask covers the controls while the light is off
    if (status == "on") {
        activity.ivSwitchIcon.setImageResource(R.drawable.detail_switch_on)
        activity.tvSwitchStatus.text = activity.getString(R.string.SWITCH_ON)
        activity.commonMask.hiddenMask()
    } else {
        activity.ivSwitchIcon.setImageResource(R.drawable.detail_switch_off)
        activity.tvSwitchStatus.text = activity.getString(R.string.SWITCH_OFF)
        activity.commonMask.showMask()
    }
}
