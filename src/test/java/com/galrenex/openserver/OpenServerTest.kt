/*
 * Starts OpenServerService under Robolectric before each test, polls until KtorServer accepts
 * connections on its port, and stops the server afterwards. send and multipart speak plain HTTP
 * through one OkHttpClient and parse each reply as JSON. openApi adds the open API prefix and
 * unwraps the outer data object, whose error field carries the route's status. token opens the
 * token window and fetches a fresh bearer token. DeviceKeyStore is registered under the
 * AndroidKeyStore name before SecureConfigManager is initialized, so that call finds a key store
 * on the JVM.
 */
package com.galrenex.openserver

import com.galrenex.common.model.Operation
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.ringtone.v2.RingtoneV2Repository
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.setting_config.SystemSettingManager
import com.galrenex.openserver.routes.openapi.rest.startTokenTime
import java.io.File
import java.net.Socket
import java.security.Key
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** OpenServerService started as AppLauncher starts it; each job over real HTTP on 127.0.0.1:8081. */
@RunWith(RobolectricTestRunner::class)
class OpenServerTest {

    /**
     * A getter, so each use asks Robolectric for the application of the test being run.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val http = OkHttpClient()

    @Before
    fun start() {
        // The provider is added only when absent, since the provider list is process-wide. It must
        // be there before SecureConfigManager.initialize asks for the key store.
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(DeviceKeyStore())
        SecureConfigManager.initialize(app)
        // Flags 0 and start id 1, as for a first start of the service.
        Robolectric.buildService(OpenServerService::class.java).create().startCommand(0, 1)
        // The poll gives the server 20 seconds, trying a connection every 200 ms. A refused
        // connection makes runCatching fail, and the loop goes on.
        val until = System.currentTimeMillis() + 20_000
        while (runCatching { Socket("127.0.0.1", KtorServer.PORT).close() }.isFailure) {
            check(System.currentTimeMillis() < until) { "server did not start" }
            Thread.sleep(200)
        }
    }

    @After
    fun stop() = runBlocking { KtorServer.stop() }

    private fun send(method: String, path: String, body: String? = null, token: String? = null): JSONObject {
        // The URLs here write out port 8081, so they hold only while KtorServer.PORT is that same
        // port.
        val request = Request.Builder().url("http://127.0.0.1:8081$path")
            .header("Content-Type", "application/json")
            .header("Connection", "close")
            .method(method, body?.toByteArray()?.toRequestBody("application/json".toMediaType()))
        token?.let { request.header("Authorization", "Bearer $it") }
        // The reply body must be JSON or parsing throws; use closes the response after it is read.
        return http.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    private fun openApi(method: String, path: String, body: String? = null, token: String? = null) =
        send(method, "/open-api/v1/rest$path", body, token).getJSONObject("data")

    private fun token(): String {
        // startTokenTime is called before each token request, since the route answers a second
        // request from the same address within its window with 401.
        startTokenTime()
        // The token sits two data levels down, in the route's own data.
        return openApi("GET", "/bridge/access_token").getJSONObject("data").getString("token")
    }

    @Test
    fun accessTokenOnlyOncePerAddressInItsWindow() {
        startTokenTime()
        val first = openApi("GET", "/bridge/access_token")
        assertEquals(0, first.getInt("error"))
        // verifyToken must accept what the route issued.
        assertTrue(verifyToken(first.getJSONObject("data").getString("token")))
        // The second request in the same window is refused with 401.
        assertEquals(401, openApi("GET", "/bridge/access_token").getInt("error"))
    }

    @Test
    fun bridgeInfoWantsJsonContentType() {
        val info = openApi("GET", "/bridge")
        // the device stand-in has no licence, so no MAC: the route answers server error
        assertEquals(500, info.getInt("error"))
        // Without a Content-Type header the same route answers 400 instead of the 500 above. This
        // reply is parsed whole, so its data is read here.
        val plain = http.newCall(Request.Builder().url("http://127.0.0.1:8081/open-api/v1/rest/bridge").build())
            .execute().use { JSONObject(it.body!!.string()) }
        assertEquals(400, plain.getJSONObject("data").getInt("error"))
    }

    @Test
    fun bearerRoutesSetBrightnessAndVolume() {
        assertEquals(401, openApi("PUT", "/screen/brightness", """{"mode":"manual","value":42}""").getInt("error"))
        assertEquals(401, openApi("PUT", "/screen/brightness", """{"mode":"manual","value":42}""", "nope").getInt("error"))
        val token = token()
        assertEquals(0, openApi("PUT", "/screen/brightness", """{"mode":"manual","value":42}""", token).getInt("error"))
        assertEquals(42, SystemSettingManager.getLocalDisplayInfo().brightness)
        // A value of 101 is out of range and answers 400.
        assertEquals(400, openApi("PUT", "/screen/brightness", """{"mode":"manual","value":101}""", token).getInt("error"))
        // Volume goes through the bridge config route, not a volume route of its own.
        assertEquals(0, openApi("PUT", "/bridge/config", """{"volume":30}""", token).getInt("error"))
        assertEquals(30, SystemSettingManager.getLocalVolumeInfo().volume)
    }

    @Test
    fun thermostatsListAndUnknownSet() {
        val token = token()
        val list = openApi("GET", "/thermostats", token = token)
        assertEquals(0, list.getInt("error"))
        // With no thermostat systems stored, the list comes back as an empty JSON array, read here
        // as its text.
        assertEquals("[]", list.getJSONObject("data").getString("thermostats"))
        val set = openApi("PUT", "/thermostats/none", """{"target_setpoint":{"value":"20","scale":"c"}}""", token)
        // Setting a thermostat id that does not exist answers 400.
        assertEquals(400, set.getInt("error"))
    }

    @Test
    fun securityListEnableDisable() {
        val token = token()
        // An operation with every field null is enough to store a setting named Home.
        val operation = Operation(null, null, null, null, null)
        // Stored under the key for type 1, so only type 1 has a setting to enable.
        SecurityRepository.setSecuritySetting(SecurityRepository.getSecurityKeyByType(1), SecuritySetting("Home", listOf("d1"), operation))
        assertTrue(openApi("GET", "/security", token = token).getJSONObject("data").getString("securityList").contains("Home"))
        assertEquals(0, openApi("PUT", "/security/1/enable", "{}", token).getInt("error"))
        assertEquals(1, SecurityRepository.securityType)
        // Type 2 has no setting stored and is refused with 400.
        assertEquals(400, openApi("PUT", "/security/2/enable", "{}", token).getInt("error"))
        assertEquals(0, openApi("PUT", "/security/disable", "{}", token).getInt("error"))
        // Disabling sets securityType back to 0.
        assertEquals(0, SecurityRepository.securityType)
    }

    @Test
    fun themeImageUploadLandsInItsFolder() {
        // The upload body nests a JSON string inside data, holding the base64 image and its file
        // name. encrypt false with an empty iv sends it as plain text.
        val data = JSONObject().put("data", "aGVsbG8=").put("fileName", "a.png").toString()
        val body = JSONObject().put("data", data).put("sequence", "1").put("deviceid", "d")
            .put("selfApikey", "k").put("iv", "").put("encrypt", false).toString()
        // No bearer token is sent, and the theme route still answers 0.
        assertEquals(0, send("POST", "/theme/upload_main_bkim", body).getInt("error"))
        val files = File(app.filesDir, "ckimages").listFiles()!!
        assertEquals(1, files.size)
        // The stored file holds a data URL: the png extension gives the image/png type, followed
        // by the base64 text as sent.
        assertEquals("data:image/png;base64,aGVsbG8=", files[0].readText())
    }

    private fun multipart(path: String, fileName: String, bytes: ByteArray, id: String? = null, token: String? = null): JSONObject {
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .apply { id?.let { addFormDataPart("id", it) } }
            .addFormDataPart("file", fileName, bytes.toRequestBody("application/octet-stream".toMediaType()))
            .build()
        // post with a MultipartBody sets the multipart Content-Type itself, so no header is added
        // here.
        val request = Request.Builder().url("http://127.0.0.1:8081$path").post(body)
        token?.let { request.header("Authorization", "Bearer $it") }
        return http.newCall(request.build()).execute().use { JSONObject(it.body!!.string()) }
    }

    @Test
    fun audioUploadRenameDelete() {
        val dir = File(app.filesDir, "ckAudio")
        // A .txt file is refused with 400, while the same id with .mp3 is taken.
        assertEquals(400, multipart("/audio/v2/upload", "bell.txt", byteArrayOf(1), "custom1").getInt("error"))
        assertEquals(0, multipart("/audio/v2/upload", "bell.mp3", byteArrayOf(1, 2), "custom1").getInt("error"))
        // The repository records the uploaded name under the id.
        assertEquals("bell.mp3", RingtoneV2Repository.getCustomRingtone("custom1")!!.fileName)
        assertEquals(0, send("POST", "/audio/v2/rename", """{"id":"custom1","fileName":"door.mp3"}""").getInt("error"))
        assertTrue(File(dir, "door.mp3").exists())
        // A new name with a parent directory part is refused with 400.
        assertEquals(400, send("POST", "/audio/v2/rename", """{"id":"custom1","fileName":"../x.mp3"}""").getInt("error"))
        assertEquals(0, send("DELETE", "/audio/v2/delete/custom1").getInt("error"))
        assertFalse(File(dir, "door.mp3").exists())
        // The second delete finds no ringtone under custom1 and answers 404.
        assertEquals(404, send("DELETE", "/audio/v2/delete/custom1").getInt("error"))
    }

    @Test
    fun renameToAnotherRingtonesNameKeepsItsFile() {
        val dir = File(app.filesDir, "ckAudio")
        assertEquals(0, multipart("/audio/v2/upload", "bell.mp3", byteArrayOf(1), "custom1").getInt("error"))
        assertEquals(0, multipart("/audio/v2/upload", "door.mp3", byteArrayOf(2), "custom2").getInt("error"))
        // Renaming custom1 onto custom2's file name is refused with 400, and door.mp3 still holds
        // custom2's single byte, 2.
        assertEquals(400, send("POST", "/audio/v2/rename", """{"id":"custom1","fileName":"door.mp3"}""").getInt("error"))
        assertEquals(listOf<Byte>(2), File(dir, "door.mp3").readBytes().toList())
    }

    @Test
    fun apiFileUploadDownloadList() {
        val token = token()
        val uploaded = multipart("/api/upload", "../notes.txt", "hi".toByteArray(), token = token)
        assertEquals("success", uploaded.getString("status"))
        // The external files dir when there is one, otherwise the internal files dir, used as the
        // file routes' root.
        val root = app.getExternalFilesDir(null) ?: app.filesDir
        // The upload lands in the root under its bare name: "../notes.txt" becomes notes.txt
        // directly in the root, and the reply gives that absolute path.
        assertEquals(File(root, "notes.txt").absolutePath, uploaded.getString("file"))
        val download = http.newCall(Request.Builder().url("http://127.0.0.1:8081/api/download/notes.txt")
            .header("Authorization", "Bearer $token").build()).execute()
        assertEquals("hi", download.use { it.body!!.string() })
        // These routes answer with a top-level status field rather than the data wrapper that
        // openApi unwraps.
        val list = send("GET", "/api/files", token = token)
        assertEquals("success", list.getString("status"))
        // The first listed file is the one just uploaded.
        assertEquals("notes.txt", list.getJSONArray("files").getJSONObject(0).getString("name"))
    }

    @Test
    fun apiFilesWantBearerToken() {
        val root = app.getExternalFilesDir(null) ?: app.filesDir
        // A file already in the root gives the download request something real to refuse.
        File(root, "kept.txt").writeText("kept")
        // With a wrong token the upload reports error and writes nothing.
        assertEquals("error", multipart("/api/upload", "other.txt", "hi".toByteArray(), token = "nope").getString("status"))
        assertFalse(File(root, "other.txt").exists())
        assertEquals("error", send("GET", "/api/download/kept.txt", token = "nope").getString("status"))
        // With no token at all, the listing also reports error.
        assertEquals("error", send("GET", "/api/files").getString("status"))
    }

    @Test
    fun sseBridgeWantsIssuedToken() {
        // The token goes in the access_token query parameter. Only the status code is read, and
        // use closes the response, so the test does not wait on the event stream.
        val sse = { accessToken: String ->
            http.newCall(Request.Builder().url("http://127.0.0.1:8081/open-api/v1/sse/bridge?access_token=$accessToken").build())
                .execute().use { it.code }
        }
        assertEquals(401, sse("nope"))
        // A token issued by the token route opens the stream with 200.
        assertEquals(200, sse(token()))
    }
}

/** Stands for the device's AndroidKeyStore, which the JVM lacks: SecureConfigManager only asks it for a master key. */
class DeviceKeyStore : Provider("AndroidKeyStore", "1", "device key store") {
    init {
        // Maps the KeyStore type AndroidKeyStore to Store and AES key generation to AesGenerator,
        // both by class name, which the provider framework loads on request.
        put("KeyStore.AndroidKeyStore", Store::class.java.name)
        put("KeyGenerator.AES", AesGenerator::class.java.name)
    }

    class AesGenerator : KeyGeneratorSpi() {
        /**
         * All three init forms are ignored, so every key made has the same size whatever the
         * caller asked for.
         */
        override fun engineInit(random: SecureRandom?) = Unit
        override fun engineInit(params: AlgorithmParameterSpec?, random: SecureRandom?) = Unit
        override fun engineInit(keysize: Int, random: SecureRandom?) = Unit
        /**
         * 32 random bytes give a 256-bit AES key.
         */
        override fun engineGenerateKey(): SecretKey = SecretKeySpec(ByteArray(32).also { SecureRandom().nextBytes(it) }, "AES")
    }

    class Store : KeyStoreSpi() {
        /**
         * Store keeps nothing: every lookup reports absent and every write is dropped, so a key
         * lives only in the object AesGenerator returned.
         */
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
        /**
         * Loading reads nothing and accepts any stream or password, so opening the store always
         * succeeds with it empty.
         */
        override fun engineLoad(stream: java.io.InputStream?, password: CharArray?) = Unit
    }
}
