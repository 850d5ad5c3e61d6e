package com.galrenex.common.manager.fabric

import com.galrenex.common.manager.bindTo
import com.galrenex.common.model.OriginFabric
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The Matter fabric list lives in the service's fabrics table; hidden vendors are kept but not shown. */
@RunWith(RobolectricTestRunner::class)
class FabricManagerTest {
    @Test
    fun keepsFabricsAndShowsVisibleOnes() {
        val manager = bindTo(FabricManagerService::class.java) { FabricManager.getInstance(RuntimeEnvironment.getApplication()) }
        // the service is called from another process, so off the main thread
        val showable = runBlocking(Dispatchers.IO) {
            // Vendor 4996 is a hidden vendor: its fabric is stored but left out of the showable
            // list.
            manager.handleFabricAdded(OriginFabric("A1B2", "65521", "Home"))
            manager.handleFabricAdded(OriginFabric("C3D4", "4996", "Panel"))
            // The same compressedFabricId added again must not create a third row or replace the
            // label "Home".
            manager.handleFabricAdded(OriginFabric("A1B2", "65521", "Renamed"))
            // Adds are stored asynchronously, so this polls until both rows exist.
            withTimeout(10_000) { while (manager.getFabrics().size < 2) delay(20) }
            manager.getShowableFabrics()
        }
        assertEquals(listOf("A1B2" to "Home"), showable.map { it.compressedFabricId to it.label })
    }
}
