/*
 * Describes a capability by its identifier, with an optional name, permission and untyped
 * settings.
 */
package com.galrenex.common.service_manager

interface BaseCapability {
    val capability: String
    val name: String?
    val permission: String?
    val settings: Any?
}
