/*
 * Logs that a long connection exists, then uploads the fabric list.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.log.Logger

private const val TAG = "FabricManagerService"

internal suspend fun FabricManagerService.reportFabricsOnBound() {
    Logger.i(TAG, "存在长连接，上报 FabricEntity 列表")
    reportFabrics()
}
