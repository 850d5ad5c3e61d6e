package com.veltaFen

import com.raltazo.ihomecare.DatabaseHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The camera library's local database (users and their cameras). */
@RunWith(RobolectricTestRunner::class)
class IHomeCareDatabaseTest {
    /** A fresh install has its built-in admin account, but not with a password written in the code. */
    @Test
    fun builtInAdminHasNoPasswordFromTheCode() {
        val db = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication())

        assertTrue(db.isUserExist("admin"))
        assertEquals(0, db.login("admin", "12345678", "0"))
    }
}
