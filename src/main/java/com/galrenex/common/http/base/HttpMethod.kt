package com.galrenex.common.http.base

/**
 * HTTP请求方法枚举
 * 定义通用的HTTP方法类型
 */
enum class HttpMethod {
    /** GET请求，用于获取资源 */
    GET,
    /** POST请求，用于创建资源 */
    POST,
    /** PUT请求，用于更新资源 */
    PUT,
    /** DELETE请求，用于删除资源 */
    DELETE,
    /** PATCH请求，用于部分更新资源 */
    PATCH,
    /** HEAD请求，用于获取资源元数据 */
    HEAD
}
