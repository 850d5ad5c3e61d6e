/*
 * Lists the screen background themes, each paired with the string used to look it up, with weather
 * as the fallback.
 */
package com.galrenex.common.manager.screenbackground

enum class THEME_KEY(val value: String) {
    SCREEN_THEME_WEATHER("weather"),
    SCREEN_THEME_SYSTEM("system"),
    SCREEN_THEME_VERNAL("vernal"),
    SCREEN_THEME_SUMMERY("summery"),
    SCREEN_THEME_AUTUMNAL("autumnal"),
    SCREEN_THEME_WINTRY("wintry"),
    SCREEN_THEME_SEA("sea"),
    SCREEN_THEME_AURORA("aurora"),
    SCREEN_THEME_DIY("diy");

    companion object {
        fun fromValue(value: String): THEME_KEY? {
            // Matching is exact and case-sensitive, so an input such as "Weather" returns null and
            // the caller must fall back to default().
            return values().find { it.value == value }
        }
        
        fun default(): THEME_KEY {
            return SCREEN_THEME_WEATHER
        }
    }
}
