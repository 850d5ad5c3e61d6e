/*
 * Defines the numeric error codes that WebSocket handlers put in the error field of their results,
 * grouped by module into ranges. System codes start at 10001, Zigbee at 20000, Remote at 30000,
 * eWeLink at 40000, HA MQTT at 50000, Matter at 60000, BTHome at 70000, security at 80000 and
 * screen unlock at 90000; 0 means success and 500 is the unknown error. getErrorMessage turns any
 * such code into a Chinese message through one when expression. The object holds only compile-time
 * constants and a pure function, so it keeps no state and needs no call order.
 */
package com.galrenex.localweb.web

/**
 * WebSocket 错误码常量
 */
object WsErrorCode {

    /** 本地网页未初始化 */
    const val LOCAL_WEB_NOT_INIT = 10001

    /** 未知错误 */
    const val UNKNOWN_ERROR = 500

    /** 客户端错误，可能因为缺少必要的参数或者参数格式不正确等 */
    const val CLIENT_ERROR = 10002

    /** 不支持的时区 */
    const val SYS_UNSUPPORTED_TIMEZONE = 10003

    /** 登录密码错误 */
    const val SYS_LOGIN_PASSWORD_ERROR = 10004

    /** at 无效 */
    const val SYS_LOGIN_AT_INVALID = 10005

    /** 原密码输入错误 */
    const val SYS_PASSWORD_RESET_WRONG_OLD = 10007

    /** 密码为空或无法解密 */
    const val SYS_PASSWORD_RESET_INVALID = 10008

    /** 重置密码正在进行中，请勿重复操作 */
    const val SYS_PASSWORD_RESET_IN_PROGRESS = 10009

    /** 重置未收到用户双击确认 */
    const val SYS_PASSWORD_RESET_NO_CONFIRM = 10010

    /** 验证码错误 */
    const val SYS_PASSWORD_RESET_WRONG_CODE = 10011

    /** 检查新版本失败 */
    const val SYS_CHECK_FIRMWARE_FAILED = 10012

    /** 网关升级失败 */
    const val SYS_FIRMWARE_UPGRADE_FAILED = 10013

    /** 当前状态不允许生成验证码 */
    const val SYS_PASSWORD_RESET_NOT_WAITING = 10014

    /** 当前状态不允许校验验证码 */
    const val SYS_PASSWORD_RESET_NOT_READY = 10015

    /** 无效的 state，仅支持 waiting / done */
    const val SYS_PASSWORD_RESET_INVALID_STATE = 10016

    /** token 不存在 */
    const val SYS_TOKEN_NOT_FOUND = 10017

    /** 检查OAT已禁用（无对应错误信息） */
    const val SYS_DISABLE_CHECK_OAT = 10018

    /** 检查OAT失败（无对应错误信息） */
    const val SYS_CHECK_OAT_FAILED = 10019

    // ---------------- Feedback / 位置 / 域名（10020 - 10023） ----------------
    /** 用户反馈提交失败 */
    const val SYS_FEEDBACK_SUBMIT_FAILED = 10020

    /** 创建工单失败 */
    const val SYS_FEEDBACK_CREATE_TICKET_FAILED = 10021

    /** 无法确认位置，请检查经纬度 */
    const val SYS_LOCATION_INVALID_LOCATION = 10022

    /** 自定义域名格式非法 */
    const val SYS_CUSTOM_DOMAIN_INVALID_FORMAT = 10023

    // ---------------- WiFi 模块 ----------------
    /** WiFi连接失败 */
    const val SYS_WIFI_CONNECT_FAILED = 10100

    /** serialNumber 不存在 */
    const val ZIGBEE_SERIAL_NOT_EXIST = 20000

    /** 图标数量超出限制 */
    const val ZIGBEE_ICON_LIMIT_EXCEEDED = 20001

    /** .xxx 图标后缀不支持 */
    const val ZIGBEE_ICON_SUFFIX_UNSUPPORTED = 20002

    /** 保存文件失败 */
    const val ZIGBEE_SAVE_FILE_FAILED = 20003

    /** 可用磁盘空间低于 600 MB */
    const val ZIGBEE_DISK_SPACE_LOW = 20004

    /** OTA 系统不可用 */
    const val ZIGBEE_OTA_UNAVAILABLE = 20005

    /** 设备正在检查更新 */
    const val ZIGBEE_DEVICE_CHECKING_UPDATE = 20006

    /** 设备无可用更新 */
    const val ZIGBEE_DEVICE_NO_UPDATE = 20007

    /** 设备删除失败 */
    const val ZIGBEE_DEVICE_DELETE_FAILED = 20008

    /** 设备不支持 OTA */
    const val ZIGBEE_DEVICE_NOT_SUPPORT_OTA = 20009

    /** Repeater 配对操作失败 */
    const val ZIGBEE_REPEATER_PAIR_FAILED = 20010

    /** Repeater 取消配对失败 */
    const val ZIGBEE_REPEATER_UN_PAIR_FAILED = 20011

    /** 角色切换失败（无对应错误信息） */
    const val ZIGBEE_ROLE_SWITCH_FAILED = 20012

    /** Zigbee/Wi-Fi 信道扫描失败 */
    const val ZIGBEE_CHANNEL_SCAN_FAILED = 20013

    /** Zigbee 信道切换失败 */
    const val ZIGBEE_CHANNEL_SWITCH_FAILED = 20014

    // ---------------- Remote 模块 ----------------
    /** serialNumber 不存在 */
    const val REMOTE_SERIAL_NOT_EXIST = 30000

    /** 删除设备失败 */
    const val REMOTE_DEVICE_DELETE_FAILED = 30001

    // ---------------- Ewelink 模块 ----------------
    /** 易微联账号不存在 */
    const val EWELINK_ACCOUNT_NOT_EXIST = 40000

    /** 获取AT达到上限 */
    const val EWELINK_AT_LIMIT_REACHED = 40001

    /** 密码错误 */
    const val EWELINK_PASSWORD_ERROR = 40002

    /** 易微联账号登录失败 */
    const val EWELINK_LOGIN_FAILED = 40003

    /** 网关已被APP添加但是还没有获取到AT */
    const val EWELINK_GATEWAY_ADDED_NO_AT = 40004

    // ---------------- HAMqtt 模块 ----------------
    /** 设置 MQTT Broker 时密码无法解密 */
    const val HA_MQTT_PASSWORD_DECRYPT_FAILED = 50000

    /** 无法获取 HA 认证链接 */
    const val HA_AUTH_URL_UNREACHABLE = 50001

    /** 通过 MQTT Broker 同步本地 Zigbee 设备到 HA 发生错误 */
    const val HA_SYNC_ZIGBEE_TO_MATTER_ERROR = 50002

    /** 同步 HA 实体到 Matter 失败 */
    const val HA_SYNC_ENTITY_TO_MATTER_ERROR = 50003

    /** 连接 HA MQTT Broker 时，用户名或密码错误 */
    const val HA_MQTT_USER_PASSWORD_ERROR = 50004

    /** 连接 HA MQTT Broker 时，CA证书错误 */
    const val HA_MQTT_CA_CERT_ERROR = 50005

    /** 连接 HA MQTT Broker 时，客户端 CA 证书或密钥文件错误 */
    const val HA_MQTT_CLIENT_CERT_ERROR = 50006

    /** 连接 HA MQTT Broker 时，IP 或端口错误 */
    const val HA_MQTT_IP_PORT_ERROR = 50007

    /** 连接 HA MQTT Broker 时，域名错误 */
    const val HA_MQTT_DOMAIN_ERROR = 50008

    /** 连接 HA MQTT Broker 时，未知错误 */
    const val HA_MQTT_UNKNOWN_ERROR = 50009

    /** 找不到 syncHAToMatterService */
    const val HA_TO_MATTER_SERVICE_NOT_EXIST = 50010

    /** 找不到 syncDeviceToHAService */
    const val DEVICES_TO_HA_SERVICE_NOT_EXIST = 50011

    /** HA 认证时，获取重定向地址失败 */
    const val HA_AUTH_REDIRECT_URL_ERROR = 50012

    /** 子设备同步到 HA 失败 */
    const val DEVICES_SYNC_TO_HA_ERROR = 50013

    // ---------------- BTHome 模块（70000 - 70004） ----------------
    /** BTHome 设备解密失败 */
    const val BTHOME_DECRYPT_FAILED = 70000

    /** BTHome 设备删除失败 */
    const val BTHOME_DEVICE_DELETE_FAILED = 70001

    /** BTHome 设备 serialNumber 不存在 */
    const val BTHOME_SERIAL_NOT_EXIST = 70002

    /** BTHome 更改配对模式失败 */
    const val BTHOME_PAIRING_MODE_FAILED = 70003

    /** BTHome 修改设备名称失败 */
    const val BTHOME_RENAME_FAILED = 70004

    // ---------------- Security / History 模块（80000 - 80001） ----------------

    /** 安防模式未启用，没有配置触发设备 */
    const val SECURITY_TYPE_NOT_ENABLED = 80000

    /** 获取安防历史日志失败 */
    const val SECURITY_GET_HISTORY_FAILED = 80001

    // ---------------- Matter 模块（60000 - 60001） ----------------
    /** fabric 至少包含一项 */
    const val MATTER_FABRIC_AT_LEAST_ONE = 60000

    /** 设备同步至 matter 失败 */
    const val MATTER_SYNC_DEVICE_FAILED = 60001

    // ---------------- 屏幕解锁模块（90000 - 90001） ----------------

    /** UnLockType 取值必须为 none 或 pinCode */
    const val SCREEN_INVALID_UNLOCK_TYPE = 90000

    /** UnLockPinCode 必须为 4 位数字 */
    const val SCREEN_INVALID_PIN_CODE = 90001

    /** 成功 */
    const val SUCCESS = 0

    /**
     * 获取错误码对应的错误信息
     *
     * @param errorCode 错误码
     * @return 错误码对应的错误信息
     */
    fun getErrorMessage(errorCode: Int): String {
        // The when matches on the Int value, and the first matching branch wins. Every constant
        // here has a distinct value, so each branch is reachable. Codes with no branch fall
        // through to the else branch, which also covers any undefined number:
        // SYS_DISABLE_CHECK_OAT (10018), SYS_CHECK_OAT_FAILED (10019) and
        // ZIGBEE_ROLE_SWITCH_FAILED (20012) are such codes, so getErrorMessage(10018) returns
        // "未知错误码: 10018". The function never throws and never returns null.
        return when (errorCode) {
            // Code 0 gets a message like any failure code, so the function can be called on every
            // result without first checking for success.
            SUCCESS -> "成功"
            LOCAL_WEB_NOT_INIT -> "本地网页未初始化"
            // UNKNOWN_ERROR is 500, outside every module range, and its text differs from the else
            // text. 500 gives "未知错误", while an unlisted number such as 10006 gives "未知错误码: 10006"
            // with the number appended.
            UNKNOWN_ERROR -> "未知错误"
            CLIENT_ERROR -> "客户端错误，可能因为缺少必要的参数或者参数格式不正确等"
            SYS_UNSUPPORTED_TIMEZONE -> "不支持的时区"
            SYS_LOGIN_PASSWORD_ERROR -> "登录密码错误"
            SYS_LOGIN_AT_INVALID -> "at无效"
            // The texts here are written apart from the KDoc on each constant and do not always
            // match it; these reset-password messages add the "重置密码时" prefix. Editing a constant's
            // KDoc therefore does not change what the client receives.
            SYS_PASSWORD_RESET_WRONG_OLD -> "重置密码时，原密码输入错误"
            SYS_PASSWORD_RESET_INVALID -> "重置密码时，密码为空或无法解密"
            SYS_PASSWORD_RESET_IN_PROGRESS -> "重置密码正在进行中，请勿重复操作"
            SYS_PASSWORD_RESET_NO_CONFIRM -> "重置密码未收到用户双击确认"
            SYS_PASSWORD_RESET_WRONG_CODE -> "验证码错误"
            SYS_CHECK_FIRMWARE_FAILED -> "检查新版本失败"
            SYS_FIRMWARE_UPGRADE_FAILED -> "网关升级失败"
            SYS_PASSWORD_RESET_NOT_WAITING -> "当前状态不允许生成验证码"
            SYS_PASSWORD_RESET_NOT_READY -> "当前状态不允许校验验证码"
            SYS_PASSWORD_RESET_INVALID_STATE -> "state 仅支持 waiting / done"
            SYS_TOKEN_NOT_FOUND -> "token 不存在"
            SYS_FEEDBACK_SUBMIT_FAILED -> "用户反馈提交失败"
            SYS_FEEDBACK_CREATE_TICKET_FAILED -> "创建工单失败"
            SYS_LOCATION_INVALID_LOCATION -> "无法确认位置，请检查经纬度"
            SYS_CUSTOM_DOMAIN_INVALID_FORMAT -> "自定义域名格式非法"
            // The returned text names a likely cause, a wrong password, that the constant's KDoc
            // does not mention.
            SYS_WIFI_CONNECT_FAILED -> "WiFi连接失败，可能因为密码错误"
            // ZIGBEE_SERIAL_NOT_EXIST, REMOTE_SERIAL_NOT_EXIST and BTHOME_SERIAL_NOT_EXIST (20000,
            // 30000, 70002) all return the same "serialNumber 不存在". The message alone does not
            // show which module raised the error; only the numeric code does.
            ZIGBEE_SERIAL_NOT_EXIST -> "serialNumber 不存在"
            ZIGBEE_ICON_LIMIT_EXCEEDED -> "图标数量超出限制"
            ZIGBEE_ICON_SUFFIX_UNSUPPORTED -> ".xxx 图标后缀不支持"
            ZIGBEE_SAVE_FILE_FAILED -> "保存文件失败"
            // The 600 MB figure is only message text; nothing in this function measures disk
            // space.
            ZIGBEE_DISK_SPACE_LOW -> "可用磁盘空间低于 600 MB"
            ZIGBEE_OTA_UNAVAILABLE -> "OTA 系统不可用"
            ZIGBEE_DEVICE_CHECKING_UPDATE -> "设备正在检查更新"
            ZIGBEE_DEVICE_NO_UPDATE -> "设备无可用更新"
            ZIGBEE_DEVICE_DELETE_FAILED -> "设备删除失败"
            ZIGBEE_DEVICE_NOT_SUPPORT_OTA -> "设备不支持 OTA"
            ZIGBEE_REPEATER_PAIR_FAILED -> "Repeater 配对操作失败"
            ZIGBEE_REPEATER_UN_PAIR_FAILED -> "Repeater 取掉配对失败"
            ZIGBEE_CHANNEL_SCAN_FAILED -> "Zigbee/Wi-Fi 信道扫描失败"
            ZIGBEE_CHANNEL_SWITCH_FAILED -> "Zigbee 信道切换失败"
            REMOTE_SERIAL_NOT_EXIST -> "serialNumber 不存在"
            REMOTE_DEVICE_DELETE_FAILED -> "删除设备失败"
            EWELINK_ACCOUNT_NOT_EXIST -> "易微联账号不存在"
            EWELINK_AT_LIMIT_REACHED -> "获取AT达到上限"
            EWELINK_PASSWORD_ERROR -> "密码错误"
            EWELINK_LOGIN_FAILED -> "易微联账号登录失败"
            EWELINK_GATEWAY_ADDED_NO_AT -> "网关已被APP添加但是还没有获取到AT"
            HA_MQTT_PASSWORD_DECRYPT_FAILED -> "设置MQTT Broker时密码无法解密"
            // Like the WiFi message, this text adds a likely cause, an unreachable HA address,
            // beyond the constant's KDoc.
            HA_AUTH_URL_UNREACHABLE -> "无法获取HA认证链接，可能原因为：HA地址无法访问"
            HA_SYNC_ZIGBEE_TO_MATTER_ERROR -> "通过MQTT Broker同步本地Zigbee设备到HA发生错误"
            HA_SYNC_ENTITY_TO_MATTER_ERROR -> "同步HA Entity到Matter平台发生错误"
            HA_MQTT_USER_PASSWORD_ERROR -> "连接HA MQTT Broker时，用户名或者密码错误"
            HA_MQTT_CA_CERT_ERROR -> "连接HA MQTT Broker时，CA证书错误"
            HA_MQTT_CLIENT_CERT_ERROR -> "连接HA MQTT Broker时，客户端CA证书或则和密钥文件错误"
            HA_MQTT_IP_PORT_ERROR -> "连接HA MQTT Broker时，IP或者端口错误"
            HA_MQTT_DOMAIN_ERROR -> "连接HA MQTT Broker时，域名错误"
            HA_MQTT_UNKNOWN_ERROR -> "连接HA MQTT Broker时，发生未知错误"
            HA_TO_MATTER_SERVICE_NOT_EXIST -> "找不到 syncHAToMatterService"
            DEVICES_TO_HA_SERVICE_NOT_EXIST -> "找不到 syncDeviceToHAService"
            HA_AUTH_REDIRECT_URL_ERROR -> "HA认证时，获取重定向地址失败"
            DEVICES_SYNC_TO_HA_ERROR -> "子设备同步 HA 时发生错误"
            // The BTHome messages drop the "BTHome" prefix that each constant's KDoc carries. As a
            // result, "设备删除失败" for 70001 is identical to the text for the Zigbee code 20008.
            BTHOME_DECRYPT_FAILED -> "设备解密失败"
            BTHOME_DEVICE_DELETE_FAILED -> "设备删除失败"
            BTHOME_SERIAL_NOT_EXIST -> "serialNumber 不存在"
            BTHOME_PAIRING_MODE_FAILED -> "更改配对模式失败"
            BTHOME_RENAME_FAILED -> "修改设备名称失败"
            SECURITY_TYPE_NOT_ENABLED -> "安防模式未启用，没有配置触发设备"
            SECURITY_GET_HISTORY_FAILED -> "获取安防历史日志失败"
            MATTER_FABRIC_AT_LEAST_ONE -> "fabric 至少包含一项"
            MATTER_SYNC_DEVICE_FAILED -> "设备同步至 matter 失败"
            SCREEN_INVALID_UNLOCK_TYPE -> "UnLockType 取值必须为 none 或 pinCode"
            // The unlock rules stated here, none or pinCode and a 4-digit PIN, are only message
            // text; nothing in this function enforces them.
            SCREEN_INVALID_PIN_CODE -> "UnLockPinCode 必须为 4 位数字"
            else -> "未知错误码: $errorCode"
        }
    }
}
