/*
 * Pairs a named setting with its trigger strings and the operation it runs.
 */
package com.galrenex.common.model

data class SecuritySetting(
    val name: String,
    val triggers: List<String>,
    val operation: Operation
)
