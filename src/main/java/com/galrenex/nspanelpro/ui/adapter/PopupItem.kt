package com.galrenex.nspanelpro.ui.adapter

/** One row of a popup list: its icon (or an icon loaded from [iconUrl]), text and optional colour. */
data class PopupItem(
    val icon: Int,
    val text: String,
    val textColor: Int? = null,
    val iconUrl: String? = null,
    val payload: Any? = null
)
