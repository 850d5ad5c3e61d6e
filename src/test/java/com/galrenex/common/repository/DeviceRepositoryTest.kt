package com.galrenex.common.repository

import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.model.IDevicesChangedListener
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Devices are rows in Room; a listener of another process hears each change of the list. */
@RunWith(RobolectricTestRunner::class)
class DeviceRepositoryTest {
    @Test
    fun savedDevicesReachTheListener() = runBlocking {
        val repository = DeviceRepository.getInstance(RuntimeEnvironment.getApplication())
        // The channel is unlimited, so trySend from the binder callback never drops a change.
        val changes = Channel<Pair<List<String>, List<String>>>(Channel.UNLIMITED)
        // Registering delivers the current list at once, as an empty-to-empty change, before any
        // save.
        val subscription = repository.registerNonSubDevicesChangedListener(object : IDevicesChangedListener.Stub() {
            override fun onChanged(oldList: List<DeviceEntity>, newList: List<DeviceEntity>) {
                changes.trySend(oldList.map { it.deviceId } to newList.map { it.deviceId })
            }
        })
        assertEquals(emptyList<String>() to emptyList<String>(), withTimeout(20_000) { changes.receive() })

        // parentid is null, so this is a non-sub device and the listener hears it.
        repository.saveDevices(listOf(DeviceEntity("d1", "switch", "Lamp", parentid = null)))

        assertEquals(emptyList<String>() to listOf("d1"), withTimeout(20_000) { changes.receive() })
        assertEquals("Lamp", repository.getDeviceById("d1")?.name)
        // Unsubscribing keeps the listener from outliving the test.
        subscription.destroy()
    }
}
