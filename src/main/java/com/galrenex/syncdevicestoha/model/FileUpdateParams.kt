/*
 * Carries one optional file action string, which may be null.
 */
package com.galrenex.syncdevicestoha.model

data class FileUpdateParams(
    val action: String?
)
