/*
 * Immutable description of one eWeLink scene, whose family id and name may be null.
 */
package com.galrenex.localweb.web.modules.ewelink.protocol

import com.galrenex.localweb.web.util.ShowAs

data class EwelinkScene(
    val id: String,
    val name: String,
    val showAs: ShowAs,
    val familyId: String?,
    val familyName: String?,
)
