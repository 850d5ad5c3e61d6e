/*
 * Saves the given fabric entity through the DAO with no existence check, unlike the added-fabric
 * handler.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.db.entity.FabricEntity

internal suspend fun FabricManagerService.insertFabric(fabricEntity: FabricEntity) {
    fabricDao.insertFabric(fabricEntity)
}
