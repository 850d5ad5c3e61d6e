/*
 * Holds a stream camera's id and password; decode passes both through CommonUtil.tryDecode and
 * returns a new instance, leaving this one as it is.
 */
package com.galrenex.nspanelpro.domain.model.camera.ppcscamera

import com.galrenex.nspanelpro.utils.CommonUtil

/**
 * 串流摄像头数据
 */
data class PPCSCameraInfo(
    /**串流摄像头ID*/
    val deviceId: String,
    /**串流摄像头密码*/
    val password: String,
) {
    fun decode(): PPCSCameraInfo {
        val id = CommonUtil.tryDecode(deviceId)
        val pwd = CommonUtil.tryDecode(password)
        return PPCSCameraInfo(id, pwd)
    }
}
