/*
 * Declares compile-time string constants inside a companion object, so callers use them as
 * ConfigConstants.NAME without creating an instance. Most values repeat their constant's name, but
 * some differ, such as camelCase values or a display text. Code that reads or writes these strings
 * sees the value, not the Kotlin name. Comment regions group the constants into general settings
 * and device settings.
 */
package com.galrenex.common.setting_config

/**
 * The class has no members outside its companion object, so an instance carries no state and is
 * never needed to reach the constants.
 */
class ConfigConstants {

    companion object {

        /**
         * Because these are const val, the compiler inlines each value into the code that uses it,
         * so code built against an old value keeps that old string until it is recompiled.
         */
        const val WAKE_UP_SCREEN_BROADCAST = "WAKE_UP_SCREEN_BROADCAST"

        const val LOCAL_WEB_PENDING_REPORT_FIELDS = "LOCAL_WEB_PENDING_REPORT_FIELDS"
        const val LOCAL_WEB_PENDING_TAGS_REPORT = "LOCAL_WEB_PENDING_TAGS_REPORT"

        /**
         * 本地配置: 主屏 DIY 背景图相关
         */
        const val MAIN_SCREEN_DIY_BKIMAGE_ID = "MAIN_SCREEN_DIY_BKIMAGE_ID"
        /**
         * Together with the id above, this groups the keys for the home-screen background image:
         * its id, original file name, stored size and blurred copy.
         */
        const val MAIN_SCREEN_DIY_BKIMAGE_ORIGINAL_FILE_NAME = "MAIN_SCREEN_DIY_BKIMAGE_ORIGINAL_FILE_NAME"
        const val DIY_IMAGE_LOCAL_STROAGE_SIZE = "DIY_IMAGE_LOCAL_STROAGE_SIZE"
        const val DIY_IMAGE_BLUR_LOCAL_STROAGE_KEY = "DIY_IMAGE_BLUR_LOCAL_STROAGE_KEY"

        //region 【 通用配置 】
        const val CURRENT_USER_MESSAGE = "CURRENT_USER_MESSAGE"
        const val IS_LOGGED_IN = "IS_LOGGED_IN"
        const val INIT_DEVICE_SYSTEM_PARAMS = "INIT_DEVICE_SYSTEM_PARAMS"
        const val IS_DONT_REMIND_LOGIN = "IS_DONT_REMIND_LOGIN"
        const val LAST_REMIND_TIME_KEY = "LAST_REMIND_TIME_KEY"
        /**
         * Unlike its neighbours, this value ends with an underscore, so any key built by appending
         * text to it keeps that underscore before the appended part.
         */
        const val OTA_INFO = "OTA_INFO_"
        /**
         * The value is "panelUnit", not the constant's name, so anything that looks up this entry
         * by its literal string must use "panelUnit".
         */
        const val TEMPERATURE_UNIT = "panelUnit"
        const val SYSTEM_COUNTYR_REGION = "SYSTEM_COUNTYR_REGION"
        const val OTA_STORAGE_ENOUGH = "OTA_STORAGE_ENOUGH"
        const val OTA_STORAGE_LACK_BYTES = "OTA_STORAGE_LACK_BYTES"
        const val OTA_LAST_CHECK_TIME = "OTA_LAST_CHECK_TIME"
        const val OTA_REMOTE_STATE = "OTA_REMOTE_STATE"
        const val OTA_INSTALL_APK_FLAG = "OTA_INSTALL_APK_FLAG"
        const val WAS_APP_IN_BACKGROUND = "WAS_APP_IN_BACKGROUND"
        const val TRACKING_DATA_RECORDS = "TRACKING_DATA_RECORDS"
        const val LOCAL_WEB_AUTH_TOKEN = "LOCAL_WEB_AUTH_TOKEN"
        const val LOCAL_WEB_LANGUAGE = "LOCAL_WEB_LANGUAGE"
        const val LAUNCHABLE_HOME_APP = "LAUNCHABLE_HOME_APP"
        const val HAS_BEEN_INIT_THEME = "HAS_BEEN_INIT_THEME"
        const val HAS_BEEN_SET_THEME = "HAS_BEEN_SET_THEME"
        const val ENABLE_ACCESSIBILITY_BUTTON = "ENABLE_ACCESSIBILITY_BUTTON"
        const val BACK_SERVICE_FLOATING_BUTTON_LOCAL = "BACK_SERVICE_FLOATING_BUTTON_LOCAL"
        const val OTA_PACKAGE_SIZE_ROM = "OTA_PACKAGE_SIZE_ROM"
        const val OTA_PACKAGE_SIZE_APK = "OTA_PACKAGE_SIZE_APK"
        const val OTA_PACKAGE_SIZE_CUBE = "OTA_PACKAGE_SIZE_CUBE"
        const val LAST_RUN_CRASHED = "LAST_RUN_CRASHED"
        const val HAS_READY_TERMUX_ENV = "HAS_READY_TERMUX_ENV"
        const val OTA_FAILURE_RECORDS = "OTA_FAILURE_RECORDS"
        const val HAS_USED_LOCAL_WEB = "HAS_USED_LOCAL_WEB"
        //endregion

        //region 【 设备配置 】
        const val UPDATE_PUSH_FLAG = "UPDATE_PUSH_FLAG"
        const val SCREEN_SAVER_LIST = "SCREEN_SAVER_LIST"
        /** 提示音配置 */
        const val CUSTOM_RINGTONE_LIST = "CUSTOM_RINGTONE_LIST"
        const val LOCAL_SETTING_VOLUME_INFO = "LOCAL_SETTING_VOLUME_INFO"
        const val LOCAL_SETTING_LANGUAGE_INFO = "LOCAL_SETTING_LANGUAGE_INFO"
        const val LOCAL_SETTING_TIMEZONE_INFO = "LOCAL_SETTING_TIMEZONE_INFO"
        const val LOCAL_SETTING_WEATHER_CITY_INFO = "LOCAL_SETTING_WEATHER_CITY_INFO"
        const val SCREEN_THEME_KEY = "SCREEN_THEME_KEY"
        const val LOCAL_SETTING_DISPLAY_INFO = "LOCAL_SETTING_DISPLAY_INFO"

        const val CHANNEL_WHITE_LIGHT_STROAGE_KYE = "CHANNEL_WHITE_LIGHT_STROAGE_KYE"

        /**
         * This is another camelCase value, like the temperature unit and the two sync-defense keys
         * below; the string, not the constant name, is what is stored and compared.
         */
        const val PROXIMITY_DISABLED = "proximityDisabled"
        const val KEY_SCREEN_PROTECTION_MIGRATED = "KEY_SCREEN_PROTECTION_MIGRATED "
        const val ENABLE_THERMOSTAT_SYSTEM_PANEL = "ENABLE_THERMOSTAT_SYSTEM_PANEL"
        const val THERMOSTAT_LOCAL_KEY = "THERMOSTAT_LOCAL_KEY"
        const val CURRENT_THERMOSTAT_SYSTEM_ID = "CURRENT_THERMOSTAT_SYSTEM_ID"
        /**
         * The value has no underscore between BLE and REMOTE, unlike the constant's name, so a
         * lookup by literal must match the value exactly.
         */
        const val LOCAL_SUB_DEVICES_BLE_REMOTE_CACHE = "LOCAL_SUB_DEVICES_BLEREMOTE_CACHE"

        const val LOCAL_DEVICE_THRESHOLD_CROSSING_MAP = "LOCAL_DEVICE_THRESHOLD_CROSSING_MAP"
        const val MIGRATE_HOMEPAGE_DEVICES_SUCCESS_FLAG = "MIGRATE_HOMEPAGE_DEVICES_SUCCESS_FLAG"
        const val LOCAL_WEB_CUSTOM_DOMAIN_INFO = "LOCAL_WEB_CUSTOM_DOMAIN_INFO"
        const val WS_DISPATCH_INFO = "WS_DISPATCH_INFO"
        const val WEBSITE_LIST = "WEBSITE_LIST"
        const val BLUETOOTH_ENABLED = "BLUETOOTH_ENABLED"
        const val DND_MODE_CONFIG = "DND_MODE_CONFIG"
        const val MASSAGE_BOARD_CONFIG = "MASSAGE_BOARD_CONFIG"
        const val UPLOAD_AUDIO_FILE_NAME = "UPLOAD_AUDIO_FILE_NAME"
        const val DEFAULT_SYNC_RELAY_TO_MATTER = "DEFAULT_SYNC_RELAY_TO_MATTER"
        const val PENDING_DELETION_SUB_DEVICE = "PENDING_DELETION_SUB_DEVICE"
        /**
         * This and the next constant use camelCase values that differ from their upper-case names.
         */
        const val SYNC_DEFENSE_TO_MATTER = "syncDefenseToMatter"
        const val SYNC_DEFENSE_TO_HA = "syncDefenseToHA"

        /**
         * Unlike the keys around it, this constant holds a readable name string rather than the
         * name of a setting.
         */
        const val MATTER_RELAY_DISPLAY_NAME = "NSPanel Pro-Relay"

        const val MATTER_HUB_CONTROLLER_INFO = "MATTER_HUB_CONTROLLER_INFO"
        const val ORIGINAL_TIMERS = "ORIGINAL_TIMERS"
        const val SUB_DEVICE_BIND_LOCAL_KEY = "SUB_DEVICE_BIND_LOCAL_KEY"
        const val FINISH_DEAL_OLD_DATA = "FINISH_DEAL_OLD_DATA"
        const val STORAGE_OPEN_API_DB = "STORAGE_OPEN_API_DB"
        /**
         * These five keys hold one countdown together: the end time in UTC, the remaining and
         * total milliseconds, the status and the local scene id. A saved countdown therefore spans
         * all five.
         */
        const val COUNTDOWN_UTC_END_TIME = "COUNTDOWN_UTC_END_TIME"
        const val COUNTDOWN_REMAINING_MILLIS = "COUNTDOWN_REMAINING_MILLIS"
        const val COUNTDOWN_TOTAL_MILLIS = "COUNTDOWN_TOTAL_MILLIS"
        const val COUNTDOWN_STATUS = "COUNTDOWN_STATUS"
        const val COUNTDOWN_LOCAL_SCENE_ID = "COUNTDOWN_LOCAL_SCENE_ID"

        /** 麦克风开关 */
        const val MICROPHONE_MUTE = "MICROPHONE_MUTE"
    }
}
