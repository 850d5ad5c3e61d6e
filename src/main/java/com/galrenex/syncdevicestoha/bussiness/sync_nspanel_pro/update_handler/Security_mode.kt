/*
 * Changes the security type from security_mode: getSecurityTypeByMode maps the mode,
 * SecurityManager applies it, and its Boolean result is returned to the caller.
 */
package com.galrenex.syncdevicestoha.bussiness.sync_nspanel_pro.update_handler

import android.content.Context
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.syncdevicestoha.getSecurityTypeByMode
import com.galrenex.syncdevicestoha.model.NSPanelProUpdateParams

/**
 * 修改安防模式
 *
 * @param data 消息参数
 */
fun handleSecurityMode(context: Context, data: NSPanelProUpdateParams): Boolean {
    try {
        val securityMode = data.security_mode!!
        val securityType = getSecurityTypeByMode(securityMode)
        SecurityManager.getInstance(context).let {
            return it.changeSecurityType(securityType, false)
        }
    } catch (e: Exception) {
        // Exceptions do not become false; a null mode, or anything the calls throw, propagates as
        // IllegalStateException.
        error("${Thread.currentThread().stackTrace[2].methodName} Fail: ${e.message}")
    }
}
