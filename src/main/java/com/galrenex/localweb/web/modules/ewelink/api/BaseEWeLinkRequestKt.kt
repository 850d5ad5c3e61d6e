package com.galrenex.localweb.web.modules.ewelink.api

import com.galrenex.common.http.base.BaseRequest

/**
 * 根据环境获取对应的 CKAppId
 * @return CKAppId 字符串
 */
val CKAppId: String
    get() = if (BaseRequest.IS_TEST) "YOUR_TEST_APP_ID" else "YOUR_APP_ID"

/**
 * 根据环境获取对应的 ClientSecret
 * @return Secret 字符串
 */
val clientSecret: String
    get() = if (BaseRequest.IS_TEST) "YOUR_TEST_CLIENT_SECRET" else "YOUR_CLIENT_SECRET"
