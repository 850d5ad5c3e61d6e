package com.galrenex.openserver.routes.theme

import kotlinx.serialization.Serializable

/**
 * Unlike data, slot has no default, so decoding fails when it is missing.
 */
@Serializable
data class BKIMMultiData(
    val data: String? = null,  //Данные... может прийти null
    val isBlur: Boolean? = null, //Флаг блюра
    val fileName: String? = null, //Имя файла
    val slot: Int,
)
