package com.galrenex.matterhub

import android.content.Intent
import android.os.Looper
import android.provider.Settings
import cloud.CloudStandIn
import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.repository.UserRepository
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.common.static_message.StaticDataManager
import com.galrenex.matterhub.chip.MatterClientManager
import com.galrenex.matterhub.controllerInfo.ControllerInfo
import com.google.gson.Gson
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.security.cert.CertificateFactory
import java.security.cert.X509Certificate
import java.time.Duration
import java.util.Base64

/** Start: a logged-in panel's hub gets a node id and a certificate for its CSR from the cloud, then builds its controller. */
@RunWith(RobolectricTestRunner::class)
class MatterHubStartTest {
    @Test
    fun startObtainsCertificateAndBuildsController() {
        val cloud = CloudStandIn()
        System.setProperty("panel.cloud", cloud.baseUrl())
        try {
            val app = RuntimeEnvironment.getApplication()
            // A fixed ANDROID_ID and versionName, so the start reads known values.
            Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "0123456789abcdef")
            shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "4.10.0"
            // Must come before SecureConfigManager.initialize, which asks AndroidKeyStore for its
            // master key.
            TestKeyStore.install()
            SecureConfigManager.initialize(app)
            StaticDataManager.initialize(app)
            // An apikey makes the panel count as logged in.
            UserRepository.getInstance(app).setUserInfo(UserRepository.UserInfo(apikey = "user-key"))
            Robolectric.buildService(MatterHubService::class.java, Intent(MatterHubService.START_MATTER_HUB_SERVICE)).create().startCommand(0, 1)
            // idleFor moves Robolectric's clock 3 s forward, running main-looper work posted with
            // delays up to then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val end = System.currentTimeMillis() + 20_000
            // The controller is built off the main thread, so this waits in real time; after 20 s
            // it falls through to assertNotNull.
            while (MatterClientManager.getDeviceController() == null && System.currentTimeMillis() < end) Thread.sleep(50)

            assertNotNull(MatterClientManager.getDeviceController())
            val info = Gson().fromJson(CommonDataRepository.getMatterHubControllerInfo(), ControllerInfo::class.java)
            val x509 = CertificateFactory.getInstance("X.509")
            val root = x509.generateCertificate(cloud.matterRootCert().inputStream()) as X509Certificate
            val noc = x509.generateCertificate(Base64.getDecoder().decode(info.noc).inputStream()) as X509Certificate
            // Throws unless the node certificate is signed by the cloud's root key.
            noc.verify(root.publicKey)
            // The certificate must carry the very public key the hub stored, the one its CSR sent.
            assertArrayEquals(Base64.getDecoder().decode(info.publicKey_base64), noc.publicKey.encoded)
        } finally {
            // Runs even when an assertion fails, so the cloud is stopped and the property cleared
            // for other tests.
            cloud.stop()
            System.clearProperty("panel.cloud")
        }
    }
}
