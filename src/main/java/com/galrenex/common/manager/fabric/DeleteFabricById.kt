/*
 * Removes one stored fabric record by ID, delegating directly to the DAO.
 */
package com.galrenex.common.manager.fabric

internal suspend fun FabricManagerService.deleteFabricById(fabricId: String) {
    fabricDao.deleteFabricById(fabricId)
}
