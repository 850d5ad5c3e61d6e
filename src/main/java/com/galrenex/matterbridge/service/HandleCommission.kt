package com.galrenex.matterbridge.service

import com.galrenex.matterbridge.business.bridge.MatterBridgeManager

/**
 * 处理 commissioning 请求，交由 MatterBridgeManager 处理。
 *
 * @param commission 是否进入 commissioning
 * @param countdown 倒计时，-1 表示不传
 * @return 是否成功处理
 */
internal suspend fun handleCommissionTask(
    commission: Boolean,
    countdown: Int,
): Boolean {
    // -1 is the "not given" sentinel and maps to null; any other value, including 0 or other
    // negatives, passes through.
    val timeoutOrNull: Int? = if (countdown != -1) countdown else null
    return MatterBridgeManager.handleCommission(
        commission = commission,
        countdown = timeoutOrNull,
    )
}
