package com.galrenex.common.config

/**
 * Configuration for UI type IDs
 *
 * @property NOT_SUPPORT_DIY_CAMERA_UI_IDS List of UI type IDs that do not support DIY camera settings.
 * These UI types cannot use custom camera configurations or personalized camera arrangements.
 *
 * @property SUPPORT_SHORTCUT_CAMERA_UI_IDS List of UI type IDs that support shortcut camera functionality.
 * These UI types allow users to access cameras through shortcuts for quick display or switching.
 *
 * @property SUPPORT_CALLING_UI_IDS List of UI type IDs that support calling.
 */
val NOT_SUPPORT_DIY_CAMERA_UI_IDS = listOf(
    203,
    219,
    229
)

/**
 * Holds plain UI type IDs with no ordering rule. Membership is the only meaning, so an ID may
 * appear in several lists, as 219 and 229 do here.
 */
val SUPPORT_SHORTCUT_CAMERA_UI_IDS = listOf(
    65,
    87,
    256,
    260,
    10001,
    10002
)


val SUPPORT_CALLING_UI_IDS = listOf(
    195,
    219,
    223,
    228,
    229,
    278
)
