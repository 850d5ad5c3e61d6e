package com.galrenex.common.utils

/**
 * 服务实例
 *
 * @property connection 连接
 * @property instance 实例
 */
data class ServiceInstance<T>(val connection: IAwaitBinderServiceConnection, val instance: T)
