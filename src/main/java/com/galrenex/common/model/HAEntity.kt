/*
 * Models one entity of an HADevice; every field has a default, so none is required.
 */
package com.galrenex.common.model

data class HAEntity(
    val online: Boolean = false,
    val entity_id: String = "",
    val entity_name: String = "",
    val is_sync_matter: Boolean = false,
    val display_category: String = "",
    val show_names: List<String> = emptyList(),
)
