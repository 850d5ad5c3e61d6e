package com.galrenex.syncdevicestoha

import com.galrenex.common.service_manager.ISyncDevicesToHAService.CertificateType
import com.galrenex.common.service_manager.ISyncDevicesToHAService.CertificateUploadRequest
import com.galrenex.common.setting_config.SecureConfigManager
import com.galrenex.syncdevicestoha.certificate.CertificateManager
import com.galrenex.testing.DeviceKeyStore
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Certificates for the HA broker: an upload is stored under filesDir with its name kept, a delete removes it; an oversized file is refused. */
@RunWith(RobolectricTestRunner::class)
class CertificateTest {
    @Test
    fun uploadAndDelete() {
        val app = RuntimeEnvironment.getApplication()
        DeviceKeyStore.install()
        SecureConfigManager.initialize(app)
        val service = Robolectric.buildService(SyncDevicesToHAService::class.java).create().get()
        // Only the PEM framing. The stored bytes are compared as given.
        val pem = "-----BEGIN CERTIFICATE-----\nMIIB\n-----END CERTIFICATE-----\n".toByteArray()
        val certificates = CertificateManager.getInstance(app)

        assertTrue(service.handleUploadedCertificate(app, CertificateUploadRequest(pem, CertificateType.CA, "ha-ca.pem", pem.size)))
        assertArrayEquals(pem, File(certificates.getCACertificatePath()!!).readBytes())
        // The original file name is kept in the auth info.
        assertEquals("ha-ca.pem", certificates.getAuthTypeInfoJson()["caCrtName"])

        assertTrue(service.handleDeleteCertificate(app, CertificateType.CA))
        assertNull(certificates.getCACertificatePath())
        // After a delete the name reads as "", not as absent.
        assertEquals("", certificates.getAuthTypeInfoJson()["caCrtName"])

        // The declared size (11 × 1024 × 1024 = 11,534,336) is what is refused, although the bytes
        // themselves are small.
        assertFalse(service.handleUploadedCertificate(app, CertificateUploadRequest(pem, CertificateType.CLIENT_KEY, "big.key", 11 * 1024 * 1024)))
        // A refused upload leaves nothing stored.
        assertNull(certificates.getClientPrivateKeyPath())
    }
}
