package com.veltaFen

import android.app.Service
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.ReadableMap
import com.veltaFen.MQTT.CKMQTTService
import java.net.InetAddress
import java.net.ServerSocket
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** MQTT, the Matter controller's commissioning identity, BLE pairing and an IP camera's connect, called as JS calls the app's modules. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowReactBridge::class, ShadowNativeMap::class, ShadowReadableNativeMap::class, ShadowWritableNativeMap::class,
    ShadowNativeArray::class, ShadowReadableNativeArray::class, ShadowWritableNativeArray::class])
class ConnectivityJobsTest {
    /**
     * JS connects a client to the broker, subscribes and publishes (each promise resolves once the broker has acked);
     * the message comes back as receiveMQTTMessage with the user property the service adds (reqClientId). The test plays Android for the module's service: it hands over
     * the service's binder on bind and delivers the start command that connect sends.
     */
    @Test
    fun publishedMessageReachesJsAsReceivedEvent() {
        val js = JsHost()
        val app = RuntimeEnvironment.getApplication()
        val mqtt = js.module("MQTTModule")
        val service = boundMqttService(js)
        val id = "rn3-${System.nanoTime()}"
        val topic = "panel/rn3/$id"
        try {
            js.call(mqtt, "connect", "tcp://127.0.0.1:1884", id).get(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
            assertEquals(id, js.event("RECEIVE_MQTT_CONNECTED_MESSAGE")["clientId"])

            // the service adds the client to its list only after connect returns, which may be after the event
            val end = System.currentTimeMillis() + 30_000
            while (true) {
                try {
                    assertEquals("Success", js.call(mqtt, "subscribeToTopic", id, topic, JavaOnlyMap.of("qos", 1)).get(30, TimeUnit.SECONDS))
                    break
                } catch (e: ExecutionException) {
                    if ((e.cause as? Rejected)?.error?.get("code") != "-1" || System.currentTimeMillis() > end) throw e
                    Thread.sleep(100)
                }
            }
            val config = JavaOnlyMap.of("qos", 1, "properties", JavaOnlyMap.of("userProperty", JavaOnlyMap.of("room", "hall")))
            assertEquals("Success", js.call(mqtt, "publishMessage", id, topic, "{\"on\":true}", config).get(30, TimeUnit.SECONDS))

            val received = js.event("receiveMQTTMessage")
            @Suppress("UNCHECKED_CAST") val properties = (received["config"] as Map<String, Any?>)["properties"] as Map<String, Any?>
            assertEquals(listOf(id, topic, "{\"on\":true}", "application/json", mapOf("room" to "hall", "reqClientId" to id)),
                listOf(received["clientId"], received["topic"], received["message"], properties["contentType"], properties["userProperty"]))
        } finally {
            service.onDestroy()
        }
    }

    /** The module's service, made and bound as Android would, with the host's activity attached; its start-up (licence gate, JS bundle) is not what these jobs need. */
    private fun boundMqttService(js: JsHost): CKMQTTService {
        val app = RuntimeEnvironment.getApplication()
        js.onHostResume(Robolectric.buildActivity(MainActivity::class.java).get())
        val service = Robolectric.buildService(CKMQTTService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, CKMQTTService::class.java),
            ComponentName(app, CKMQTTService::class.java), service.onBind(null))
        return service
    }

    /** JS subscribes before the module's service is bound (as right after connect): the promise is rejected, not left pending. */
    @Test
    fun subscribeBeforeTheServiceIsBoundIsRejected() {
        val js = JsHost()
        val subscribed = js.call(js.module("MQTTModule"), "subscribeToTopic", "rn3-unbound", "panel/rn3/unbound", JavaOnlyMap())
        val failure = assertThrows(ExecutionException::class.java) { subscribed.get(10, TimeUnit.SECONDS) }
        assertTrue(failure.cause is Rejected)
    }

    /** JS connects a client where no broker listens: JS learns of the failure as RECEIVE_MQTT_LOST_MESSAGE for that client, with its cause. */
    @Test
    fun connectToAnUnreachableBrokerIsReportedToJs() {
        val js = JsHost()
        val app = RuntimeEnvironment.getApplication()
        val mqtt = js.module("MQTTModule")
        val service = boundMqttService(js)
        val closedPort = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
        val id = "rn3-${System.nanoTime()}"
        try {
            js.call(mqtt, "connect", "tcp://127.0.0.1:$closedPort", id).get(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
            service.onStartCommand(shadowOf(app).nextStartedService, 0, 1)
            val lost = js.event("RECEIVE_MQTT_LOST_MESSAGE", 30_000)
            assertEquals(id, lost["clientId"])
            assertTrue(lost["errorMsg"].toString(), lost["errorMsg"].toString().contains("ConnectException"))
        } finally {
            service.onDestroy()
        }
    }

    /** Android restarts the sticky MQTT service after its process was killed, with no intent: the service starts without a client. */
    @Test
    fun stickyRestartWithoutAnIntentStartsTheService() {
        val service = Robolectric.buildService(CKMQTTService::class.java).create().get()
        assertEquals(Service.START_STICKY, service.onStartCommand(null, 0, 1))
        service.onDestroy()
    }

    /** JS asks for the controller's key pair and CSR: the CSR is signed by the returned private key and carries its public key. */
    @Test
    fun keyPairAndCsrForCommissioning() {
        val js = JsHost()
        @Suppress("UNCHECKED_CAST")
        val keys = (js.call(js.module("Matter"), "createKeyPairAndCSR").get(30, TimeUnit.SECONDS) as ReadableMap).toHashMap() as Map<String, String>
        val csr = PKCS10CertificationRequest(Base64.getDecoder().decode(keys["csr"]))
        val bc = BouncyCastleProvider()
        assertTrue(csr.isSignatureValid(JcaContentVerifierProviderBuilder().setProvider(bc).build(csr.subjectPublicKeyInfo)))
        assertArrayEquals(Base64.getDecoder().decode(keys["publicKey"]), csr.subjectPublicKeyInfo.encoded)

        val privateKey = KeyFactory.getInstance("EC", bc).generatePrivate(PKCS8EncodedKeySpec(Base64.getDecoder().decode(keys["privateKey"])))
        val signed = Signature.getInstance("SHA256withECDSA", bc).run { initSign(privateKey); update(byteArrayOf(1, 2, 3)); sign() }
        val verifier = Signature.getInstance("SHA256withECDSA", bc).apply {
            initVerify(KeyFactory.getInstance("EC", bc).generatePublic(X509EncodedKeySpec(csr.subjectPublicKeyInfo.encoded)))
            update(byteArrayOf(1, 2, 3))
        }
        assertTrue("the private key is not the CSR's", verifier.verify(signed))
    }

    /**
     * JS pairs a device over BLE: the connect resolves once the device's services are found and its notifications are
     * on; the auth request goes out as a frame (command 0, length, app code) and the device's auth response (its
     * device code) resolves it; then the Wi-Fi goes out. The test plays the device through Robolectric's Bluetooth shadows.
     */
    @Test
    fun blePairingConnectsAndAuthenticates() {
        val js = JsHost()
        val adapter = BluetoothAdapter.getDefaultAdapter()
        shadowOf(adapter).setEnabled(true)
        val pairing = js.module("BLEPairModule")
        val mac = "AA:BB:CC:DD:EE:01"
        val connected = js.call(pairing, "connectBLEDevice", mac)

        val write = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE)
        val notify = BluetoothGattCharacteristic(UUID.randomUUID(), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0).apply {
            addDescriptor(BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), BluetoothGattDescriptor.PERMISSION_WRITE))
        }
        val gatt = shadowOf(adapter.getRemoteDevice(mac)).bluetoothGatts.single()
        shadowOf(gatt).addDiscoverableService(BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
            addCharacteristic(write); addCharacteristic(notify)
        })
        shadowOf(gatt).notifyConnection(mac)
        assertEquals(true, connected.get(10, TimeUnit.SECONDS))

        val auth = js.call(pairing, "blueToothAuth", "1234")
        assertArrayEquals(byteArrayOf(0, 0, 4, 0) + "1234".toByteArray(), shadowOf(gatt).latestWrittenBytes)
        val response = byteArrayOf(1, 0, 4, 0) + "D-42".toByteArray()
        notify.value = response
        shadowOf(gatt).gattCallback.onCharacteristicChanged(gatt, notify, response)
        assertEquals("D-42", auth.get(10, TimeUnit.SECONDS))

        // the device then gets the Wi-Fi: a password with a non-ASCII letter goes out whole, its length in bytes
        shadowOf(gatt).gattCallback.onCharacteristicWrite(gatt, write, BluetoothGatt.GATT_SUCCESS)
        js.call(pairing, "connectWifi", "01-02-03-04-05-06", "caf\u00e9", 1)
        assertArrayEquals(byteArrayOf(7, 0, 14, 0, 1, 2, 3, 4, 5, 6, 1, 20, 5) + "caf\u00e9".toByteArray(), shadowOf(gatt).latestWrittenBytes)
    }
    /**
     * JS connects a camera by a PPCS id (X-Y-Z) that no P2P server finds: JS hears it connecting, then disconnected
     * (SY_CONNECT_STATUS_CHANGED host_status 1, then 0, for its did).
     */
    @Test
    fun cameraThatNoServerFindsIsReportedDisconnected() {
        val js = JsHost()
        val did = "ABCD-123456-WXYZE"
        js.run(js.module("CustomCameraModule"), "startConnect", JavaOnlyMap.of("did", did, "passwd", "888888"))
        val connecting = js.event("SY_CONNECT_STATUS_CHANGED") { it["host_did"] == did }
        val next = js.event("SY_CONNECT_STATUS_CHANGED") { it["host_did"] == did }
        assertEquals(listOf(1.0, 0.0), listOf(connecting["host_status"], next["host_status"]))
    }

    /** JS sends a feedback command to a camera that was never connected: rejected with "01" (not connected), as the other commands are. */
    @Test
    fun feedbackToAnUnconnectedCameraIsRejected() {
        val js = JsHost()
        val sent = js.call(js.module("CustomCameraModule"), "sendFeedBackCMD", "ABCD-000000-NOCAM", 1)
        val failure = assertThrows(ExecutionException::class.java) { sent.get(10, TimeUnit.SECONDS) }
        assertEquals("01", (failure.cause as Rejected).error["code"])
    }
}
