/*
 * Connection states of a camera link, each with an integer code. fromCode maps a reported code
 * back to its state, and any unknown code, such as 9, becomes DISCONNECTED.
 */
package com.galrenex.nspanelpro.domain.model.camera.ppcscamera

enum class PPCSCameraConnectionState(val code: Int) {
    /**设备断开*/
    DISCONNECTED(0),

    /**设备连接中*/
    CONNECTING(1),

    /**设备连接成功*/
    CONNECTED(2),

    /**密码错误*/
    WRONG_PASSWORD(3),

    /**校验密码中*/
    VERIFYING_PASSWORD(4),

    /**设备端连接数量达到最大*/
    OVER_CONNECTION_LIMIT(5);

    companion object {
        fun fromCode(code: Int): PPCSCameraConnectionState =
            entries.firstOrNull { it.code == code } ?: DISCONNECTED
    }
}
