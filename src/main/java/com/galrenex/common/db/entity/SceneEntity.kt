/*
 * Scene in a family with a name, icon index, Double index and optional operation list.
 */
package com.galrenex.common.db.entity

data class SceneEntity(
    val id: String,
    val name: String,
    val iconIndex: Int,
    val index: Double,
    val familyId: String,
    val operations: List<Operation>? = null

)
