/*
 * Snapshot of all families, the id of the selected family, and whether that selection has changed.
 */
package com.galrenex.common.repository.familyInfo

import com.galrenex.common.db.entity.FamilyEntity

data class FamilyInfo(
    val familyList: List<FamilyEntity>,
    val currentFamilyId: String,
    val hasChangedCurrentFamily: Boolean
)
