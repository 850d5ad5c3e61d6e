/*
 * Stores the given scenes in a single insert-or-replace call, so existing entries are replaced
 * rather than rejected.
 */
package com.galrenex.websocket.handler

import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.common.repository.LocalSceneRepository

suspend fun saveTimerScenes(
    localSceneRepository: LocalSceneRepository,
    localSceneEntityList: List<LocalSceneEntity>
) {
    localSceneRepository.insertOrReplaceScenes(localSceneEntityList)
}
