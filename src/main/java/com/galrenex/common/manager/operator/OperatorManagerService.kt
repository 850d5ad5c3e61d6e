/*
 * Serves the binder side of the operator interface. Each changeDeviceStatus call runs on the IO
 * dispatcher, and its Boolean result is reported through the caller's promise via
 * launchWithPromise. The incoming map is cast to Map<String, Any>, then handed to OperatorUtil
 * with this service as the context.
 */
package com.galrenex.common.manager.operator

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.galrenex.common.log.Logger
import com.galrenex.common.model.IPromiseCallback
import com.galrenex.common.utils.CoroutineScopeUtils.launchWithPromise
import com.galrenex.common.utils.MapUtils
import com.galrenex.common.utils.OperatorUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class OperatorManagerService : Service() {
    private val binder = object : IOperatorManager.Stub() {
        override fun changeDeviceStatus(deviceId: String, newStatus: Map<*, *>, promise: IPromiseCallback) {
            // The binder method returns at once, with a fresh scope for each call, so the outcome
            // reaches the caller only through promise.
            CoroutineScope(Dispatchers.IO).launchWithPromise(promise) {
                // 转 Map<String, Any>
                val status = MapUtils.safeCastToMapStringAny(newStatus)
                if (status == null) {
                    Logger.e(TAG, "newStatus 转 Map<String, Any> 失败")
                    return@launchWithPromise false
                }
                val result = OperatorUtil.changeDeviceStatus(this@OperatorManagerService, deviceId, status)
                // Any non-zero code from OperatorUtil reports false; only 0 yields true.
                if (result != 0) {
                    Logger.e(TAG, "控制失败")
                    return@launchWithPromise false
                }
                true
            }
        }
    }

    override fun onBind(intent: Intent): IBinder {
        return binder
    }

    companion object {
        private const val TAG = "OperatorManagerService"
    }
}
