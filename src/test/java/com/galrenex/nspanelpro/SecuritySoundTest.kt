package com.galrenex.nspanelpro

import android.media.SoundPool
import com.galrenex.common.manager.security.SecurityManager
import com.galrenex.common.model.Operation
import com.galrenex.common.model.SecuritySetting
import com.galrenex.common.repository.security.SecurityRepository
import com.galrenex.common.repository.security.SecurityRepository.SecurityType
import com.galrenex.common.service_manager.IWebSocketService
import com.galrenex.common.service_manager.ServiceManager
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.testing.DeviceKeyStore
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSoundPool.Playback

/** The security manager, started as the launcher starts it, loads its sounds from the app's packaged assets; arming plays the arming one. */
@RunWith(RobolectricTestRunner::class)
class SecuritySoundTest {
    @Test
    fun armingPlaysTheArmingSoundFromTheAppsAssets() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        // Only reportDeviceMessage gets an answer, a JSON object with error 0. Every other call
        // returns null, which the proxy can hand back only for methods with object return types.
        ServiceManager.webSocketService = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(IWebSocketService::class.java)) { _, method, _ ->
            if (method.name == "reportDeviceMessage") JSONObject().put("error", 0) else null
        } as IWebSocketService
        SecurityRepository.setSecuritySetting("securitySetting2", SecuritySetting("Away", listOf("door"), Operation(null, null, null, null, null)))
        val security = SecurityManager.getInstance(app).apply { initialize() }
        // Null when the arming sound failed to load from the assets.
        val armingSound = security.read<Int?>("defenseMusicId")
        assertNotNull("the arming sound did not load from the app's assets", armingSound)

        assertTrue(security.changeSecurityType(SecurityType.LeaveHome.value))
        // The shadow records every play, so a second sound played while arming fails the exact
        // list match.
        val played = shadowOf(security.read<SoundPool>("soundPool")).read<List<Playback>>("playedSounds")
        assertEquals(listOf(armingSound), played.map { it.soundId })
    }

    /**
     * getDeclaredField sees only the object's own class, not its superclasses. A field declared
     * elsewhere throws NoSuchFieldException.
     */
    @Suppress("UNCHECKED_CAST")
    private fun <T> Any.read(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this) as T
}
