/*
 * Records a newly reported fabric locally, keyed by its compressed fabric ID; if a record with
 * that ID already exists it only logs and leaves the stored entity unchanged.
 */
package com.galrenex.common.manager.fabric

import com.galrenex.common.db.entity.FabricEntity
import com.galrenex.common.log.Logger
import com.galrenex.common.model.OriginFabric

internal suspend fun FabricManagerService.handleFabricAdded(fabric: OriginFabric) {
    val existing = fabricDao.getFabricById(fabric.compressedFabricId)
    if (existing != null) {
        Logger.i("FabricManagerService", "FabricEntity ${fabric.compressedFabricId} 已经存在")
    } else {
        // 保存本地 Fabric
        val fabricEntity = FabricEntity(
            fabric.compressedFabricId,
            fabric.vendorId,
            fabric.label,
            System.currentTimeMillis().toString()
        )
        // The fourth field is the current epoch time in milliseconds, stored as a string.
        fabricDao.insertFabric(fabricEntity)
    }
}
