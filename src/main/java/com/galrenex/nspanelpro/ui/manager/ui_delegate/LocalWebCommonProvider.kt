/*
 * Builds default channel names for a device type, taking the switch count from a protocol handler
 * made from the uiid; non-multi-switch handlers yield null.
 */
package com.galrenex.nspanelpro.ui.manager.ui_delegate

import android.content.Context
import com.galrenex.common.protocol.functions.MultiSwitchFunction
import com.galrenex.common.setting_config.UIIDCommonConfig
import com.galrenex.localweb.CommonProvider
import com.veltaFen.R

class LocalWebCommonProvider(context: Context) : CommonProvider {
    private var mContext = context

    override fun getMultiOutletDefaultNames(uiid: Int): Map<Int, String>? {
        val handler = UIIDCommonConfig.createProtocol(uiid)

        if (handler is MultiSwitchFunction) {
            val switchCount = handler.getSwitchCount()
            val names = List(switchCount) { "${mContext.getString(R.string.CHANNEL)} ${it + 1}" }
            // Keys start at 0 and label numbers at 1, so three switches map 0..2 to labels ending
            // 1..3; zero switches give an empty map, not null.
            return names.withIndex().associate { it.index to it.value }
        } else {
            return null
        }
    }
}
