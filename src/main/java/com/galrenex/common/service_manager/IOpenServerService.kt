package com.galrenex.common.service_manager

/**
 * 开放HTTP Server
 */
interface IOpenServerService {

    /**
     * 获取服务端口
     */
    fun getServerPort(): Int

}
