package com.galrenex.common.model

import org.junit.Assert.assertEquals
import org.junit.Test

/** A local scene's timer trigger is reported by its code, and each code names one trigger. */
class LocalSceneTriggerTest {
    @Test
    fun eachTriggerHasItsOwnCode() {
        for (trigger in LocalSceneTrigger.entries) {
            assertEquals(listOf(trigger), LocalSceneTrigger.entries.filter { it.code == trigger.code })
        }
    }
}
