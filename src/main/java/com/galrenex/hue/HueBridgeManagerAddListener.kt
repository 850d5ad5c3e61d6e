/*
 * Registers philipsHueListener with MdnsManager for the Hue service types and stores the returned
 * handle in mdnsServiceListener.
 */
package com.galrenex.hue

import com.galrenex.common.lan.MdnsManager
import com.galrenex.common.log.Logger

internal suspend fun HueBridgeManager.addMdnsListener() {
    try {
        Logger.i("HueBridgeManager", "[mDNS] 开始监听 serviceTypes=$PHILIPS_HUB_SERVICE_TYPES")
        mdnsServiceListener = MdnsManager.addJmdnsListener(
            context = mContext,
            serviceTypes = PHILIPS_HUB_SERVICE_TYPES,
            listener = philipsHueListener
        )
        Logger.i("HueBridgeManager", "[mDNS] 监听已添加")
    } catch (e: Exception) {
        // Exceptions are logged and swallowed, so mdnsServiceListener keeps its previous value.
        Logger.e("HueBridgeManager", "[mDNS] 监听异常: $e")
    }
}
