package com.galrenex.openserver.routes.audio.v2

import kotlinx.serialization.Serializable

/**
 * 响应结果
 */
@Serializable
data class Success(
    val error: Int,
    val msg: String
)
