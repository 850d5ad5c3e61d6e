package com.galrenex.nspanelpro.utils

/**
 * Log tag and preference key shared by the OldDataCover extensions.
 */
internal const val TAG = "OldDataCover"
internal const val FINISH_DEAL_OLD_DATA = "FINISH_DEAL_OLD_DATA"
