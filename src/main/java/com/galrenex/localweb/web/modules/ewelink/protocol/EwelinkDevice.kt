/*
 * Immutable description of one eWeLink device; isSupported is true unless the caller sets it,
 * while uiid, family and outlet names may be null.
 */
package com.galrenex.localweb.web.modules.ewelink.protocol

import com.galrenex.localweb.web.util.ShowAs

data class EwelinkDevice(
    val id: String,
    val name: String,
    val showAs: ShowAs,
    val uiid: Int?,
    val familyId: String?,
    val familyName: String?,
    val online: Boolean,
    val outletNames: Map<String, String>?,
    val type: String,
    val isSupported: Boolean = true,
)
