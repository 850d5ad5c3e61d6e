/*
 * Builds a scene executor from a stored scene entity by passing its fields straight through.
 */
package com.galrenex.localscene.utils

import android.content.Context
import com.galrenex.common.db.entity.LocalSceneEntity
import com.galrenex.localscene.models.LocalSceneExecutor

object CoverUtils {
    fun localSceneEntity2LocalSceneExecutor(context: Context, localSceneEntity: LocalSceneEntity): LocalSceneExecutor{
        return LocalSceneExecutor(context, localSceneEntity.relatedId, localSceneEntity.sceneType, localSceneEntity.triggerType, localSceneEntity.triggerSources, localSceneEntity.actions, localSceneEntity.payload)
    }
}
