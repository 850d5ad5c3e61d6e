/*
 * Immutable timer record with a start command, an optional end command and optional random
 * settings; omitted optional fields default to empty or null.
 */
package com.galrenex.common.model

import com.galrenex.common.db.entity.RandomTimerInfo

data class Timer (
    val mId: String,
    val mType: String,
    val mAt: String?,
    val mDeviceID: String,
    val mAtLocal: String?,
    val mEnable: Int,
    val mDurationType: String? = "",
    val mCommand: Map<String, Any>,
    val mEndCommand: Map<String, Any>? = emptyMap(),
    val mRandomInfo: RandomTimerInfo? = null
)
