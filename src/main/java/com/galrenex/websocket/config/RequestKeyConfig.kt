/*
 * Builds a fixed list of rules, each naming one or more request keys through KeyCondition entries.
 * Most conditions give only a key, while the getMaintenceInfo condition also carries the value
 * "get". Only the oneKwh rule sets a field beyond its conditions: it excludes the values "start"
 * and "stop" for each of four UIIDs.
 */
package com.galrenex.websocket.config

/**
 * This is a top-level value, built once on first use. Every rule leaves excludeUiids and
 * includeUiids empty, so the oneKwh exclusions are its only UIID-specific data.
 */
val requestKeyConfig = listOf(
        RequestKeyRule(
            conditions = listOf(KeyCondition("pairingMode"), KeyCondition("pairingModeTimeout"))
        ),
        RequestKeyRule(
            conditions = listOf(KeyCondition("updateFabricList"))
        ),
        RequestKeyRule(
            conditions = listOf(KeyCondition("getHistory"))
        ),
        RequestKeyRule(
            conditions = listOf(KeyCondition("history"))
        ),
        RequestKeyRule(
            conditions = listOf(KeyCondition("oneKwh")),
            uiidValueExclusions = listOf(
                UiidValueExclusion(
                    uiid = 7054,
                    excludeValues = listOf(
                        "start",
                        "stop"
                    )
                ),
                UiidValueExclusion(
                    uiid = 7020,
                    excludeValues = listOf(
                        "start",
                        "stop"
                    )
                ),
                UiidValueExclusion(
                    uiid = 7021,
                    excludeValues = listOf(
                        "start",
                        "stop"
                    )
                ),
                UiidValueExclusion(
                    uiid = 7022,
                    excludeValues = listOf(
                        "start",
                        "stop"
                    )
                )
            )
        ),
        RequestKeyRule(
            conditions = listOf(KeyCondition("NO_SAVE_DB"), KeyCondition("getMaintenceInfo", "get"))
        ),
        RequestKeyRule(
            conditions = listOf(KeyCondition("hundredDaysKwh"))
        )
    )
