package com.galrenex.bthome

import com.galrenex.bthome.BTHomeRig.Companion.advert
import com.galrenex.bthome.BTHomeRig.Companion.hex
import org.bouncycastle.crypto.engines.AESEngine
import org.bouncycastle.crypto.modes.CCMBlockCipher
import org.bouncycastle.crypto.params.AEADParameters
import org.bouncycastle.crypto.params.KeyParameter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** An encrypted BTHome sensor: a wrong bind key is refused, the right one adds it and its advert is decoded. */
@RunWith(RobolectricTestRunner::class)
class BTHomeBindKeyTest {
    private val mac = "54:48:E6:8F:80:A5"
    private val id = "5448E68F80A5"
    private val key = "231d39c1d7cc1ab1aee224cd096db932"

    /** BTHome v2 encryption: AES-CCM, 4-byte MIC, nonce = MAC, UUID (little-endian), device info byte, counter. */
    private fun encrypted(plain: ByteArray): ByteArray {
        val info = hex("41")
        val counter = hex("00112233")
        val ccm = CCMBlockCipher.newInstance(AESEngine.newInstance()) as CCMBlockCipher
        // The nonce is 13 bytes: 6 MAC bytes, the UUID as D2 FC, the info byte and the 4-byte
        // counter. The MIC size is 32 bits, which is 4 bytes.
        ccm.init(true, AEADParameters(KeyParameter(hex(key)), 32, hex(id) + hex("D2FC") + info + counter))
        val sealed = ccm.processPacket(plain, 0, plain.size)
        // The frame layout is info byte, ciphertext, counter, then the 4-byte MIC split off the
        // tail of processPacket's output.
        return info + sealed.copyOf(plain.size) + counter + sealed.copyOfRange(plain.size, sealed.size)
    }

    @Test
    fun decodedOnceKeyBound() {
        val rig = BTHomeRig()
        rig.discover()
        // 25.06 °C, 50.55 %
        rig.advertise(mac, advert(encrypted(hex("02CA09 03BF13")), "TH"))
        rig.waitUntil { rig.stored()[id]?.isEncrypted == true && rig.service.getInformationByDeviceId(id) != null }
        // Without the key the payload cannot be decrypted, so the device is known but reports no
        // capabilities.
        assertTrue(rig.service.getInformationByDeviceId(id)!!.capabilities.isEmpty())

        val wrong = rig.pumping { rig.service.handleAuthDevice("1", JSONObject("""{"authBTDevice":{"id":"$id","key":"00112233445566778899aabbccddeeff"}}""")) }
        // A wrong key is refused with a null result and leaves the device not added.
        assertNull(wrong)
        assertTrue(rig.stored()[id]!!.isAdded.not())

        val bound = rig.pumping { rig.service.handleAuthDevice("2", JSONObject("""{"authBTDevice":{"id":"$id","key":"$key"}}""")) }
        assertEquals(mapOf("result" to 0), bound)
        rig.waitUntil { rig.service.getInformationByDeviceId(id)?.capabilities?.isNotEmpty() == true }
        assertEquals(listOf("temperature", "humidity"), rig.service.getInformationByDeviceId(id)!!.capabilities.map { it.capability })
        assertEquals("Ble-BTHome-Enc", rig.service.getInformationByDeviceId(id)!!.linkLayerType)
        rig.waitUntil { rig.stored()[id]?.isAdded == true }
    }
}
