/*
 * Serializable payload where data is required, and isBlur and fileName default to null when
 * absent.
 */
package com.galrenex.openserver.routes.theme

import kotlinx.serialization.Serializable

@Serializable
data class BKIMData(
    val data: String,
    val isBlur: Boolean? = null, //Флаг блюра
    val fileName: String? = null, //Имя файла
)
