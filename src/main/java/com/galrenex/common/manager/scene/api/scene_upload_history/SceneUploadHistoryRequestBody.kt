/*
 * Payload for the upload-history POST body; triggers and extra may stay null, while sceneId,
 * operations and time are required.
 */
package com.galrenex.common.manager.scene.api.scene_upload_history

data class SceneUploadHistoryRequestBody(
    val sceneId: String,
    val triggers: List<Map<String, Any>>? = null,
    val operations: List<Map<String, Any>>,
    val time: String,
    val extra: Map<String, Any>? = null
)
