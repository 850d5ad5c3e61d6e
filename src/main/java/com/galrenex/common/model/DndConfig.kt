package com.galrenex.common.model

/**
 * DND configuration.
 *
 * @param manual Manual DND settings.
 * @param schedule Schedule DND settings. See [ScheduleDnd] for details.
 * @param reason Indicates why DND is currently active: [DndActiveReason.MANUAL] or
 * [DndActiveReason.SCHEDULE].
 * @param allowTypes Which notification types are allowed through DND.
 */
data class DndConfig(
    val manual: ManualDnd,
    val schedule: ScheduleDnd,
    val reason: DndActiveReason,
    val allowTypes: Set<DndNotifyType>
)

fun DndConfig.toProtocolMap(): Map<String, Any> = buildMap {
    put("manual", mapOf("enabled" to manual.enabled))
    put("reason", reason.name)

    val scheduleMap = buildMap<String, Any> {
        put("enabled", schedule.enabled)
        // Days go out as numbers 0 to 6 in ascending order, so equal day sets always serialize
        // identically.
        put("repeat", schedule.repeat.map { it.value }.sorted())
        if (schedule.timeRange.isValid) {
            put(
                "timeRange", mapOf(
                    "start" to schedule.timeRange.start!!.toString(),
                    "end" to schedule.timeRange.end!!.toString()
                )
            )
        } else {
            // An incomplete range is still sent, with both ends as empty strings.
            put("timeRange", mapOf("start" to "", "end" to ""))
        }
    }
    put("schedule", scheduleMap)

    put("allowTypes", allowTypes.map { it.raw })
}
