/*
 * Switches the security mode to the type held in the action's security info and returns Success.
 * If any exception is thrown, including one from a missing security info, it returns Fail instead.
 */
package com.galrenex.localscene.models.action_executors

import android.content.Context
import com.galrenex.common.db.entity.Action
import com.galrenex.common.log.Logger
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.OperationExecuteResultCode

fun acceptSecurityAction(context: Context, action: Action): Int {
    return try {
        val securityType = action.securityInfo!!.securityType
        Logger.d("LocalSceneExecutor", "执行安防动作: securityType=$securityType")
        SecurityManager.getInstance(context).changeSecurityType(securityType)
        OperationExecuteResultCode.Success.value
    } catch (e: Exception) {
        Logger.e("LocalSceneExecutor", "执行安防动作失败：$e")
        OperationExecuteResultCode.Fail.value
    }
}
