/*
 * Immutable card record; uiId defaults to 0, channel to "all", and the icon, family and parent
 * fields to null.
 */
package com.galrenex.nspanelpro.ui.viewholder.models

data class CardItem(
    val id: String,
    val name: String,
    val type: String,
    val uiId: Int = 0,
    val iconIndex: Int? = null,
    val familyId: String? = null,
    val familyName: String? = null,
    val channel: String = "all",
    val parentUiId: Int? = null
)
