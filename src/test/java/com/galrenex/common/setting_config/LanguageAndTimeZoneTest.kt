package com.galrenex.common.setting_config

import com.galrenex.common.repository.CommonDataRepository
import com.galrenex.common.setting_config.data.LocalLanguageInfo
import com.galrenex.common.setting_config.language.languageList
import com.google.gson.Gson
import com.galrenex.common.utils.TimeZoneUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The chosen language and time zone are kept; half-hour zones keep their minutes. */
@RunWith(RobolectricTestRunner::class)
class LanguageAndTimeZoneTest {
    @Before
    fun setUp() {
        TestKeyStore.install()
        SecureConfigManager.initialize(RuntimeEnvironment.getApplication())
    }

    @Test
    fun languageIsStored() {
        val context = RuntimeEnvironment.getApplication()
        // Before any choice the language tag is "en".
        assertEquals("en", LocalLanguageManager.getMyLocalLanguageInfo(context).tag)
        val german = languageList.first { it.tag == "de-DE" }

        assertTrue(LocalLanguageManager.setAndApplyLanguage(german))

        assertEquals(german, LocalLanguageManager.getMyLocalLanguageInfo(context))
        // The choice is stored as JSON in CommonDataRepository and parses back to an equal object.
        assertEquals(german, Gson().fromJson(CommonDataRepository.getLocalLanguageInfo(), LocalLanguageInfo::class.java))
    }

    @Test
    fun timeZoneIsSetWithHalfHourOffsets() {
        // This sets the system zone and the stored zone info together.
        TimeZoneUtil.setSystemTimeZoneAndLocalTimeZoneInfo("Asia/Kolkata")

        assertEquals("Asia/Kolkata", TimeZoneUtil.getLocalTimeZoneInfo().timeZoneId)
        val zones = TimeZoneUtil.getSystemTimeZoneList().associateBy { it.timeZoneId }
        // Exactly one zone is marked current, the one just set.
        assertEquals(listOf("Asia/Kolkata"), zones.values.filter { it.isCurrentTimeZone }.map { it.timeZoneId })
        // Offsets keep their minutes instead of rounding to the hour: +5:30, +5:45 and +9:30.
        assertEquals("UTC+5:30", zones.getValue("Asia/Kolkata").utcZone)
        assertEquals("UTC+5:45", zones.getValue("Asia/Katmandu").utcZone)
        assertEquals("UTC+9:30", zones.getValue("Australia/South").utcZone)
    }
}
