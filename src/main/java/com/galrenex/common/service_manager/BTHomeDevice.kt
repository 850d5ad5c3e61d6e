/*
 * Holds mutable per-device BTHome state: status flags that default to false and an optional bind
 * key.
 */
package com.galrenex.common.service_manager

data class BTHomeDevice(
    val id: String,
    var name: String? = null,
    var isEncrypted: Boolean=false,
    var isScanned: Boolean = false,
    var isAdded: Boolean = false,
    var isSynced: Boolean = false,
    var isSupport: Boolean = false,
    var bindKey: String? = null
)
