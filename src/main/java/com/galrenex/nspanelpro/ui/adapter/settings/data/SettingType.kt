/*
 * Lists the kinds of settings entry, each carrying a fixed integer value.
 */
package com.galrenex.nspanelpro.ui.adapter.settings.data

enum class SettingType(val value: Int) {
    WIFI(0),
    BLE(1),
    ACCOUNT(2),
    TIMEZONE(3),
    WEATHER(4),
    DISPLAY(5),
    LANGUAGE(6),
    VOLUME(7),
    /**
     * From this entry on, ordinal and value differ, so they cannot be swapped for each other.
     */
    SYS_SETTINGS(13),
    ABOUT(8),
    THERMOSTAT_SYSTEM(14),
    LOCAL_WEB(15),
    WIFI_MANAGER(9),
    ACCOUNT_CAST(10),
    ACCOUNT_CUBE(11),
    TIMEZONE_MANAGER(12)
}
