/*
 * Drives the hub's Matter controller jobs against nodes held in NodeStore. Each test writes a
 * node's clusters, binds the node to a device card in the repository and mapping table, and
 * subscribes to it. It then checks what reaches DeviceStatusManager or the node itself. The
 * controller is built once, from a freshly generated self-signed EC certificate, and reused by the
 * tests that follow, so each test takes its own node id and device id. Control and management
 * requests go through MatterHubManager, and values are read back through ClustersHelper on the
 * connected device pointer. The last test stands up a local cloud for a sub-device delete and
 * clears its system property afterwards.
 */
package com.galrenex.matterhub

import chip.devicecontroller.ChipEventStructs
import chip.devicecontroller.ChipStructs
import chip.devicecontroller.NodeStore
import cloud.CloudStandIn
import com.galrenex.common.db.entity.DeviceEntity
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.repository.DeviceRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.matterhub.chip.ClustersHelper
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.controllerInfo.ControllerInfo
import com.galrenex.matterhub.controllerInfo.ControllerInfoManager
import com.galrenex.matterhub.devices.removeSubDevices
import com.google.gson.JsonArray
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.spec.ECGenParameterSpec
import java.util.Base64
import java.util.Date

/** Matter controller jobs on the SDK stand-in's in-memory nodes: subscribe and report, control, cloud node management. */
@RunWith(RobolectricTestRunner::class)
class MatterHubJobsTest {
    private val context get() = RuntimeEnvironment.getApplication()

    /** A dimmable light (endpoint 1: OnOff, Level, ColorControl with colour temperature) on this controller's fabric, bound to a device card, subscribed. */
    private suspend fun subscribedLight(nodeId: Long, deviceId: String) = subscribedNode(nodeId, deviceId) {
        // The descriptor cluster of endpoint 1 holds its device types, the server clusters 0x06,
        // 0x08, 0x1D and 0x300, and empty client and parts lists.
        NodeStore.putAttribute(nodeId, 1, 0x1D, 0, listOf(ChipStructs.DescriptorClusterDeviceTypeStruct(0x0101L, 1)))
        NodeStore.putAttribute(nodeId, 1, 0x1D, 1, listOf(0x06L, 0x08L, 0x1DL, 0x300L))
        NodeStore.putAttribute(nodeId, 1, 0x1D, 2, listOf<Long>())
        NodeStore.putAttribute(nodeId, 1, 0x1D, 3, listOf<Int>())
        NodeStore.putAttribute(nodeId, 1, 0x06, 0, false)
        // The current level is 20, which subscriptionReportsNodeState reads back, and it lies
        // within the bounds of 1 and 254.
        mapOf(0xFFFCL to 3L, 0L to 20, 2L to 1, 3L to 254).forEach { (id, v) -> NodeStore.putAttribute(nodeId, 1, 0x08, id, v) }
        // The colour temperature limits of 153 to 500 mireds contain the 300 that
        // controlSwitchesAndDimsNode writes. The starting value is 250.
        mapOf(0xFFFCL to 0x10L, 8L to 2, 7L to 250, 0x400BL to 153, 0x400CL to 500).forEach { (id, v) -> NodeStore.putAttribute(nodeId, 1, 0x300, id, v) }
    }

    /** A two-button wireless key (endpoint 1: Switch with momentary and multi-press features) on this controller's fabric, bound to a device card, subscribed. */
    private suspend fun subscribedButton(nodeId: Long, deviceId: String) = subscribedNode(nodeId, deviceId) {
        NodeStore.putAttribute(nodeId, 1, 0x1D, 0, listOf(ChipStructs.DescriptorClusterDeviceTypeStruct(0x000FL, 1)))
        NodeStore.putAttribute(nodeId, 1, 0x1D, 1, listOf(0x1DL, 0x3BL))
        NodeStore.putAttribute(nodeId, 1, 0x1D, 2, listOf<Long>())
        NodeStore.putAttribute(nodeId, 1, 0x1D, 3, listOf<Int>())
        // Two positions starting at 0, and at most two presses in a multi-press.
        mapOf(0xFFFCL to 0x1EL, 0L to 2, 1L to 0, 2L to 2).forEach { (id, v) -> NodeStore.putAttribute(nodeId, 1, 0x3B, id, v) }
    }

    private suspend fun subscribedNode(nodeId: Long, deviceId: String, endpoint1: () -> Unit) {
        // The controller is built only on the first call in the process. Later tests reuse it,
        // along with the controller info manager set here.
        if (MatterClientManager.getDeviceController() == null) {
            MatterHubService.applicationContext = context
            val bc = BouncyCastleProvider()
            val keys = KeyPairGenerator.getInstance("EC", bc).apply { initialize(ECGenParameterSpec("secp256r1")) }.generateKeyPair()
            val name = X500Name("CN=hub")
            // Self-signed, with the same name as issuer and subject, serial 1, and valid from now
            // for one day (86,400,000 ms).
            val cert = JcaX509v3CertificateBuilder(name, BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86_400_000), name, keys.public)
                .build(JcaContentSignerBuilder("SHA256withECDSA").setProvider(bc).build(keys.private)).encoded
            val b64 = Base64.getEncoder()
            // The same Base64 certificate fills two certificate arguments, followed by the encoded
            // public and private keys.
            MatterClientManager.useNewDeviceController(context, ControllerInfo("1", b64.encodeToString(cert), b64.encodeToString(cert),
                b64.encodeToString(keys.public.encoded), b64.encodeToString(keys.private.encoded), "FFFFFFFD00010001", "1", 0, 0))
            MatterHubManager.controllerInfoManager = ControllerInfoManager(context)
        }
        // Endpoint 0's parts list names endpoint 1, so the endpoint written next is part of the
        // node.
        NodeStore.putAttribute(nodeId, 0, 0x1D, 3, listOf(1))
        endpoint1()
        // The card holds the node id as 16 hex digits: 0x1001 becomes 0000000000001001, the same
        // form the cloud notice in cloudDeleteUnpairsAndUnsubscribes uses.
        val entity = DeviceEntity(deviceId, "device", "Light", matterNodeId = nodeId.toString(16).padStart(16, '0'), parentid = null)
        DeviceRepository.getInstance(context).saveDevices(listOf(entity))
        MatterMappingEntityManager.upsertToMappingTable(entity, emptyMap())
        // The helper returns only once the manager lists the node as kept alive.
        MatterHubManager.startSubscribeMatterByNodeId(nodeId)
        await { MatterHubManager.isKeepAliveNodeId(nodeId) }
    }

    /**
     * Polls every 50 ms. After 20 seconds, withTimeout throws TimeoutCancellationException and the
     * test fails.
     */
    private suspend fun await(condition: () -> Boolean) = withTimeout(20_000) { while (!condition()) delay(50) }

    @Test
    fun subscriptionReportsNodeState() = runBlocking {
        subscribedLight(0x1001, "light1")
        // OnOff set to false at setup arrives as switch off in light1's LAN status.
        await { DeviceStatusManager.getLanStatusProperty("light1", "switch") == "off" }
        assertEquals(20, (DeviceStatusManager.getLanStatusProperty("light1", "currentLevel") as Number).toInt())
        // The live subscription picks up this attribute change without any new request.
        NodeStore.putAttribute(0x1001, 1, 0x06, 0, true)
        await { DeviceStatusManager.getLanStatusProperty("light1", "switch") == "on" }
    }

    /** A button press whose release or multi-press end comes in a later report than the press is reported at the pressed button. */
    @Test
    fun releaseInLaterReportReportsPress() = runBlocking {
        subscribedButton(0x1006, "button6")
        // Position 1 is reported under position_0. A press followed by a short release leaves
        // event 3 there.
        NodeStore.addEvent(0x1006, 1, 0x3B, 1, ChipEventStructs.SwitchClusterInitialPressEvent(1))
        NodeStore.addEvent(0x1006, 1, 0x3B, 3, ChipEventStructs.SwitchClusterShortReleaseEvent(1))
        await { DeviceStatusManager.getLanStatusProperty("button6", "position_0") != null }
        assertEquals(3, ((DeviceStatusManager.getLanStatusProperty("button6", "position_0") as Map<*, *>)["event"] as Number).toInt())
        // Position 2 lands at position_1, where a multi-press ending with two presses gives event
        // 6.
        NodeStore.addEvent(0x1006, 1, 0x3B, 1, ChipEventStructs.SwitchClusterInitialPressEvent(2))
        NodeStore.addEvent(0x1006, 1, 0x3B, 6, ChipEventStructs.SwitchClusterMultiPressCompleteEvent(2, 2))
        await { DeviceStatusManager.getLanStatusProperty("button6", "position_1") != null }
        assertEquals(6, ((DeviceStatusManager.getLanStatusProperty("button6", "position_1") as Map<*, *>)["event"] as Number).toInt())
    }

    @Test
    fun controlSwitchesAndDimsNode() = runBlocking {
        subscribedLight(0x1002, "light2")
        // The test takes 0 as accepted. The new state then comes back through the subscription.
        assertEquals(0, MatterHubManager.requestMatterStatusChange(context, "light2", mapOf("switch" to "on")))
        await { DeviceStatusManager.getLanStatusProperty("light2", "switch") == "on" }
        assertEquals(0, MatterHubManager.requestMatterStatusChange(context, "light2", mapOf("currentLevel" to 200)))
        // Reads go to the node directly, checking that each write reached endpoint 1 and not only
        // the status cache.
        val pointer = MatterClientManager.getConnectedDevicePointer(0x1002)
        assertEquals(200, ClustersHelper.readLevelClusterCurrentLevelAttribute(pointer, 1))
        assertEquals(0, MatterHubManager.requestMatterStatusChange(context, "light2", mapOf("colorTemperatureMireds" to 300)))
        assertEquals(300, ClustersHelper.readColorControlClusterTempCurrentMiredsAttribute(pointer, 1))
    }

    @Test
    fun pairingWindowAndFabrics() = runBlocking {
        subscribedLight(0x1004, "light4")
        // Fills attributes of clusters 0x28, 0x3C and 0x3E on endpoint 0 that the pairing and
        // fabric requests read. The fabric list under 0x3E holds one descriptor.
        mapOf(2L to 0xFFF1, 4L to 0x8001).forEach { (id, v) -> NodeStore.putAttribute(0x1004, 0, 0x28, id, v) }
        NodeStore.putAttribute(0x1004, 0, 0x3C, 0, 0L)
        NodeStore.putAttribute(0x1004, 0, 0x3E, 1, listOf(ChipStructs.OperationalCredentialsClusterFabricDescriptorStruct(ByteArray(65), 0xFFF1, 1L, 0x1004L, "hub", 1)))
        NodeStore.putAttribute(0x1004, 0, 0x3E, 5, 1)
        val cloud = mapOf("sequence" to "7", "apikey" to "key", "deviceid" to "light4")
        // The cloud map carries sequence, apikey and deviceid. The answer's config holds a Matter
        // QR payload, which begins with MT:.
        val pairing = MatterHubManager.sendMatterRequest(context, "light4", mapOf("pairingMode" to true, "pairingModeTimeout" to 180), cloud)
        assertTrue(((pairing["config"] as Map<*, *>)["qrCode"] as String).startsWith("MT:"))
        val fabrics = MatterHubManager.sendMatterRequest(context, "light4", mapOf("updateFabricList" to true), cloud)
        // One fabric descriptor is stored, so one fabric is listed.
        assertEquals(1, ((fabrics["config"] as Map<*, *>)["fabrics"] as List<*>).size)
    }

    @Test
    fun cloudDeleteUnpairsAndUnsubscribes() = runBlocking {
        subscribedLight(0x1003, "light3")
        // The cloud's node management notice for node 0x1003, in the 16-digit hex form the card
        // uses.
        MatterHubManager.handleMatterNodeManagementNotify(JSONObject("""{"subCmd":0,"matterNodeId":"0000000000001003","cmd":"matterNodeManagement"}"""))
        await { !MatterHubManager.isKeepAliveNodeId(0x1003) }
        // After the unpair, asking for the connected device pointer throws, so runCatching fails.
        assertFalse(runCatching { MatterClientManager.getConnectedDevicePointer(0x1003) }.isSuccess)
    }

    /** The cloud confirms the delete of a bridge's sub-device: its nodeId_endpoint key leaves the mapping table. */
    @Test
    fun removedSubDeviceLeavesMappingTable() = runBlocking {
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            MatterHubService.applicationContext = context
            shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionName = "4.10.0"
            TestKeyStore.install()
            SecureConfigManager.initialize(context)
            val sub = DeviceEntity("sub5", "device", "Sub", matterNodeId = "0000000000001005", parentid = "bridge5")
            DeviceRepository.getInstance(context).saveDevices(listOf(sub))
            // The key is the decimal node id plus the endpoint: node 0x1005 with endpoint 3 gives
            // 4101_3.
            MatterMappingEntityManager.mappingTable["${0x1005}_3"] = "sub5"
            // The 3 in the info matches the key's endpoint, so the confirmed delete of sub5 under
            // bridge5 must remove that entry.
            removeSubDevices("bridge5", listOf(MatterHubManager.ServerMatterInfo(3, "sub5", 1, JsonArray())))
            assertFalse(MatterMappingEntityManager.mappingTable.containsKey("${0x1005}_3"))
        } finally {
            cloud.stop()
            System.clearProperty("panel.cloud")
        }
    }
}
