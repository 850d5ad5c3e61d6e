/*
 * Turns a tab selection into a light-type switch on the activity, showing either the
 * colour-temperature or the RGB view. The tab position indexes the protocol's
 * supportLightTypeList, so the tab order must match that list's order.
 */
package com.galrenex.nspanelpro.ui.details.light

import android.util.Log

import com.galrenex.common.model.LightType
import com.galrenex.common.protocol.functions.MultiTypeLightFunction
import com.galrenex.common.protocol.uiids.BaseProtocol
import com.galrenex.nspanelpro.ui.layout.TabItemView
import com.galrenex.nspanelpro.ui.layout.TabSelectionListener

/**
 * 根据选中的灯光类型切换色温或RGB显示
 */
class ColorLightTabSelectionListener(
    private val protocol: BaseProtocol?,
    private val activity: ChannelTypeColorLightActivity
) : TabSelectionListener {

    /**
     * Ids other than the two handled types do nothing. A null or non-MultiTypeLightFunction
     * protocol throws at the cast, and an out-of-range position throws on the list lookup.
     */
    override fun onTabSelected(position: Int, tab: TabItemView) {
        // 获取对应的tabId
        val tabId = (protocol as MultiTypeLightFunction).supportLightTypeList[position].id

        // 调试信息
        Log.d("TAB", "选中位置: $position, 对应的tabId: $tabId")

        // 根据tabId切换显示内容
        when (tabId) {
            LightType.LightTempType.id -> {
                // The view switch comes before handleLightTypeChange, and the same order holds in
                // the RGB branch.
                activity.showTypeColor()
                activity.handleLightTypeChange(LightType.LightTempType)
            }
            LightType.RGB.id -> {
                activity.showRGB()
                activity.handleLightTypeChange(LightType.RGB)
            }
        }
    }
}
