package com.galrenex.localweb.web.util

/** 请求参数异常 */
class RequestParamException(message: String) :
    IllegalArgumentException(message)
