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
