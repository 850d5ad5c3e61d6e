package com.galrenex.common.model

/** Indicates why a device's DND is currently in effect. */
enum class DndActiveReason {
    /** DND was turned on manually. */
    MANUAL,
    /** DND is active because of a schedule. */
    SCHEDULE
}
