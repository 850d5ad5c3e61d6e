/*
 * Watches all stored devices narrowed to Hue devices and passes each distinct list to
 * handleHueDevices. A newer list cancels any handling still running for the previous one.
 */
package com.galrenex.hue

import com.galrenex.common.repository.DeviceRepository
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged

internal suspend fun HueBridgeManager.observeHueDevices(scope: CoroutineScope) {
    var initialized = false
    // Created once, outside the collector, so the mDNS-listener flag carries across device lists.
    val mdnsListenerAdded = Ref.BooleanRef()
    DeviceRepository.getInstance(mContext).getAllDevicesFlow()
        .mapToHueDevices()
        .distinctUntilChanged()
        .collectLatest { devices ->
            handleHueDevices(devices, mdnsListenerAdded, scope)
            initialized = true
        }
}
