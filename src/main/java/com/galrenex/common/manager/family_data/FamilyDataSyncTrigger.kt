/*
 * Holds one process-wide listener, set by another module, and forwards sync requests to it.
 * Requests made before setListener only log a warning and are dropped.
 */
package com.galrenex.common.manager.family_data

import android.content.Context
import android.util.Log
import com.galrenex.common.log.Logger

object FamilyDataSyncTrigger {
    private const val TAG = "FamilyDataSyncTrigger"

    fun interface FamilyDataSyncListener {
        suspend fun onSyncRequested(context: Context?)
    }

    /**
     * Only one listener is kept; a later setListener replaces the earlier one.
     */
    private var listener: FamilyDataSyncListener? = null

    fun setListener(listener: FamilyDataSyncListener) {
        this.listener = listener
        Log.d(TAG, "FamilyDataSyncListener 已注册")
    }

    /**
     * Suspends until the listener's onSyncRequested finishes; a null context is passed on
     * unchanged.
     */
    suspend fun triggerSync(context: Context?) {
        if (listener != null) {
            Logger.d(TAG, "触发家庭数据同步")
            listener?.onSyncRequested(context)
        } else {
            Logger.w(TAG, "未注册 FamilyDataSyncListener，无法触发同步")
        }
    }
}
