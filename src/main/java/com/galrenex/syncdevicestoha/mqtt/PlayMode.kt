/*
 * Three play modes, each carrying its display text as value.
 */
package com.galrenex.syncdevicestoha.mqtt

enum class PlayMode(val value: String) {
    PlayOnce("Play once"),
    CustomDuration("Custom duration"),
    Loop("Loop")
}
