/*
 * One scene from the scene reply; operations is nullable and may be absent.
 */
package com.galrenex.websocket.api.scene

import com.galrenex.common.db.entity.Operation

data class Scene(
    val id: String,
    val name: String,
    val iconIndex: Int,
    val index: Double,
    val familyid: String,
    val operations: List<Operation>? = null
)
