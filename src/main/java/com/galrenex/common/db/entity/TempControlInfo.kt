/*
 * Plain value holding an id, an enabled flag and a trigger type.
 */
package com.galrenex.common.db.entity

/**
 * Carries no Room annotations, so it is not a table of its own.
 */
data class TempControlInfo(
    val id: String,
    val enable: Boolean,
    val triggerType: String
)
