package com.galrenex.common.repository

import com.galrenex.common.setting_config.SecureConfigManager
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.google.gson.JsonPrimitive
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The home page's device info lands in the settings store and is read back typed. */
@RunWith(RobolectricTestRunner::class)
class DeviceInfoRepositoryTest {
    @Test
    fun storesHomePageDeviceInfo() = runBlocking {
        val context = RuntimeEnvironment.getApplication()
        TestKeyStore.install()
        SecureConfigManager.initialize(context)
        // params is a nested object. Each of its keys is read back by name, with a type and a
        // default.
        val params = JsonParser.parseString("""{"guestMode":true,"messageBoard":"Back at six","websites":[{"url":"http://a"}]}""") as JsonObject

        DeviceInfoRepository.setDeviceInfo(context, mapOf("name" to JsonPrimitive("Hall panel"), "params" to params))

        // "Panel" is the fallback when no name is stored.
        assertEquals("Hall panel", DeviceInfoRepository.getNsPanelProName("Panel"))
        // javaObjectType is java.lang.Boolean rather than the primitive boolean class.
        assertEquals(true, DeviceInfoRepository.getDeviceInfoParam("guestMode", Boolean::class.javaObjectType, false))
        assertEquals("Back at six", DeviceInfoRepository.getDeviceInfoParamFlow<String>("messageBoard", String::class.java, "").first())
        // A TypeToken carries the generic list type, which a plain Class cannot express.
        val websites: List<Map<String, String>> = DeviceInfoRepository.getDeviceInfoParam("websites", object : TypeToken<List<Map<String, String>>>() {}.type, emptyList())
        assertEquals("http://a", websites.single()["url"])
    }
}
