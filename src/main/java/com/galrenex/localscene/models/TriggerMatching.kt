package com.galrenex.localscene.models

import android.icu.util.Calendar
import android.icu.util.TimeZone
import com.galrenex.common.manager.device.DeviceStatusManager
import com.galrenex.common.protocol.functions.MultiSwitchFunction

/**
 * Numbers compare by value (1 equals 1.0); maps and lists must match in size and element by element.
 */
fun checkTriggerSame(value: Any?, source: Any?): Boolean = when {
    // Numbers compare as Double, so Int 1 equals Double 1.0.
    value is Number && source is Number -> value.toDouble() == source.toDouble()
    // A key absent from source reads as null there, so it matches only a null value under the same
    // key.
    value is Map<*, *> && source is Map<*, *> -> value.size == source.size && value.keys.all { checkTriggerSame(value[it], source[it]) }
    value is List<*> && source is List<*> -> value.size == source.size && value.indices.all { checkTriggerSame(value[it], source[it]) }
    else -> value == source
}

/**
 * Outlet to state; non-map entries are skipped, a later entry for the same outlet wins, and
 * non-list input gives an empty map.
 */
private fun channels(switches: Any?): Map<Int, String> =
    (switches as? List<*>)?.filterIsInstance<Map<*, *>>()?.map { MultiSwitchFunction.SwitchChannel.fromMap(it) }
        ?.associate { it.outlet to it.switch } ?: emptyMap()

/**
 * A switches trigger matches when every channel it names (within the device's channel count) now has
 * the named state and at least one of them did not have it before.
 */
fun checkSwitchesTriggerItemSame(value: Any, oldSwitches: Any?, newSwitches: Any?, switchCount: Int): Boolean {
    // Outlets at or above switchCount are ignored; with none left, the trigger never matches.
    val required = channels(value).filterKeys { it < switchCount }
    if (required.isEmpty()) return false
    val now = channels(newSwitches)
    val before = channels(oldSwitches)
    // Every named channel must now match and at least one must have changed, so a repeated report
    // of the same state does not fire again.
    return required.all { (outlet, state) -> now[outlet] == state } && required.any { (outlet, state) -> before[outlet] != state }
}

/** Every required channel has its state among the current channels. */
fun checkSwitchesCondition(current: List<MultiSwitchFunction.SwitchChannel>, required: List<MultiSwitchFunction.SwitchChannel>): Boolean =
    required.all { it in current }

fun hasSwitch(command: Map<String, Any>): Boolean = command.containsKey("switch") || command.containsKey("switches")

/**
 * Resolves "flip" (the opposite of the channel's current state) and "keep" (its current state) against
 * the device's status.
 */
fun dealSwitchFlip(deviceId: String, command: Map<String, Any>): Map<String, Any> {
    val status = DeviceStatusManager.getStatus(deviceId)
    // With the current state unknown, "flip" gives "on" and "keep" gives "off".
    fun resolve(wanted: Any?, current: Any?): Any? = when (wanted) {
        "flip" -> if (current == "on") "off" else "on"
        "keep" -> current ?: "off"
        else -> wanted
    }
    val result = command.toMutableMap()
    // resolve returns null only for a null wanted, which let already excludes.
    command["switch"]?.let { result["switch"] = resolve(it, status["switch"])!! }
    (command["switches"] as? List<*>)?.let { list ->
        val current = channels(status["switches"])
        result["switches"] = list.filterIsInstance<Map<*, *>>().map { item ->
            val outlet = (item["outlet"] as? Number)?.toInt() ?: 0
            // Each channel is rebuilt with only outlet and switch, so any other keys of the item
            // are dropped.
            mapOf("outlet" to outlet, "switch" to resolve(item["switch"], current[outlet]))
        }
    }
    return result
}

private fun nextMillis(zone: TimeZone, hour: Int, minute: Int): Long {
    val calendar = Calendar.getInstance(zone)
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    calendar.set(Calendar.SECOND, 0)
    calendar.set(Calendar.MILLISECOND, 0)
    // A time equal to now also moves to the next day, so the result is always later than now, e.g.
    // 08:00 asked at 09:15 gives 08:00 tomorrow.
    if (calendar.timeInMillis <= System.currentTimeMillis()) calendar.add(Calendar.DAY_OF_MONTH, 1)
    return calendar.timeInMillis
}

/** The next time it is hour:minute UTC (repeat timers are stored in UTC). */
fun getNextTimeMillis(hour: Int, minute: Int): Long = nextMillis(TimeZone.getTimeZone("UTC"), hour, minute)

/** The next time it is hour:minute in the panel's time zone (effect sections are local times). */
fun getNextLocalTimeMillis(hour: Int, minute: Int): Long = nextMillis(TimeZone.getDefault(), hour, minute)
