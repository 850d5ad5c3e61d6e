/*
 * Logs, then reports the full binding relation list through BindingRelationManager.
 */
package com.galrenex.common.manager.binding_relation

import com.galrenex.common.log.Logger

internal suspend fun reportGatewayBindRelationsOnBound() {
    // 重新上报一次绑定关系列表
    Logger.i("BindingRelationManager", "存在长连接，上报绑定子设备关系列表")
    BindingRelationManager.reportGatewayBindRelations()
}
