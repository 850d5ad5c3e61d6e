/*
 * Names the preference modes, each with a lowercase display string used for reverse lookup.
 */
package com.galrenex.common.model

enum class PreferenceName(val displayName: String) {
    COMFORTABLE("comfortable"),
    ENERGY_SAVING("energy_saving"),
    SLEEP("sleep"),
    HOME("home"),
    AWAY("away");

    companion object {
        fun fromDisplayName(displayName: String): PreferenceName? {
            // Returns null when no constant matches, and matching is case-sensitive.
            return PreferenceName.values().firstOrNull { it.displayName == displayName }
        }
    }
}
