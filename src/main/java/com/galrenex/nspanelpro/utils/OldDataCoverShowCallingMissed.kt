/*
 * Shows the missed-call message for a NotAccept record through the registered UI delegate; nothing
 * happens when no delegate is registered.
 */
package com.galrenex.nspanelpro.utils

import com.galrenex.common.ui_delegate.CommonUIDelegateManager
import com.galrenex.common.webrtc.CallingRecorder

// 显示未接来电提示
internal suspend inline fun CallingRecorder.notifyRecord(status: CallingRecorder.RecordType.NotAccept) {
    CommonUIDelegateManager.getDelegate()?.showCallingMissedMessage(status)
}
