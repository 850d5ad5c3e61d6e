package com.veltaFen

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.ComponentName
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.facebook.react.bridge.JavaOnlyMap
import com.facebook.react.bridge.JavaScriptModule
import com.facebook.react.bridge.NativeArray
import com.facebook.react.bridge.NativeMap
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.PromiseImpl
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactBridge
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableNativeArray
import com.facebook.react.bridge.ReadableNativeMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableNativeArray
import com.facebook.react.bridge.WritableNativeMap
import com.facebook.react.modules.core.DeviceEventManagerModule.RCTDeviceEventEmitter
import com.veltaFen.MQTT.CKMQTTService
import com.veltaFen.react.BusinessPackage
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.PKCS8EncodedKeySpec
import java.security.spec.X509EncodedKeySpec
import java.util.Base64
import java.util.UUID
import java.util.concurrent.CompletableFuture
import java.util.concurrent.ExecutionException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.bouncycastle.jce.provider.BouncyCastleProvider
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.pkcs.PKCS10CertificationRequest
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/** MQTT (J10), the Matter controller's commissioning identity (J14), BLE pairing (J12) and an IP camera's connect (J13), called as JS calls the app's modules. */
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
        // the host's activity, attached; its start-up (licence gate, JS bundle) is not what this job needs
        js.onHostResume(Robolectric.buildActivity(MainActivity::class.java).get())
        val mqtt = js.module("MQTTModule")
        val service = Robolectric.buildService(CKMQTTService::class.java).create().get()
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, CKMQTTService::class.java),
            ComponentName(app, CKMQTTService::class.java), service.onBind(null))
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
     * device code) resolves it. The test plays the device through Robolectric's Bluetooth shadows.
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
}

/** A promise that JS saw rejected, with the error map the bridge gave it. */
class Rejected(val error: Map<String, Any?>) : Exception("rejected: $error")

/**
 * The host's JS side: the app's modules are made on it by the app's BusinessPackage; its event emitter records what
 * they emit; its UI queue is the main looper, as on the device.
 */
class JsHost : ReactApplicationContext(RuntimeEnvironment.getApplication()) {
    private val events = LinkedBlockingQueue<Pair<String, Any?>>()
    private val emitter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(RCTDeviceEventEmitter::class.java),
        InvocationHandler { _, method, args -> if (method.name == "emit") events += args[0] as String to args.getOrNull(1); null })

    override fun <T : JavaScriptModule> getJSModule(jsInterface: Class<T>): T = jsInterface.cast(emitter)

    override fun runOnUiQueueThread(runnable: Runnable) {
        Handler(Looper.getMainLooper()).post(runnable)
    }

    fun module(name: String): NativeModule =
        RnRig.packages().filterIsInstance<BusinessPackage>().single().createNativeModules(this).single { it.name == name }

    /** Calls [method], which takes no promise, as JS does. */
    fun run(module: NativeModule, method: String, vararg args: Any?) {
        module.javaClass.methods.single { it.name == method }.invoke(module, *args)
    }

    /** Calls [method] as JS does, with a promise last; the future completes when the module settles the promise. */
    fun call(module: NativeModule, method: String, vararg args: Any?): CompletableFuture<Any?> {
        val result = CompletableFuture<Any?>()
        val promise = PromiseImpl({ result.complete(it.getOrNull(0)) },
            { result.completeExceptionally(Rejected((it[0] as ReadableMap).toHashMap())) })
        module.javaClass.methods.single { it.name == method }.invoke(module, *args, promise)
        return result
    }

    /** The next event [name] that [accept]s, as JS receives it; other events are passed over. */
    fun event(name: String, timeoutMs: Long = 60_000, accept: (Map<String, Any?>) -> Boolean = { true }): Map<String, Any?> {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val (emitted, payload) = events.poll(50, TimeUnit.MILLISECONDS) ?: continue
            val map = (payload as? ReadableMap)?.toHashMap() ?: emptyMap()
            if (emitted == name && accept(map)) return map
        }
        throw AssertionError("no $name event in ${timeoutMs / 1000} s")
    }
}

// The host's native bridge, played in the JVM: ReactBridge loads no library, and the bridge's native maps and arrays
// keep their entries on the Java side, where the host's C++ would keep them, so modules can build events and results.

private fun readableType(value: Any?): ReadableType = when (value) {
    null -> ReadableType.Null
    is Boolean -> ReadableType.Boolean
    is Number -> ReadableType.Number
    is String -> ReadableType.String
    is ReadableNativeMap -> ReadableType.Map
    else -> ReadableType.Array
}

@Implements(value = ReactBridge::class, isInAndroidSdk = false)
class ShadowReactBridge {
    companion object {
        @JvmStatic @Implementation fun staticInit() {}
    }
}

@Implements(value = NativeMap::class, isInAndroidSdk = false)
open class ShadowNativeMap {
    val entries = LinkedHashMap<String, Any?>()
    @Implementation override fun toString() = entries.toString()
}

@Implements(value = ReadableNativeMap::class, isInAndroidSdk = false)
open class ShadowReadableNativeMap : ShadowNativeMap() {
    @Implementation fun importKeys(): Array<String> = entries.keys.toTypedArray()
    @Implementation fun importValues(): Array<Any?> = entries.values.toTypedArray()
    @Implementation fun importTypes(): Array<Any?> = entries.values.map(::readableType).toTypedArray()
}

@Implements(value = WritableNativeMap::class, isInAndroidSdk = false)
class ShadowWritableNativeMap : ShadowReadableNativeMap() {
    @Implementation fun putBoolean(key: String, value: Boolean) { entries[key] = value }
    @Implementation fun putDouble(key: String, value: Double) { entries[key] = value }
    // numbers cross the bridge as doubles
    @Implementation fun putInt(key: String, value: Int) { entries[key] = value.toDouble() }
    @Implementation fun putNull(key: String) { entries[key] = null }
    @Implementation fun putString(key: String, value: String?) { entries[key] = value }
    @Implementation fun putNativeMap(key: String, value: ReadableNativeMap?) { entries[key] = value }
    @Implementation fun putNativeArray(key: String, value: ReadableNativeArray?) { entries[key] = value }
}

@Implements(value = NativeArray::class, isInAndroidSdk = false)
open class ShadowNativeArray {
    val items = ArrayList<Any?>()
    @Implementation override fun toString() = items.toString()
}

@Implements(value = ReadableNativeArray::class, isInAndroidSdk = false)
open class ShadowReadableNativeArray : ShadowNativeArray() {
    @Implementation fun importArray(): Array<Any?> = items.toTypedArray()
    @Implementation fun importTypeArray(): Array<Any?> = items.map(::readableType).toTypedArray()
}

@Implements(value = WritableNativeArray::class, isInAndroidSdk = false)
class ShadowWritableNativeArray : ShadowReadableNativeArray() {
    @Implementation fun pushNull() { items += null }
    @Implementation fun pushBoolean(value: Boolean) { items += value }
    @Implementation fun pushDouble(value: Double) { items += value }
    @Implementation fun pushInt(value: Int) { items += value.toDouble() }
    @Implementation fun pushString(value: String?) { items += value }
    @Implementation fun pushNativeArray(value: ReadableNativeArray?) { items += value }
    @Implementation fun pushNativeMap(value: ReadableNativeMap?) { items += value }
}
