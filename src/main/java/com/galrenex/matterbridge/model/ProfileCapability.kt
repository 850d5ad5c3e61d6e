/*
 * BaseCapability implementation carrying a capability name plus optional settings, name and
 * permission, all defaulting to null.
 */
package com.galrenex.matterbridge.model

import com.galrenex.common.service_manager.BaseCapability

data class ProfileCapability(
    override val capability: String,
    override val settings: Any? = null,
    override val name: String? = null,
    override val permission: String? = null
): BaseCapability
