/*
 * Picks the light switch button image from a status string.
 */
package com.galrenex.nspanelpro.ui.details.switch_

import com.veltaFen.R

/**
 * 开关灯按钮样式
 */
internal fun T5SwitchActivity.applyLightSwitchStatus(status: String) {
    // Only the exact lowercase "on" shows the on image; any other value shows off.
    if (status == "on") {
        ivLightSwitch.setImageResource(R.drawable.switch_on)
    } else {
        ivLightSwitch.setImageResource(R.drawable.switch_off)
    }
}
