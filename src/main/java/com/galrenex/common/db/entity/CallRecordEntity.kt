/*
 * Data holder for one call record; id defaults to 0L, and type, deviceid and ts must be given.
 */
package com.galrenex.common.db.entity

data class CallRecordEntity(
    val id: Long = 0L,
    val type: String,
    val deviceid: String,
    val failReason: String? = null,
    val from: String? = null,
    val during: Long? = null,
    val ts: Long,
)
