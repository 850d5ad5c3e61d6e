/*
 * Security setting carried as a single integer security type code.
 */
package com.galrenex.common.db.entity

data class SecurityInfo(
        val securityType: Int,
)
