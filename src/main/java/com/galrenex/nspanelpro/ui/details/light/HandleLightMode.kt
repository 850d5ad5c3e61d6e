/*
 * Syncs the light detail screen to a reported light mode by selecting its tab and showing the
 * colour-temperature or RGB panel, treating a null mode as colour temperature.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.util.Log
import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.uiids.BaseProtocol

internal fun ChannelTypeColorLightActivity.handleLightMode(protocol: BaseProtocol, it: LightType?) {
    Log.d("ChannelTypeColorLightActivity", "observeLightModeStatus:灯光类型 $it ")
    // The protocol must implement MultiTypeLightFunction, or this cast throws ClassCastException.
    val multiTypeLightFunction = protocol as MultiTypeLightFunction
    val supportLightTypeList = multiTypeLightFunction.supportLightTypeList
    // An unsupported type selects the first tab
    val index = supportLightTypeList.indexOf(it ?: LightType.LightTempType).takeIf { it >= 0 } ?: 0

    tabContainer.setSelectedTab(index)

    // Any other type selects its tab but leaves the shown panel unchanged.
    when (it ?: LightType.LightTempType) {
        LightType.LightTempType -> {
            showTypeColor()
        }

        LightType.RGB -> {
            showRGB()
        }

        else -> {}
    }
}
