package com.galrenex.common.service_manager

import android.os.Binder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The hub hands a module's binder to another module, also one that asked before it was there. */
@RunWith(RobolectricTestRunner::class)
class ServiceHubTest {
    @Test
    fun handsLateBinderToWaitingModule() = runBlocking {
        val hubService = Robolectric.buildService(ServiceHubService::class.java).create().get()
        // onBind is given null. The test reaches the hub through its AIDL interface, as another
        // module would.
        val hub = ServiceHub(IServiceHub.Stub.asInterface(hubService.onBind(null)))
        // This asks before any registration, on another thread, and waits up to 5000 ms for the
        // binder.
        val waiting = async(Dispatchers.Default) { hub.getMatterBridgeServiceWithTimeout(5_000) }

        val bridge = Binder()
        hub.registerMatterBridgeService(bridge)

        // The waiter and a later getService both receive the very same binder object.
        assertSame(bridge, waiting.await()?.asBinder())
        assertSame(bridge, hub.getService(ServiceHub.MATTER_BRIDGE_SERVICE))
    }
}
