package com.galrenex.localweb

interface LocalWebCallback {
    
    /**
     * 处理eWelink账号登录成功事件
     * @param region 账号所在区域
     */
    suspend fun onEWelinkLoginSuccess(region: String){}
}
