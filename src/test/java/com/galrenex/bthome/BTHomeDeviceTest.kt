package com.galrenex.bthome

import com.galrenex.bthome.BTHomeRig.Companion.advert
import com.galrenex.bthome.BTHomeRig.Companion.hex
import com.galrenex.common.service_manager.BTHomeDeviceInformation
import com.galrenex.common.service_manager.ServiceHub
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A plain BTHome sensor: discovered from its advert, added, its next advert becomes device information, synced to Matter, removed. */
@RunWith(RobolectricTestRunner::class)
class BTHomeDeviceTest {
    private val mac = "A4:C1:38:0A:1B:2C"
    private val id = "A4C1380A1B2C"

    @Test
    fun discoveredAddedReportedSyncedRemoved() {
        val rig = BTHomeRig()
        rig.discover()
        // battery 90 %, 21.50 °C, 50.00 %
        rig.advertise(mac, advert(hex("40 015A 026608 038813"), "Kitchen"))
        rig.waitUntil { rig.stored()[id]?.isScanned == true }
        // Scanning records the device, but it stays not added until handleAuthDevice.
        assertTrue(rig.stored()[id]!!.isAdded.not())

        // A plain sensor is added with an empty key.
        val added = rig.pumping { rig.service.handleAuthDevice("1", JSONObject("""{"authBTDevice":{"id":"$id","key":""}}""")) }
        assertEquals(mapOf("result" to 0), added)
        rig.waitUntil { rig.stored()[id]?.isAdded == true }

        // the window opens: the contact object joins the readings
        rig.advertise(mac, advert(hex("40 015A 026708 038813 2D01"), "Kitchen"))
        rig.waitUntil { rig.service.getInformationByDeviceId(id)?.capabilities?.any { it.capability == "contact" } == true }
        // as the Matter bridge reads it, through the proxy in the hub
        var information: BTHomeDeviceInformation? = null
        // The proxy call runs inside pumping so that the main looper keeps turning while it waits.
        // It is retried until the hub returns information.
        rig.waitUntil { information = rig.pumping { ServiceHub.getInstance(rig.app).getBTHomeProxyService()?.getInformationByDeviceId(id) }; information != null }
        assertEquals(listOf("battery", "temperature", "humidity", "contact"), information!!.capabilities.map { it.capability })
        // The friendly name is the advertised name plus the last four hex digits of the id.
        assertEquals("Kitchen 1B2C", information!!.friendlyName)

        rig.service.handleSyncDeviceToMatter("7", JSONObject("""{"syncDeviceList":["$id"]}"""))
        rig.waitUntil { rig.stored()[id]?.isSynced == true }
        assertEquals(id to true, rig.matterSyncs.last())

        // The count is taken first so that only syncs caused by removal are checked: exactly one,
        // with false.
        val synced = rig.matterSyncs.size
        assertTrue(rig.pumping { rig.service.handleRemoveDevice(JSONObject("""{"removeBTDevice":"$id"}""")) })
        rig.waitUntil { rig.stored()[id] == null }
        assertNull(rig.service.getInformationByDeviceId(id))
        assertEquals(listOf(id to false), rig.matterSyncs.drop(synced))
    }
}
