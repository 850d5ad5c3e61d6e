/*
 * Wraps schedule slots; equality compares the slot lists in order.
 */
package com.galrenex.thermostatsystem.model

data class ScheduleConfig(val slots: List<ScheduleSlot>)
