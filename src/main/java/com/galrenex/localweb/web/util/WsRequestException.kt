package com.galrenex.localweb.web.util

import com.galrenex.localweb.web.WsHandleResult

/**
 * 携带 WS 返回结果的异常，由 safeHandle 捕获后直接返回该结果
 */
class WsRequestException(val result: WsHandleResult) : RuntimeException()
