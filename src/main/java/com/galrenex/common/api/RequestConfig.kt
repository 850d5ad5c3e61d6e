package com.galrenex.common.api

import com.galrenex.common.http.base.BaseRequest

/**
 * 请求专用的 CK-APPID，测试环境与正式环境各用一个
 * 所有带该 header 的请求统一通过此函数获取
 */
fun getCKAppId(): String {
    // The test flag is read at each call, so switching environments at runtime changes later
    // requests.
    return if (BaseRequest.IS_TEST) "YOUR_TEST_CK_APPID" else "YOUR_CK_APPID"
}
