/*
 * Reports the full binding relation list, without launching anything in the receiver scope.
 */
package com.galrenex.common.manager.binding_relation

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.reportGatewayBindRelationsOnDeleted() {
    BindingRelationManager.reportGatewayBindRelations()
}
