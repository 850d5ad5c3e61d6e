/*
 * Carries one whole-number count of seconds as an immutable value.
 */
package com.galrenex.common.db.entity

data class DelayInfo(
    val seconds:Int
)
