/*
 * Defines the fixed action strings that name the messages of the sys module. Each one is prefixed
 * "sys.", matching the module name given to BaseWsModule in SysModule. Requests, their matching
 * Rsp replies and pushed Notify messages are all plain string constants, so sender and receiver
 * must agree on the exact text.
 */
package com.galrenex.localweb.web.modules.sys

/**
 * Every entry is a const val, so its value is inlined wherever it is used, and changing a string
 * means rebuilding every caller. The string, not the constant name, is what identifies the
 * message.
 */
object SysActions {
    const val LOGIN = "sys.login"
    const val INIT_BRIDGE = "sys.initBridge"
    /**
     * The value reads authRequireNotify, without the d in the constant name, and must be matched
     * exactly as written.
     */
    const val AUTH_REQUIRED_NOTIFY = "sys.authRequireNotify"
    const val FORGOT_PASSWORD_NOTIFY = "sys.forgotPasswordNotify"
    const val INFO_NOTIFY = "sys.infoNotify"
    const val SET_FORGOT_PASSWORD_STATE = "sys.setForgotPasswordState"
    const val SET_PASSWORD = "sys.setPassword"
    const val GENERATE_RESET_CODE = "sys.generateResetCode"
    const val VERIFY_RESET_CODE = "sys.verifyResetCode"
    /**
     * Each Rsp constant is its request name with Rsp appended. For example, sys.login becomes
     * sys.loginRsp, and sys.setPassword becomes sys.setPasswordRsp.
     */
    const val LOGIN_RSP = "sys.loginRsp"
    const val INIT_BRIDGE_RSP = "sys.initBridgeRsp"
    const val SET_PASSWORD_RSP = "sys.setPasswordRsp"
    const val SET_FORGOT_PASSWORD_STATE_RSP = "sys.setForgotPasswordStateRsp"
    const val GENERATE_RESET_CODE_RSP = "sys.generateResetCodeRsp"
    const val VERIFY_RESET_CODE_RSP = "sys.verifyResetCodeRsp"
    const val RESET_SECURITY_CODE = "sys.resetSecurityCode"
    const val SET_SECURITY_CODE = "sys.setSecurityCode"
    const val CHECK_FIRMWARE = "sys.checkFirmware"
    const val SET_RELAY = "sys.setRelay"
    const val RELAY_INFO_NOTIFY = "sys.relayInfoNotify"
    /**
     * The constant name and the value differ: the name says web language, but the action string is
     * sys.setLanguage.
     */
    const val SET_WEB_LANGUAGE = "sys.setLanguage"
    const val SCREEN_INFO_NOTIFY = "sys.screenInfoNotify"
    const val WALLPAPER_INFO_NOTIFY = "sys.wallpaperInfoNotify"
    const val RINGTONE_INFO_NOTIFY = "sys.ringtoneInfoNotify"
    const val SCREEN_SAVER_INFO_NOTIFY = "sys.screenSaverInfoNotify"
    const val SET_WALLPAPER_BLUR = "sys.setWallpaperBlur"
    const val SET_WALLPAPER_BLUR_RSP = "sys.setWallpaperBlurRsp"
    const val PREVIEW_RINGTONE = "sys.previewRingtone"
    const val PREVIEW_RINGTONE_RSP = "sys.previewRingtoneRsp"
    const val REBOOT = "sys.reboot" // 设备重启
    const val RESET = "sys.reset"
    const val GUEST_MODE = "sys.guestMode"
    /**
     * Here timezone is all lower case, while SET_TIME_ZONE uses setTimeZone, so copy the casing of
     * each value exactly.
     */
    const val TIME_ZONE_INFO_NOTIFY = "sys.timezoneInfoNotify"
    const val SET_TIME_ZONE = "sys.setTimeZone"
    const val PERF_INFO_NOTIFY = "sys.perfInfoNotify"
    const val HUMITURE_SOURCE = "sys.humitureSource"
    /**
     * The value is sys.panelUnit, shorter than the constant name, so look it up by value when
     * matching incoming actions.
     */
    const val PANEL_TEMP_UNIT = "sys.panelUnit"
    const val HUMITURE_SOURCE_NOTIFY = "sys.humitureSourceNotify"
    const val SET_WEBSITES = "sys.setWebsites"
    const val SWITCH_ZIGBEE_NETWORK_ROLE = "sys.switchZigbeeNetworkRole" // 切换zigbee network role
    const val SET_TURBO_MODE = "sys.setTurboMode" // 切换turboMode
    const val GET_WEATHER = "sys.getWeather" // 获取天气

    const val FEEDBACK = "sys.feedback" // 反馈
    const val GET_CURRENT_TIMESTAMP = "sys.getCurrentTimestamp"
    /**
     * The action string is sys.setName; the NSP part of the constant name does not appear in the
     * value.
     */
    const val SET_NSP_NAME = "sys.setName"
    const val DISARMED_SECURITY_CODE = "sys.disarmedSecurityCode"
    const val SET_LOCATION = "sys.setLocation"
    const val LOCATION_NOTIFY = "sys.locationNotify"
    const val WEATHER_NOTIFY = "sys.weatherNotify"


    const val SET_SWITCHES_OUTLET_NAME = "sys.setSwitchesOutletName"
    const val SWITCHES_OUTLET_NAME_NOTIFY = "sys.switchesOutletNameNotify"


    const val CUSTOM_DOMAIN_NOTIFY = "sys.customDomainNotify"
    const val SET_CUSTOM_DOMAIN = "sys.setCustomDomain"
}
