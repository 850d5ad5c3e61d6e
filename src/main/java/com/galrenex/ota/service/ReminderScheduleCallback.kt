/*
 * Schedules the reminder after an OTA check finishes and ignores the check result, logging any
 * Exception from scheduling instead of rethrowing it.
 */
package com.galrenex.ota.service

import android.util.Log
import com.galrenex.common.log.Logger
import com.galrenex.common.ota.OtaResponse

/**
 * OTA提醒调度回调
 *
 * 用于在OTA检查完成后调度提醒
 */
class ReminderScheduleCallback : OtaChecker.CheckCompletionCallback {
    override fun onCheckCompleted(result: OtaResponse?) {
        Logger.d("OtaService", "OTA\u68c0\u67e5\u5b8c\u6210\uff0c\u8c03\u5ea6\u63d0\u9192")
        // Because of this catch, a scheduling failure does not propagate to whoever invoked the
        // callback.
        try {
            OtaRemindManager.scheduleRemind()
        } catch (e: Exception) {
            Log.e("OtaService", "\u68c0\u67e5\u5b8c\u6210\u540e\u8c03\u5ea6\u63d0\u9192\u5931\u8d25", e)
        }
    }
}
