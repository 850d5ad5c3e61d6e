package com.galrenex.localweb

import com.galrenex.localweb.utils.AESUtils
import io.ktor.client.HttpClient
import io.ktor.client.engine.cio.CIO
import io.ktor.client.plugins.websocket.DefaultClientWebSocketSession
import io.ktor.client.plugins.websocket.WebSockets
import io.ktor.client.plugins.websocket.webSocket
import io.ktor.client.request.get
import io.ktor.client.statement.readRawBytes
import io.ktor.http.HttpStatusCode
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import android.app.Service
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import com.galrenex.common.manager.fabric.FabricManagerService
import com.galrenex.common.manager.related_devices.RelatedDevicesManagerService
import com.galrenex.common.manager.support_matter_sub_devices.SupportMatterSubDevicesManagerService
import com.galrenex.common.service_manager.ServiceHubService
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.localweb.web.modules.sys.service.SysForgotPasswordService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemProperties
import java.io.File
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.TimeZone
import java.time.Instant
import java.time.ZoneId
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import java.net.Socket

/**
 * Every password the tests send goes through this one helper, so initBridge and login always carry
 * the same plaintext in the same encrypted form.
 */
internal fun encrypted(password: String) = AESUtils.encryptCryptoJS(password, "AES_SECRET_PLACEHOLDER")

/**
 * Replies are matched by action name plus "Rsp" only, never by seq; pushes and other frames that
 * arrive first are read and dropped.
 */
internal suspend fun DefaultClientWebSocketSession.request(action: String, seq: Int, data: String = "{}"): JsonObject {
    send(Frame.Text("""{"action":"$action","seq":$seq,"data":$data}"""))
    while (true) {
        // A non-text frame fails the test here with a ClassCastException. A reply that never comes
        // is bounded only by the 30 s timeout of pumpingMain.
        val msg = Json.parseToJsonElement((incoming.receive() as Frame.Text).readText()).jsonObject
        if (msg["action"]?.jsonPrimitive?.content == "${action}Rsp") return msg
    }
}

/**
 * A reply without an "error" field, or with a non-integer one, fails here instead of passing as a
 * success.
 */
internal fun JsonObject.error() = this["error"]!!.jsonPrimitive.int

/** Sets the console's password on first use and logs in with it. */
internal suspend fun DefaultClientWebSocketSession.login() {
    val password = encrypted("s3cret")
    // initBridge must answer 0 before login is tried, so this expects a console whose password it
    // may set.
    assertEquals(0, request("sys.initBridge", 1, """{"password":"$password","timeZone":"Europe/Berlin","timestamp":"0"}""").error())
    val rsp = request("sys.login", 2, """{"credentialType":"password","password":"$password"}""")
    // The whole reply is the failure message, so a refused login shows its error and data.
    assertEquals(rsp.toString(), 0, rsp.error())
}

/** Runs [block] on IO while this (main) thread runs the main looper's posts, as the app's main thread would. */
internal fun <T> pumpingMain(block: suspend () -> T): T {
    // On timeout, await throws TimeoutCancellationException; without the 30 s limit a block that
    // never ends would hang the whole run.
    val result = CoroutineScope(Dispatchers.IO).async { withTimeout(30_000) { block() } }
    // Main-looper posts run only when the looper is idled here, every 20 ms. Without this, work
    // the console posts to the main thread never runs and the block waits until the timeout.
    while (!result.isCompleted) {
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(20)
    }
    // await rethrows the block's failure on the test thread, so JUnit reports it as the test's
    // own.
    return runBlocking { result.await() }
}

/** Starts the console as AppLauncher does, on a panel whose ROM has set its time zone property. */
internal fun startServer() {
    val app = RuntimeEnvironment.getApplication()
    // Set before LocalWebModule.initialize, so the console sees the property from its first read.
    ShadowSystemProperties.override("persist.sys.timezone", "Europe/Berlin")
    // Installed once per JVM; later tests in the same run reuse the provider already registered.
    if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(DeviceKeyStore())
    // The app's in-process manager services, bound as the manifest lets the system bind them.
    fun <T : Service> bindable(cls: Class<T>) = shadowOf(app).setComponentNameAndServiceForBindService(
        ComponentName(app, cls), Robolectric.buildService(cls).create().get().onBind(Intent(app, cls))
    )
    // Each service gets its own component name, so each bind gets that service's binder.
    bindable(FabricManagerService::class.java)
    bindable(RelatedDevicesManagerService::class.java)
    bindable(SupportMatterSubDevicesManagerService::class.java)
    // The app's ServiceHubService by its own intent (the call above sets only a default binder): the console keeps the hub it binds at start.
    val hub = Intent(app, ServiceHubService::class.java)
    shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(hub, ComponentName(app, ServiceHubService::class.java),
        Robolectric.buildService(ServiceHubService::class.java).create().get().onBind(hub))
    // This returns before the port is known to be open; the loop below waits for it.
    LocalWebModule.initialize(app)
    pumpingMain {
        // Polls port 8082 every 200 ms until a TCP connect succeeds, with the main looper idled
        // meanwhile. The 30 s limit of pumpingMain ends the wait.
        while (runCatching { Socket("127.0.0.1", 8082).close() }.isFailure) delay(200)
    }
}

/** Local web console started as AppLauncher starts it: sys.* auth over a real websocket, icon route over HTTP, on 127.0.0.1:8082. */
@RunWith(RobolectricTestRunner::class)
class LocalWebAuthTest {

    @Before
    fun setUp() = startServer()

    @Test
    fun iconRoute() = pumpingMain {
        // The icon route reads from filesDir/device_icons; mkdirs lets the file be written on a
        // fresh run.
        val dir = File(LocalWebModule.requireContext().filesDir, "device_icons").apply { mkdirs() }
        File(dir, "lamp.png").writeBytes(byteArrayOf(1, 2, 3))
        val client = HttpClient(CIO)
        val icon = client.get("http://127.0.0.1:8082/api/v1/static/icons/lamp.png")
        assertArrayEquals(byteArrayOf(1, 2, 3), icon.readRawBytes())
        val missing = client.get("http://127.0.0.1:8082/api/v1/static/icons/none.png")
        // A name with no file behind it gives 404, not an empty body.
        assertEquals(HttpStatusCode.NotFound, missing.status)
        client.close()
    }

    @Test
    fun loginFlow() = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            // Frames before sys.authRequireNotify are skipped; requests start only after that
            // push.
            while (!(incoming.receive() as Frame.Text).readText().contains("sys.authRequireNotify")) Unit
            // A bare "ping", not JSON; the reply is the literal text "pong", and frames before it
            // are skipped.
            send(Frame.Text("ping"))
            while ((incoming.receive() as Frame.Text).readText() != "pong") Unit

            // Before login, a known action is refused with 10004, and an unknown one gets 10002.
            assertEquals(10004, request("sys.reboot", 1).error())
            assertEquals(10002, request("sys.noSuchAction", 2).error())

            val init = """{"password":"${encrypted("s3cret")}","timeZone":"Europe/Berlin","timestamp":"0"}"""
            assertEquals(0, request("sys.initBridge", 3, init).error())

            val wrong = request("sys.login", 4, """{"credentialType":"password","password":"${encrypted("nope")}"}""")
            // A wrong password gives the same 10004 as an action sent before login.
            assertEquals(10004, wrong.error())

            val ok = request("sys.login", 5, """{"credentialType":"password","password":"${encrypted("s3cret")}"}""")
            assertEquals(0, ok.error())
            // The "at" token from a password login can log in on its own as credentialType "at".
            val at = ok["data"]!!.jsonObject["at"]!!.jsonPrimitive.content
            assertEquals(0, request("sys.login", 6, """{"credentialType":"at","at":"$at"}""").error())
            // One extra character on the token gives 10005, a code distinct from a wrong
            // password's 10004.
            assertEquals(10005, request("sys.login", 7, """{"credentialType":"at","at":"${at}x"}""").error())
        }
        client.close()
    }

    @Test
    fun loginOnZoneOutsideRegionList() {
        // A panel whose ROM zone the region list lacks (it offers US/Central), with no zone set through the console yet;
        // the ROM makes its zone property the process's default zone.
        ShadowSystemProperties.override("persist.sys.timezone", "America/Chicago")
        SecureConfigManager.remove("LOCAL_SETTING_TIMEZONE_INFO")
        // Saved here and restored in finally, so later tests in the same JVM keep their zone even
        // if an assertion fails.
        val jvmZone = TimeZone.getDefault()
        TimeZone.setDefault(TimeZone.getTimeZone("America/Chicago"))
        try {
            pumpingMain {
                val client = HttpClient(CIO) { install(WebSockets) }
                client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
                    var info: JsonObject? = null
                    while (info == null) {
                        val msg = Json.parseToJsonElement((incoming.receive() as Frame.Text).readText()).jsonObject
                        if (msg["action"]?.jsonPrimitive?.content == "sys.infoNotify") info = msg["data"]!!.jsonObject
                    }
                    // Whole hours from today's offset, so the check holds in both summer and
                    // winter time: -18000 s gives -5 and -21600 s gives -6.
                    val chicago = ZoneId.of("America/Chicago").rules.getOffset(Instant.now()).totalSeconds / 3600
                    assertEquals(chicago, info["offset"]!!.jsonPrimitive.int)
                    // Login must still work although the panel's zone is not in the region list.
                    login()
                }
                client.close()
            }
        } finally {
            TimeZone.setDefault(jvmZone)
        }
    }

    @Test
    fun forgotPasswordNeedsPanelCode() = pumpingMain {
        val client = HttpClient(CIO) { install(WebSockets) }
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            val init = """{"password":"${encrypted("old-pass")}","timeZone":"Europe/Berlin","timestamp":"0"}"""
            assertEquals(0, request("sys.initBridge", 1, init).error())
            // Opens the forgot-password window for 60.
            assertEquals(0, request("sys.setForgotPasswordState", 2, """{"state":"waiting","duration":60}""").error())
            val newPassword = """{"password":"${encrypted("new-pass")}"}"""
            // setPassword is refused with 10002 while the reset code is not yet verified.
            assertEquals(10002, request("sys.setPassword", 3, newPassword).error())
            assertEquals(0, request("sys.generateResetCode", 4).error())
            // The code is read from the service, not from the socket: the page itself never
            // receives it.
            val code = SysForgotPasswordService.resetCode!!
            // The right code with a "0" appended is refused with 10011.
            assertEquals(10011, request("sys.verifyResetCode", 5, """{"code":"${code}0"}""").error())
            assertEquals(0, request("sys.verifyResetCode", 6, """{"code":"$code"}""").error())
            assertEquals(0, request("sys.setPassword", 7, newPassword).error())
            // The console then closes every connection, so that the page logs in again with the new password.
            assertEquals(4001.toShort(), closeReason.await()?.code)
        }
        // A new connection logs in with the new password alone; no initBridge is sent again.
        client.webSocket("ws://127.0.0.1:8082/api/v1/ws") {
            val login = request("sys.login", 8, """{"credentialType":"password","password":"${encrypted("new-pass")}"}""")
            assertEquals(0, login.error())
        }
        client.close()
    }
}

/** Stands for the device's AndroidKeyStore, which the JVM lacks: SecureConfigManager only asks it for a master key. */
class DeviceKeyStore : Provider("AndroidKeyStore", "1", "device key store") {
    /**
     * Registered under the name "AndroidKeyStore", so lookups by that name find this provider on
     * the JVM.
     */
    init {
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class AesGenerator : KeyGeneratorSpi() {
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        /**
         * Every init argument is ignored: each key is 32 random bytes (AES-256), whatever key size
         * was asked for.
         */
        override fun engineGenerateKey(): SecretKey = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES")
    }

    /**
     * Holds nothing: every key lookup returns null and every write is dropped, so no key is ever
     * found stored.
     */
    class Store : KeyStoreSpi() {
        override fun engineGetKey(alias: String?, password: CharArray?): Key? = null
        override fun engineGetCertificateChain(alias: String?): Array<Certificate>? = null
        override fun engineGetCertificate(alias: String?): Certificate? = null
        override fun engineGetCreationDate(alias: String?): Date? = null
        override fun engineSetKeyEntry(alias: String?, key: Key?, password: CharArray?, chain: Array<out Certificate>?) = Unit
        override fun engineSetKeyEntry(alias: String?, key: ByteArray?, chain: Array<out Certificate>?) = Unit
        override fun engineSetCertificateEntry(alias: String?, cert: Certificate?) = Unit
        override fun engineDeleteEntry(alias: String?) = Unit
        override fun engineAliases(): java.util.Enumeration<String> = Collections.emptyEnumeration()
        override fun engineContainsAlias(alias: String?) = false
        override fun engineSize() = 0
        override fun engineIsKeyEntry(alias: String?) = false
        override fun engineIsCertificateEntry(alias: String?) = false
        override fun engineGetCertificateAlias(cert: Certificate?): String? = null
        override fun engineStore(stream: java.io.OutputStream?, password: CharArray?) = Unit
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
    }
}
