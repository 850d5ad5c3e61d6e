package com.galrenex.common.manager.device

import com.galrenex.common.model.IDeviceOnlineStatusUpdatedListener
import com.galrenex.common.model.IDeviceStatusUpdatedListener
import kotlinx.coroutines.CoroutineScope

/**
 * Body of the job that feeds a remote status listener until its binder dies.
 */
internal fun deviceStatusListenerCallback(
    thingID: String,
    listener: IDeviceStatusUpdatedListener
): suspend CoroutineScope.() -> Unit = { collectDeviceStatusPairs(thingID, listener) }

/**
 * Body of the job that feeds a remote online-status listener until its binder dies.
 */
internal fun deviceOnlineStatusListenerCallback(
    thingID: String,
    listener: IDeviceOnlineStatusUpdatedListener
): suspend CoroutineScope.() -> Unit = { registerDeviceOnlineStatusListener(thingID, listener) }
